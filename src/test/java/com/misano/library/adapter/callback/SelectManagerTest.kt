/*
 * Drives SelectManager through a real BaseRecyclerAdapter holding "a", "b" and "c". One list
 * collects the doSelect callback, the change listener and the adapter's range-change
 * notifications, so the order of all three can be asserted. JUnit builds a fresh instance for each
 * test, so each test starts with its own adapter and its own empty event list.
 */
package com.misano.library.adapter.callback

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.misano.library.adapter.BaseRecyclerAdapter
import com.misano.library.adapter.viewholder.base.BaseRecyclerViewHolder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SelectManagerTest {

    private val events = mutableListOf<String>()
    /**
     * No view holders are ever created; only the adapter's data and its notifications are used.
     */
    private val adapter = object : BaseRecyclerAdapter<String>() {
        override fun onCreateVHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<String> = error("unused")
    }.apply {
        dataHolder.setDataList(listOf("a", "b", "c"))
        // Records the payload so the test can see that a refresh carries PAYLOAD_SELECT_CHANGED.
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeChanged(start: Int, count: Int, payload: Any?) { events += "refresh $start $payload" }
        })
        selectManager.doSelect { item, on -> events += "do $item $on" }
        selectManager.setOnItemSelectChangeListener { item, on -> events += "listen $item $on" }
    }
    private val manager = adapter.selectManager

    @Test
    fun singleModeMovesTheSelectionAndReportsEachChange() {
        manager.setSelected(0, true)
        // Clears the events from the first selection so that only the move is recorded.
        events.clear()
        // The deselection of "a" is reported in full (callback, listener, refresh 0) before "b" is
        // selected.
        manager.setSelected(1, true)
        // Selecting "b" again and selecting index 7, which has no item, add no events, as the
        // expected list shows.
        manager.setSelected(1, true)
        manager.setSelected(7, true)
        val p = SelectManager.PAYLOAD_SELECT_CHANGED
        assertEquals(listOf("do a false", "listen a false", "refresh 0 $p", "do b true", "listen b true", "refresh 1 $p"), events)
        assertEquals("b", manager.selectedItem)
        manager.select("b", false)
        assertNull(manager.selectedItem)
    }

    @Test
    fun multipleModeKeepsEachSelectionAndTheEarliestFirst() {
        manager.setSelectMode(SelectManager.SelectMode.MULTIPLE)
        manager.setSelected(2, true)
        manager.setSelected(0, true)
        assertEquals(listOf(true, false, true), listOf("a", "b", "c").map(manager::isSelected))
        // "c" was selected first, so selectedItem gives the earliest selection, not the lowest
        // index.
        assertEquals("c", manager.selectedItem)
        manager.setSelected(2, false)
        // Once "c" is cleared, the remaining selection "a" is reported.
        assertEquals("a", manager.selectedItem)
    }
}
