package log

import com.misano.library.utils.LogUtils

/**
 * 以默认TAG输出本字符串
 */
fun String.printLog() = LogUtils.d(this)
