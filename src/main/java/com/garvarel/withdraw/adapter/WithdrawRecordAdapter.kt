/*
 * Shows withdrawal records in a RecyclerView: the base adapter calls onCreateVHolder for each new
 * row holder, and each RecordViewHolder fills the amount, time and status views from one
 * WithdrawRecordVo when bound.
 */
package com.garvarel.withdraw.adapter

import android.view.ViewGroup
import com.garvarel.basic.base.BaseAppViewHolder
import com.garvarel.withdraw.R
import com.garvarel.withdraw.bean.WithdrawRecordVo
import com.garvarel.withdraw.databinding.ItemWithdrawRecordBinding
import com.misano.library.adapter.BaseRecyclerAdapter
import com.misano.library.adapter.viewholder.base.BaseRecyclerViewHolder

/**
 * 提现记录列表
 */
class WithdrawRecordAdapter : BaseRecyclerAdapter<WithdrawRecordVo>() {

    override fun onCreateVHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<WithdrawRecordVo> {
        return RecordViewHolder(parent)
    }

    inner class RecordViewHolder(parent: ViewGroup) :
        BaseAppViewHolder<WithdrawRecordVo, ItemWithdrawRecordBinding>(parent, R.layout.item_withdraw_record) {

        override fun onBindData(item: WithdrawRecordVo, position: Int) {
            with(binding) {
                // The amount string is the format argument of the withdraw_record_amount resource,
                // so the surrounding wording comes from resources, while time and status text are
                // shown exactly as the server sent them.
                tvRecordAmount.text = root.context.getString(R.string.withdraw_record_amount, item.amount)
                tvRecordTime.text = item.createTime
                tvRecordStatus.text = item.statusName
            }
        }
    }
}
