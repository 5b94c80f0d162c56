package com.misano.library.adapter.viewholder.base

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.misano.library.adapter.BaseRecyclerAdapter

/**
 * [BaseRecyclerAdapter] 使用的ViewHolder基类
 */
abstract class BaseRecyclerViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * 所属适配器，创建和绑定时由适配器设置
     */
    lateinit var adapter: BaseRecyclerAdapter<T>

    /**
     * 绑定条目数据
     */
    abstract fun onBindData(item: T, position: Int)

    /**
     * 条目选中状态变化，绑定数据后也会调用一次
     */
    open fun onItemSelectChanged(item: T, position: Int) {
    }
}
