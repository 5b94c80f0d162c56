/*
 * Checks how PagingDataImpl loads pages into an adapter. Each page is appended, an empty page
 * leaves the page number where it was, and refresh restarts at page 1 and replaces the list.
 */
package com.misano.lib.paging

import android.view.ViewGroup
import com.misano.library.adapter.BaseRecyclerAdapter
import com.misano.library.adapter.viewholder.base.BaseRecyclerViewHolder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PagingDataImplTest {

    private val adapter = object : BaseRecyclerAdapter<Any>() {
        // Holders are never created here; only the adapter's data list is read.
        override fun onCreateVHolder(parent: ViewGroup, viewType: Int): BaseRecyclerViewHolder<Any> = error("unused")
    }

    @Test
    fun pagesAppendRefreshReplacesAndEmptyPagesKeepThePage() = runBlocking {
        val asked = mutableListOf<Int>()
        var pages = mapOf(1 to listOf("a", "b"), 2 to listOf("c"))
        // The loader logs each requested page and returns an empty list for pages not in the map.
        val paging = create { page -> asked += page; pages[page].orEmpty() }
        paging.setAdapter(adapter)
        paging.loadNext()
        paging.loadNext()
        assertEquals(listOf("a", "b", "c"), adapter.dataHolder.dataList)
        paging.loadNext()
        paging.loadNext()
        assertEquals(2, paging.page)
        // Two empty answers for page 3 keep page at 2 and leave the state at Idle(3).
        assertEquals(PagingState.Idle(3), paging.getState().value)
        assertEquals(listOf("a", "b", "c"), adapter.dataHolder.dataList)
        paging.refresh()
        // Page 3 was asked for twice, and refresh asks for page 1 again.
        assertEquals(listOf(1, 2, 3, 3, 1), asked)
        assertEquals(listOf("a", "b"), adapter.dataHolder.dataList)
        assertEquals(1, paging.page)
        pages = emptyMap()
        paging.refresh()
        assertEquals(emptyList<Any>(), adapter.dataHolder.dataList)
        // A refresh with no data clears the list and ends at Idle(1).
        assertEquals(PagingState.Idle(1), paging.getState().value)
    }
}
