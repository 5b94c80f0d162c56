/*
 * Builds a form multipart body from the given files and text fields, then runs the caller's action
 * on it through a lazily created request helper that carries the retry count and network waiting.
 */
package com.misano.lib.httpktx.request

import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody

internal class UploaderImpl(
    tryCount: Int,
    awaitNetwork: Boolean
) : Uploader {
    private val request by lazy { createHttpRequest(tryCount, awaitNetwork) }
    override suspend fun <T> upload(
        url: String,
        files: List<String>,
        fields: Array<Pair<String, String>>,
        action: suspend (MultipartBody) -> T,
        onStart: () -> Unit,
        onFinally: () -> Unit,
        onFailure: suspend (Throwable) -> Unit,
        onSuccess: suspend (Result<T>) -> Unit
    ): Result<T> {

        val builder = MultipartBody.Builder()
        builder.setType(MultipartBody.FORM)
        // Paths with no existing file are skipped without error, so an empty or all-missing list
        // still yields a body holding only the fields.
        files.map(::File).filter(File::exists).forEach { file ->
            file.asRequestBody("multipart/form-data".toMediaType()).let {
                builder.addFormDataPart(url, file.name, it)
            }
        }
        fields.forEach { builder.addFormDataPart(it.first, it.second) }
        val requestBody = builder.build()
        // The body is built once, before the request starts, so every retry hands the same body to
        // action.
        return request.request(onStart, onFinally, { action(requestBody) }, onFailure, onSuccess)
    }
}
