/*
 * Withdraw tab that shows the user's gold as the balance and lists the withdraw tiers from the
 * account info flow, keeping one selected. A withdraw click sends the selected tier to the view
 * model. The selection lives in the fragment. showConfigs rebuilds the whole list each time the
 * selection changes, marking the row whose id matches.
 */
package com.valrilix.hqwnx.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppFragment
import com.garvarel.common.interfaces.UserInfoManager
import com.garvarel.withdraw.activity.WithdrawRecordActivity
import com.garvarel.withdraw.bean.WithdrawConfigVo
import com.garvarel.withdraw.viewmodel.WithdrawViewModel
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.databinding.FragmentWithdrawTabBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.launch

/**
 * des: 提现：余额、提现档位、规则与提现记录
 */
class WithdrawTabFragment : BaseAppFragment<FragmentWithdrawTabBinding>() {

    private val viewModel: WithdrawViewModel by viewModels()

    /** 选中的档位，默认第一个 */
    private var selectedConfig: WithdrawConfigVo? = null

    override fun initView(view: View) {
    }

    override fun initData() {
        viewLifecycleOwner.lifecycleScope.launch {
            UserInfoManager.getInstance().observeUserInfo().collect { userInfo ->
                binding.tvBalanceNum.text = userInfo.gold.toString()
            }
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel.accountInfoFlow.collect { accountInfo ->
                val configs = accountInfo?.withdrawConfigVos.orEmpty()
                // A reload keeps the chosen amount when it is still offered.
                selectedConfig = configs.find { it.id == selectedConfig?.id } ?: configs.firstOrNull()
                // Example: with tiers 1, 2, 3 and tier 2 selected, a reload offering only 1 and 3
                // falls back to 1; an empty list leaves nothing selected.
                showConfigs(configs)
            }
        }
        viewModel.loadWithdrawConfig()
    }

    override fun initListener() {
        binding.tvWithdraw.setOnThrottleClickListener {
            // With no tier selected, because none are loaded, the click does nothing.
            val config = selectedConfig ?: return@setOnThrottleClickListener
            viewModel.launchWithdraw(requireActivity(), config)
        }
        binding.tvRule.setOnThrottleClickListener {
            viewModel.showWithdrawRuleDialog(requireContext())
        }
        binding.tvRecord.setOnThrottleClickListener {
            // Opens the record screen directly by class, not through the router.
            startActivity(Intent(requireActivity(), WithdrawRecordActivity::class.java))
        }
    }

    private fun showConfigs(configs: List<WithdrawConfigVo>) {
        binding.llConfigs.removeAllViews()
        configs.forEach { config ->
            val configView = layoutInflater.inflate(R.layout.item_withdraw_tab_config, binding.llConfigs, false) as TextView
            configView.text = getString(R.string.withdraw_tab_amount, config.withdrawAmountDisplay)
            // Rows are matched by id, so a reloaded tier object with the same id stays marked.
            configView.isSelected = config.id == selectedConfig?.id
            configView.setOnThrottleClickListener {
                selectedConfig = config
                // Rebuilding every row is how the selected state moves; the same configs list is
                // reused.
                showConfigs(configs)
            }
            binding.llConfigs.addView(configView)
        }
    }
}
