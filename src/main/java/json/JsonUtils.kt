/*
 * Serializes any value to JSON with one lazily created Gson instance.
 */
package json

import com.google.gson.Gson

/**
 * JSON 工具（Gson）
 */
object JsonUtils {

    private val gson by lazy { Gson() }

    fun toJson(any: Any?): String = gson.toJson(any)
}
