/*
 * Shows a list of daily tasks and sends taps on each row's operation button to one of two
 * callbacks passed in by the caller. Each row's view holder draws the icon, title, description
 * with progress, and a button whose state follows the task status. A button click is forwarded by
 * position through the adapter's callback holder. The listener registered in init then calls
 * receive when the reward can be claimed and doTask otherwise.
 */
package com.garvarel.task.adapter

import android.view.ViewGroup
import com.garvarel.basic.base.BaseAppViewHolder
import com.garvarel.task.R
import com.garvarel.task.bean.DailyTaskVo
import com.garvarel.task.databinding.ItemDailyTaskBinding
import com.misano.lib.ktx.widget.loadImage
import com.misano.lib.ktx.widget.setOnThrottleClickListener
import com.misano.library.adapter.BaseRecyclerAdapter
import com.misano.library.adapter.viewholder.base.BaseRecyclerViewHolder

class DailyTaskAdapter(doTask: (DailyTaskVo) -> Unit, receive: (DailyTaskVo) -> Unit) :
    BaseRecyclerAdapter<DailyTaskVo>() {

    init {
        callbackHolder.setOnItemChildClickListener { v, item, _ ->
            when (v.id) {
                R.id.tvTaskOperation -> {
                    // Status 1 goes to receive, and every other status, including unknown codes,
                    // goes to doTask.
                    if (item.isAvailable) {
                        receive(item)
                    } else {
                        doTask(item)
                    }
                }
            }
        }
    }

    override fun onCreateVHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<DailyTaskVo> {
        return TaskViewHolder(parent)
    }

    inner class TaskViewHolder(parent: ViewGroup) :
        BaseAppViewHolder<DailyTaskVo, ItemDailyTaskBinding>(parent, R.layout.item_daily_task) {

        override fun onBindData(item: DailyTaskVo, position: Int) {
            with(binding) {
                ivTaskIcon.loadImage(item.taskIconResId)
                tvTaskTitle.text = item.taskName
                // The progress is appended with no separator, so a description "Watch" at 1 of 3
                // shows "Watch(1/3)".
                tvTaskDesc.text = "${item.taskDesc}${item.taskProgress}"
                tvTaskOperation.isEnabled = !item.isComplete
                // The selected state marks a claimable reward, which lets the layout style it
                // apart from "go do" rows.
                tvTaskOperation.isSelected = item.isAvailable
                tvTaskOperation.text = item.taskStatusName
                // The listener is set again on every bind and captures the position of that bind.
                tvTaskOperation.setOnThrottleClickListener { adapter.callbackHolder.dispatchItemChildClick(it, position) }
            }
        }
    }
}
