package com.misano.lib.paging

typealias PagingLoader = suspend (page: Int) -> List<Any>

/**
 * 创建 [PagingData]
 *
 * @param loader 加载数据回调
 */
fun create(loader: PagingLoader): PagingData {
    // The loader receives 1-based page numbers; refresh always requests 1.
    return PagingDataImpl(loader)
}
