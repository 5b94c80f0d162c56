/*
 * Shows the user's profile header, gold balance and daily task list, and routes taps to settings,
 * withdraw, feedback and withdraw-record screens. initData starts task loading and feeds every
 * emitted task list into the adapter. initListener repaints the header from the observed user info
 * and wires the click handlers. Pull-to-refresh re-requests both user info and tasks, and both
 * collectors close the refresh indicator, so whichever emits first ends it.
 */
package com.valrilix.hqwnx.fragment

import android.content.Intent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.garvarel.basic.base.BaseAppFragment
import com.garvarel.common.bean.UserInfoUtil
import com.garvarel.common.constant.NavigationTabEnum
import com.garvarel.common.interfaces.RewardCheckServiceHolder
import com.garvarel.common.interfaces.UserInfoManager
import com.misano.lib.ktx.widget.loadImage
import com.garvarel.common.util.AppRouter
import com.garvarel.task.adapter.DailyTaskAdapter
import com.garvarel.task.viewmodel.DailyTaskViewModel
import com.garvarel.withdraw.activity.WithdrawRecordActivity
import com.valrilix.hqwnx.R
import com.valrilix.hqwnx.databinding.FragmentMineTabBinding
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import kotlinx.coroutines.launch
import toast.showToast as show

/**
 * des: 我的
 */
class MineTabFragment : BaseAppFragment<FragmentMineTabBinding>() {

    /**
     * Scoped to this fragment; the adapter callbacks and the refresh handler share this one
     * instance.
     */
    private val viewModel by viewModels<DailyTaskViewModel>()

    /**
     * 每日任务适配器
     */
    private val adapter by lazy {
        // Built lazily on first access; the first lambda runs a task, the second claims its
        // reward, and both pass the host activity.
        DailyTaskAdapter(
            { task ->
                viewModel.doDailyTask(requireActivity(), task)
            }, { task ->
                viewModel.receiveDailyTaskReward(requireActivity(), task)
            }
        )
    }

    override fun initData() {
        // Loading is started before collection begins.
        viewModel.loadDailyTaskList()
        // Collection is tied to the view lifecycle, so it stops when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewModel
                .taskListFlow
                .collect { taskList ->
                    binding.srlRefresh.finishRefresh()
                    // Each emission replaces the whole list rather than appending to it.
                    adapter.dataHolder.setDataList(taskList)
                }
        }
    }

    override fun initListener() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Every emission ends any refresh and rewrites the avatar, nickname, account code,
            // gold and the WeChat-bind entry visibility.
            UserInfoManager.getInstance()
                .observeUserInfo()
                .collect { userInfo ->
                    binding.srlRefresh.finishRefresh()

                    // 用户头像
                    binding.ivHeadAvatar.loadImage(userInfo.headAvatar)

                    // 用户昵称
                    binding.tvNickname.text = userInfo.nickname

                    // 账户ID
                    binding.tvAccountCode.text = getString(R.string.account_code_title, userInfo.accountCode)

                    // 余额
                    binding.tvBalanceNum.text = userInfo.gold.toString()

                    // 已绑定微信时隐藏绑定入口
                    binding.groupBindWx.visibility = if (UserInfoUtil.isWxBound(userInfo)) View.GONE else View.VISIBLE
                }
        }

        // 打开设置页面
        binding.ivSetting.setOnThrottleClickListener {
            AppRouter.openSetting()
        }

        // 点击头像框
        binding.ivHeadAvatarBoard.setOnThrottleClickListener {
            // 未绑定微信时才处理
            if (!UserInfoUtil.isWxBound(UserInfoManager.getInstance().getUserInfo())) {
                // This coroutine runs in the fragment's scope, not the view's.
                lifecycleScope.launch {
                    // 检查通过后重新获取用户信息
                    if (RewardCheckServiceHolder.getInstance().launchWeChatAuthLogin(fragment)) {
                        UserInfoManager.getInstance().requestUserInfo()
                    }
                }
            }
        }

        // 打开提现页面
        binding.tvWithdraw.setOnThrottleClickListener {
            // Withdraw opens as a main-screen tab rather than as a separate page.
            AppRouter.openMainTab(NavigationTabEnum.WITHDRAW)
        }

        binding.tvFunctionFeedback.setOnThrottleClickListener {
            AppRouter.openFeedback()
        }
        binding.tvFunctionWithdrawRecord.setOnThrottleClickListener {
            // Started by explicit Intent, unlike the other entries, which go through AppRouter.
            startActivity(Intent(requireActivity(), WithdrawRecordActivity::class.java))
        }
        binding.tvFunctionAboutUs.setOnThrottleClickListener {
            // 与设置按钮打开同一页面
            AppRouter.openSetting()
        }
        binding.tvFunctionVersionUpgrade.setOnThrottleClickListener {
            // Upgrade is not offered; the tap only shows a message.
            getString(R.string.unsupported).show()
        }

        binding.srlRefresh.setOnRefreshListener {
            lifecycleScope.launch {
                // Runs before the task reload in the same coroutine, so the reload waits if this
                // call suspends.
                UserInfoManager.getInstance().requestUserInfo()
                viewModel.loadDailyTaskList()
            }
        }
    }

    override fun initView(view: View) {
        // Assigning here forces the lazy adapter to be created.
        binding.rvDailyTask.adapter = adapter
    }
}
