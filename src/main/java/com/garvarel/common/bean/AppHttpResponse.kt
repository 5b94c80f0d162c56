package com.garvarel.common.bean

/**
 * 服务端统一响应 {code, msg, data}
 *
 * @property code 业务状态码，0 表示成功
 * @property msg 提示信息
 * @property data 业务数据
 */
data class AppHttpResponse<T>(
    val code: Int,
    val msg: String?,
    val data: T,
)

/**
 * 业务是否成功（code 为 0）
 */
fun AppHttpResponse<*>.isSuccessful(): Boolean = code == 0

/**
 * 业务是否成功，同 [isSuccessful]
 */
fun AppHttpResponse<*>.isSuccess(): Boolean = isSuccessful()
