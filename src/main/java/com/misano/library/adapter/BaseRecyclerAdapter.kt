/*
 * Subclasses only create view holders. The data, click and selection helpers are each created
 * lazily on first use and keep a reference to this adapter so they can read its rows or notify it.
 * Every bind sets the holder's adapter, wires the row click, then calls onBindData and
 * onItemSelectChanged in that order.
 */
package com.misano.library.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misano.library.adapter.callback.SelectManager
import com.misano.library.adapter.holder.CallbackHolder
import com.misano.library.adapter.holder.DataHolder
import com.misano.library.adapter.viewholder.base.BaseRecyclerViewHolder

/**
 * RecyclerView的基类Adapter：数据由 [dataHolder] 持有，点击回调由 [callbackHolder] 分发，
 * 选中状态由 [selectManager] 管理
 */
abstract class BaseRecyclerAdapter<T> : RecyclerView.Adapter<BaseRecyclerViewHolder<T>>() {

    val dataHolder: DataHolder<T> by lazy { DataHolder(this) }

    val callbackHolder: CallbackHolder<T> by lazy { CallbackHolder(this) }

    val selectManager: SelectManager<T> by lazy { SelectManager(this) }

    /**
     * 创建数据条目的ViewHolder
     */
    abstract fun onCreateVHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<T>

    override fun getItemCount(): Int = dataHolder.size()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<T> {
        // The adapter is set here as well as on every bind, so the holder's lateinit adapter is
        // already set before any bind callback can read it.
        return onCreateVHolder(parent, viewType).also { it.adapter = this }
    }

    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<T>, position: Int) {
        val item = dataHolder.getData(position)
        holder.adapter = this
        // The position is read at click time, so items moved since binding report where they are now.
        holder.itemView.setOnClickListener { callbackHolder.dispatchItemClick(it, holder.bindingAdapterPosition) }
        // Data is bound before selection, so onItemSelectChanged can rely on views that onBindData
        // has already filled.
        holder.onBindData(item, position)
        holder.onItemSelectChanged(item, position)
    }

    /**
     * 仅选中状态变化时只刷新选中状态，不重新绑定数据
     */
    override fun onBindViewHolder(holder: BaseRecyclerViewHolder<T>, position: Int, payloads: MutableList<Any>) {
        // The partial path is taken only when every payload is the select marker; any other
        // payload, or an empty list, falls back to a full bind. Example: payloads
        // [PAYLOAD_SELECT_CHANGED, PAYLOAD_SELECT_CHANGED] refresh only the selection, while
        // [PAYLOAD_SELECT_CHANGED, "x"] rebinds the row.
        if (payloads.isNotEmpty() && payloads.all { it == SelectManager.PAYLOAD_SELECT_CHANGED }) {
            holder.onItemSelectChanged(dataHolder.getData(position), position)
            return
        }
        onBindViewHolder(holder, position)
    }
}
