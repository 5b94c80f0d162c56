/*
 * An ordered map of POST parameters, plus helpers that write the paging keys or any named value.
 */
package com.garvarel.common.http.interceptor

/**
 * POST 请求的 JSON 参数，按加入顺序保存键值
 */
class RequestParam : LinkedHashMap<String, Any?>()

/**
 * [RequestParam] 的写入工具
 */
object RequestParamUtils {

    /**
     * 设置页码
     */
    fun setPage(param: RequestParam, page: Int) {
        param["page"] = page
    }

    /**
     * 设置每页条数
     */
    fun setPageSize(param: RequestParam, pageSize: Int) {
        param["pageSize"] = pageSize
    }

    /**
     * 加入一个参数
     */
    fun put(param: RequestParam, name: String, value: Any?) {
        // An existing key is overwritten but keeps its first position, since LinkedHashMap orders
        // by first insertion.
        param[name] = value
    }
}
