/*
 * Owns the adapter's backing list and notifies the adapter after each write: a full data-set
 * change for replace or clear, and a ranged insert for an append. Reads index straight into the
 * list, so callers must keep indexes below size().
 */
package com.misano.library.adapter.holder

import com.misano.library.adapter.BaseRecyclerAdapter

/**
 * 适配器数据持有者，数据变化后通知适配器刷新
 *
 * 写入方法接受任意列表，以便只持有 `BaseRecyclerAdapter<*>` 的调用方（如分页）也能写入；
 * 元素须为适配器的数据类型。
 */
@Suppress("UNCHECKED_CAST")
class DataHolder<T>(private val adapter: BaseRecyclerAdapter<T>) {

    private val _dataList = mutableListOf<T>()

    /**
     * 当前数据的只读副本
     */
    val dataList: List<T>
        get() = _dataList.toList()

    fun size(): Int = _dataList.size

    fun getData(index: Int): T = _dataList[index]

    fun indexOf(item: T): Int = _dataList.indexOf(item)

    /**
     * 替换全部数据
     */
    fun setDataList(list: List<*>) {
        _dataList.clear()
        _dataList.addAll(list as List<T>)
        adapter.notifyDataSetChanged()
    }

    /**
     * 在末尾追加数据
     */
    fun addDataList(list: List<*>) {
        if (list.isEmpty()) return
        // Example: appending a page of 20 to 10 existing items notifies an insert of 20 items
        // starting at 10; an empty page has already returned without any notification.
        val start = _dataList.size
        _dataList.addAll(list as List<T>)
        adapter.notifyItemRangeInserted(start, list.size)
    }

    fun clearData() {
        _dataList.clear()
        adapter.notifyDataSetChanged()
    }
}
