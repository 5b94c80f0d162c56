/*
 * Loads pages through a suspend loader, keeps each accepted page in a sparse array keyed by page
 * number, and pushes results into an optional adapter while publishing loading and idle states.
 * refresh requests page 1, and loadNext requests the page after the last accepted one, so calls
 * depend on page staying in step with the adapter's data.
 */
package com.misano.lib.paging

import android.util.SparseArray
import com.misano.lib.ktx.lazy.lazyStateFlow
import com.misano.library.adapter.BaseRecyclerAdapter
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

internal class PagingDataImpl(val loader: PagingLoader) : PagingData {

    override var page = 0
        private set

    private var adapter: BaseRecyclerAdapter<*>? = null

    private val stateFlow by lazyStateFlow(PagingState.idle(0))

    private val dataArray by lazy { SparseArray<List<Any>>() }

    override fun asSource(): PagingSource = this

    override fun getState(): StateFlow<Any> = stateFlow.asStateFlow()

    override suspend fun refresh() {
        loadData(1)
    }

    override suspend fun loadNext() {
        loadData(page + 1)
    }

    override fun setAdapter(adapter: BaseRecyclerAdapter<*>) {
        this.adapter = adapter
    }

    private suspend fun loadData(page: Int) {
        stateFlow.value = PagingState.loading(page)
        val dataList = loader.invoke(page)
        // An empty result for a later page is dropped: page, stored data and adapter stay
        // unchanged, so the next loadNext asks for the same page again.
        if (!isFirstPage(page) && dataList.isEmpty()) {
            stateFlow.value = PagingState.idle(page)
            return
        }
        this.page = page
        if (isFirstPage(page)) {
            dataArray.clear()
        }
        dataArray.put(page, dataList)
        // 首页替换数据，其余页追加数据
        adapter?.let {
            if (isFirstPage(page)) {
                it.dataHolder.setDataList(dataList)
            } else {
                it.dataHolder.addDataList(dataList)
            }
        }
        stateFlow.value = PagingState.idle(page)
    }
}
