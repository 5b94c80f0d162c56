/*
 * Retrofit converter factory built on one Gson instance. Responses are read fully as text, passed
 * to the onResponse callback, then parsed with a Gson adapter for the declared type. Request
 * bodies go through Gson's stock converter factory.
 */
package converter

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Gson 数据转换器。响应体先以文本交给 [onResponse]（日志回调），再解析为接口声明的类型，
 * 如 `{code, msg, data}` 解析为 AppHttpResponse<T>。
 */
class DefaultConverterFactory(private val onResponse: String.() -> Unit) : Converter.Factory() {

    private val gson = Gson()

    private val gsonConverterFactory = GsonConverterFactory.create(gson)

    override fun responseBodyConverter(
        type: Type,
        annotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *> {
        // The adapter is looked up once per declared type, when Retrofit asks for a converter, not
        // once per response.
        val adapter = gson.getAdapter(TypeToken.get(type))
        return Converter<ResponseBody, Any?> { body ->
            body.use {
                val json = it.string()
                json.onResponse()
                adapter.fromJson(json)
            }
        }
    }

    override fun requestBodyConverter(
        type: Type,
        parameterAnnotations: Array<out Annotation>,
        methodAnnotations: Array<out Annotation>,
        retrofit: Retrofit
    ): Converter<*, RequestBody>? =
        gsonConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
