/*
 * A screen uses PagingSource to refresh, load further pages into a bound adapter and watch a
 * StateFlow of PagingState. PagingData adds the last loaded page number and can hand out a
 * narrowed PagingSource view. Pages are numbered from 1, as isFirstPage encodes.
 */
package com.misano.lib.paging

import com.misano.library.adapter.BaseRecyclerAdapter
import kotlinx.coroutines.flow.StateFlow

/**
 * 分页数据源，页面侧使用：刷新、加载下一页、绑定适配器、观察状态
 */
interface PagingSource {
    /**
     * 当前状态，值为 [PagingState]
     */
    fun getState(): StateFlow<Any>

    /**
     * 重新加载第1页，替换适配器数据
     */
    suspend fun refresh()

    /**
     * 加载下一页，追加到适配器数据
     */
    suspend fun loadNext()

    fun setAdapter(adapter: BaseRecyclerAdapter<*>)
}

/**
 * 分页数据
 */
interface PagingData : PagingSource {
    /**
     * 最近一次加载成功的页码，未加载时为0
     */
    val page: Int

    fun asSource(): PagingSource
}

/**
 * 分页加载状态
 */
sealed class PagingState {
    /**
     * Every state carries a page, so observers can read it without first checking which state they
     * hold.
     */
    abstract val page: Int

    /**
     * 空闲，[page] 为当前页
     */
    data class Idle(override val page: Int) : PagingState()

    /**
     * 正在加载 [page]
     */
    data class Loading(override val page: Int) : PagingState()

    companion object {
        fun idle(page: Int): PagingState = Idle(page)

        fun loading(page: Int): PagingState = Loading(page)
    }
}

/**
 * 第1页为首页
 */
internal fun isFirstPage(page: Int): Boolean = page == 1
