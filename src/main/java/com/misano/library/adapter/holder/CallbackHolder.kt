/*
 * Stores at most one row-click callback and one child-click listener and turns a clicked adapter
 * position into that row's data before calling them. Setting either one again replaces the
 * previous one; if none is set, dispatching does nothing.
 */
package com.misano.library.adapter.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.misano.library.adapter.BaseRecyclerAdapter

/**
 * 适配器点击回调持有者：条目点击与条目内子控件点击
 */
class CallbackHolder<T>(private val adapter: BaseRecyclerAdapter<T>) {

    private var itemClickCallback: ((view: View, item: T, position: Int) -> Unit)? = null

    private var itemChildClickListener: ((view: View, item: T, position: Int) -> Unit)? = null

    /**
     * 设置条目点击回调
     */
    fun setCallback(callback: (view: View, item: T, position: Int) -> Unit) {
        itemClickCallback = callback
    }

    /**
     * 设置条目内子控件点击回调，按 view.id 区分控件
     */
    fun setOnItemChildClickListener(listener: (view: View, item: T, position: Int) -> Unit) {
        itemChildClickListener = listener
    }

    /**
     * A position outside the data (e.g. [RecyclerView.NO_POSITION]) is ignored.
     */
    fun dispatchItemClick(view: View, position: Int) {
        val callback = itemClickCallback ?: return
        if (position !in 0 until adapter.dataHolder.size()) return
        callback.invoke(view, adapter.dataHolder.getData(position), position)
    }

    /**
     * Same checks as dispatchItemClick: nothing happens without a listener, or for a position
     * outside the current data, such as position 3 when only 3 items are held.
     */
    fun dispatchItemChildClick(view: View, position: Int) {
        val listener = itemChildClickListener ?: return
        if (position !in 0 until adapter.dataHolder.size()) return
        listener.invoke(view, adapter.dataHolder.getData(position), position)
    }
}
