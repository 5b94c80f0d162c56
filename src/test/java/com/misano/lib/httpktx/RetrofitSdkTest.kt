/*
 * Exercises RetrofitSdk's OkHttp client, its encrypt and decrypt delegates and its disk cache. The
 * call helper copies the app client and adds a last interceptor that answers and records every
 * request. Assertions therefore see each request after the app's interceptors have changed it. The
 * first test registers a header builder and t3 delegates, then checks the JSON body, headers,
 * server time, a trusted URL and a real API call. The other tests check delegate order and the
 * cache a retry interval sets up.
 */
package com.misano.lib.httpktx

import com.garvarel.common.http.api.IHttpApi
import com.garvarel.common.http.core.HttpManager
import com.misano.lib.httpktx.bean.RetrofitConfig
import com.misano.lib.httpktx.util.HttpServerTimeUtil
import com.valrilix.hqwnx.AppTestBase
import config.AppConfig
import java.util.Date
import kotlinx.coroutines.runBlocking
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.Buffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class RetrofitSdkTest : AppTestBase() {

    /**
     * header feeds the header builder, and null sends no header.
     */
    private var header: String? = null
    private var sent: Request? = null

    /** The app's own client with a last interceptor standing for the network: it records what is sent. */
    private fun call(url: String, answer: String, form: FormBody = FormBody.Builder().add("a", "b").build(), date: Date = Date()): Pair<Request, String> {
        // newBuilder keeps the app's interceptors, and this one, added last, sees the request they
        // produce.
        val client = RetrofitSdk.getOkHttpClient()!!.newBuilder().addInterceptor(Interceptor { chain ->
            sent = chain.request()
            // The Date header set here is what the server-time check reads.
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .headers(Headers.Builder().set("Date", date).build()).body(answer.toResponseBody()).build()
        }).build()
        val body = client.newCall(Request.Builder().url(url).post(form).build()).execute().body!!.string()
        return sent!! to body
    }

    /**
     * Writes the request body into a buffer so it can be read as UTF-8 text.
     */
    private fun Request.text() = Buffer().also { body!!.writeTo(it) }.readUtf8()

    @Test
    fun appApisReachTheServerThroughTheInterceptorChain() {
        val api = HttpManager.createApi(IHttpApi::class.java)
        // createApi returns the same instance for the same interface.
        assertSame(api, HttpManager.createApi(IHttpApi::class.java))
        RetrofitSdk.addBuilder { header?.let { mapOf("X-T3" to it) } ?: emptyMap() }
        RetrofitSdk.addEncryptDelegates(listOf { url, p -> if (url.contains("t3/")) "E($p)" else p })
        RetrofitSdk.addDecryptDelegates(listOf { url, r -> if (url.contains("t3/")) r.removePrefix("enc:") else r })
        header = "on"
        try {
            val form = FormBody.Builder().add("page", "abc").add("pageSize", "20").add("name", "cat").build()
            // The HTTP Date header has second precision, so the time is cut to whole seconds, and
            // the offset then falls between 3,590,000 and 3,600,000 ms, which allows for the time
            // the call takes.
            val inAnHour = Date(System.currentTimeMillis() / 1000 * 1000 + 3_600_000)
            val (req, body) = call(AppConfig.getInstance().getBaseUrl() + "t3/echo", "enc:plain", form, inAnHour)
            assertEquals("on", req.header("X-T3"))
            assertEquals("application/json; charset=utf-8", req.body!!.contentType().toString())
            // On the base URL the form becomes JSON before the encrypt delegate wraps it, and page
            // abc arrives as 1 and pageSize as the number 20.
            assertEquals("E({\"page\":1,\"pageSize\":20,\"name\":\"cat\"})", req.text())
            assertEquals("plain", body)
            assertTrue(HttpServerTimeUtil.serverTimeMillis() - System.currentTimeMillis() in 3_590_000..3_600_000)

            val (other, _) = call("http://other.example/t3/x", "enc:x")
            // Another host keeps the form encoding but is still encrypted, since the delegate only
            // checks for t3/.
            assertEquals("E(a=b)", other.text())
            val trusted = "http://other.example/t3/trusted"
            RetrofitSdk.addTrustUrls(trusted)
            val (t, tBody) = call(trusted, "enc:x")
            // A trusted URL skips the header, the encryption and the decryption.
            assertNull(t.header("X-T3"))
            assertEquals("a=b", t.text())
            assertEquals("enc:x", tBody)
        } finally {
            header = null
        }
        val info = runBlocking { api.loadGlobalInfo() }
        assertEquals(0, info.code)
        assertTrue(info.data!!.globalConfigDtoList.any { it.configKey == "daily_video_limit" })
        // The real response's Date brings the server time back within a minute of now.
        assertTrue(Math.abs(HttpServerTimeUtil.serverTimeMillis() - System.currentTimeMillis()) < 60_000)
    }

    @Test
    fun firstDelegateThatChangesTheTextWins() {
        val url = "http://t3.example/chain"
        RetrofitSdk.addEncryptDelegates(listOf({ u, p -> p }, { u, p -> if (u == url) "x" else p }, { u, p -> if (u == url) "y" else p }))
        RetrofitSdk.addDecryptDelegates(listOf({ u, r -> r }, { u, r -> if (u == url) "d1" else r }, { u, r -> if (u == url) "d2" else r }))
        // Delegates run in order and the first one that changes the text wins, so x beats y and d1
        // beats d2; if none changes it, the text passes through.
        assertEquals("x", RetrofitSdk.encryptParams(url, "p"))
        assertEquals("d1", RetrofitSdk.decryptResponse(url, "r"))
        assertEquals("p", RetrofitSdk.encryptParams("http://t3.example/none", "p"))
        assertEquals("r", RetrofitSdk.decryptResponse("http://t3.example/none", "r"))
    }

    @Test
    fun aRetryIntervalTurnsOnADiskCacheOfItsOwnSize() {
        // Clearing the field lets init build a new client, and finally puts the app's client back.
        val client = RetrofitSdk::class.java.getDeclaredField("okHttpClient").apply { isAccessible = true }
        val appClient = client.get(RetrofitSdk)
        client.set(RetrofitSdk, null)
        try {
            val config = RetrofitConfig.Builder().setLogEnabled(AppConfig.getInstance().isLogEnabled()).setRetryInterval(3000).build()
            RetrofitSdk.init(AppConfig.getInstance().getAppContext(), config)
            // A 3000 ms retry interval gives a 10 MiB cache.
            assertEquals(10L * 1024 * 1024, RetrofitSdk.getOkHttpClient()!!.cache!!.maxSize())
        } finally {
            client.set(RetrofitSdk, appClient)
        }
    }
}
