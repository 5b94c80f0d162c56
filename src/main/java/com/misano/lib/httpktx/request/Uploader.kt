/*
 * Declares a suspend upload that takes a URL, file paths, text fields and an action receiving the
 * built multipart body, with callbacks defaulting to no-ops.
 */
package com.misano.lib.httpktx.request

import okhttp3.MultipartBody

interface Uploader {
    suspend fun <T> upload(
        url: String,
        files: List<String>,
        fields: Array<Pair<String, String>>,
        action: suspend (MultipartBody) -> T,
        onStart: () -> Unit = {},
        onFinally: () -> Unit = {},
        onFailure: suspend (Throwable) -> Unit = {},
        onSuccess: suspend (Result<T>) -> Unit = {},
    ): Result<T>
}
