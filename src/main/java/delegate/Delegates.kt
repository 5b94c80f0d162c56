/*
 * Logs a warning when the delegate list holds duplicates, without removing them.
 */
package delegate

import com.misano.library.utils.LogUtils

/**
 * 检查加解密代理列表：同一个代理被重复添加时输出警告，重复的代理仍然保留
 */
fun checkDelegates(delegates: List<*>) {
    // [a, b, a] gives 3 - 2 = 1 repeat.
    val repeated = delegates.size - delegates.toSet().size
    if (repeated > 0) {
        LogUtils.warn("checkDelegates", "$repeated delegate(s) in $delegates were added more than once")
    }
}
