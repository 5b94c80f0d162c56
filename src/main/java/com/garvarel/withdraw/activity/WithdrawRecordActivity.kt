/*
 * Withdrawal record list whose rows are filled by the view model's paging object. Pull-down
 * refresh and pull-up load-more call into the view model, and each idle paging state stops both
 * indicators. The first load is a refresh started in initData after the state collector is
 * launched.
 */
package com.garvarel.withdraw.activity

import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.garvarel.basic.base.BaseAppActivity
import com.garvarel.withdraw.adapter.WithdrawRecordAdapter
import com.garvarel.withdraw.databinding.ActivityWithdrawRecordBinding
import com.garvarel.withdraw.viewmodel.WithdrawViewModel
import com.misano.lib.paging.PagingState
import kotlinx.coroutines.launch

/**
 * 提现记录：下拉刷新，上拉加载下一页
 */
class WithdrawRecordActivity : BaseAppActivity<ActivityWithdrawRecordBinding>() {

    override fun isStatusBarTextDark(): Boolean = true

    private val viewModel: WithdrawViewModel by viewModels()

    private val adapter by lazy { WithdrawRecordAdapter() }

    override fun initView() {
        binding.rvRecord.layoutManager = LinearLayoutManager(this)
        binding.rvRecord.adapter = adapter
        // The paging fills the adapter: page 1 replaces the list, later pages append.
        viewModel.getRecordPaging().setAdapter(adapter)
    }

    override fun initListener() {
        binding.srlRefresh.setOnRefreshListener {
            // Pull-down starts over from the first page.
            viewModel.refreshRecordList()
        }
        binding.srlRefresh.setOnLoadMoreListener {
            // Pull-up asks for the next page.
            viewModel.loadRecordList()
        }
    }

    override fun initData() {
        // Each idle state ends whichever of refresh or load-more is running.
        lifecycleScope.launch {
            viewModel.getRecordPaging().getState().collect { state ->
                if (state is PagingState.Idle) {
                    binding.srlRefresh.finishRefresh()
                    binding.srlRefresh.finishLoadMore()
                }
            }
        }
        // Started after the collector is launched, so the idle state that ends this first load
        // stops the indicator.
        viewModel.refreshRecordList()
    }
}
