package com.misano.lib.loader

/**
 * 加载器：执行加载块，结果包装为 [Result]
 */
interface ILoader {
    /**
     * 失败以 failed Result 返回；协程取消照常抛出
     */
    suspend fun <T> load(block: suspend () -> T): Result<T>
}
