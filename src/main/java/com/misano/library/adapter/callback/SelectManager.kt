/*
 * Keeps selected items in a list in the order they were selected and checks membership with
 * contains, so equals decides whether two items are the same; data items with equal content count
 * as one. Each change updates the list, runs both callbacks and requests a payload refresh of the
 * row. In SINGLE mode, selecting an item deselects all others first; changing the mode leaves an
 * existing selection as it is.
 */
package com.misano.library.adapter.callback

import com.misano.library.adapter.BaseRecyclerAdapter

/**
 * 适配器条目的选中管理。选中状态变化时先回调 [doSelect] 设置的动作，再回调
 * [setOnItemSelectChangeListener] 设置的监听，并局部刷新对应条目。
 */
class SelectManager<T>(private val adapter: BaseRecyclerAdapter<T>) {

    enum class SelectMode {
        /** 单选：选中一项时取消其余项 */
        SINGLE,

        /** 多选：各项独立选中 */
        MULTIPLE,
    }

    /**
     * SINGLE applies until setSelectMode is called.
     */
    private var mode = SelectMode.SINGLE

    /**
     * Kept in selection order, which selectedItem relies on to return the earliest selection.
     */
    private val selectedItems = mutableListOf<T>()

    private var selectAction: ((item: T, isSelect: Boolean) -> Unit)? = null

    private var onItemSelectChangeListener: ((item: T, isSelect: Boolean) -> Unit)? = null

    /**
     * 单选时的选中项，多选时为最早选中的一项；没有选中项时为 null
     */
    @Suppress("UNCHECKED_CAST")
    val selectedItem: T
        get() = selectedItems.firstOrNull() as T

    fun setSelectMode(mode: SelectMode) {
        this.mode = mode
    }

    /**
     * 设置选中状态变化时执行的动作
     */
    fun doSelect(action: (item: T, isSelect: Boolean) -> Unit) {
        selectAction = action
    }

    /**
     * 设置选中状态变化监听
     */
    fun setOnItemSelectChangeListener(listener: (item: T, isSelect: Boolean) -> Unit) {
        onItemSelectChangeListener = listener
    }

    fun isSelected(item: T): Boolean = selectedItems.contains(item)

    /**
     * 设置 [item] 的选中状态；状态未变时不回调
     */
    fun select(item: T, isSelect: Boolean) {
        // A repeated request for the current state returns here, so no callback or refresh fires
        // twice.
        if (isSelect == isSelected(item)) return
        if (isSelect) {
            // The loop below iterates over a copy because changeState removes items from
            // selectedItems while it runs; in MULTIPLE mode the existing selection is left
            // untouched.
            if (mode == SelectMode.SINGLE) {
                // The old item is reported as deselected before the new one is reported as selected.
                selectedItems.toList().forEach { changeState(it, false) }
            }
            changeState(item, true)
        } else {
            changeState(item, false)
        }
    }

    /**
     * 按数据位置设置选中状态；位置超出数据范围时忽略
     */
    fun setSelected(index: Int, isSelect: Boolean) {
        // Example: with 5 items, index 5 or -1 returns with no change.
        if (index !in 0 until adapter.dataHolder.size()) return
        select(adapter.dataHolder.getData(index), isSelect)
    }

    private fun changeState(item: T, isSelect: Boolean) {
        if (isSelect) selectedItems.add(item) else selectedItems.remove(item)
        selectAction?.invoke(item, isSelect)
        onItemSelectChangeListener?.invoke(item, isSelect)
        // An item that is not in the data still changes state and runs its callbacks, but no row
        // is refreshed.
        val index = adapter.dataHolder.indexOf(item)
        if (index >= 0) {
            adapter.notifyItemChanged(index, PAYLOAD_SELECT_CHANGED)
        }
    }

    companion object {
        /**
         * 选中状态变化的局部刷新标记
         */
        const val PAYLOAD_SELECT_CHANGED = "payload_select_changed"
    }
}
