// Stand-in for the game's backend server (not part of this project): a small HTTP server on 127.0.0.1 at a
// free port, started in-process by the start command and by tests. Answers every path the app's Retrofit
// interfaces declare in the app's {code, msg, data} format, from one user's state in memory (UserState), and the
// invite picture's background.
package stub.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

/** A refused request: answered with this code (never 0) and message. */
class ApiException(val code: Int, msg: String) : Exception(msg)

/** Request parameters from the query, a form or a JSON body (nested objects flattened). */
class Params(private val values: Map<String, String>) {
    fun str(name: String): String = values[name].orEmpty()
    fun int(name: String, default: Int = 0): Int = values[name]?.toDoubleOrNull()?.toInt() ?: default
}

object StubServer {
    /** The invite picture's background (a plain placeholder picture beside this file), served at this path. */
    const val INVITE_BACKGROUND = "files/invite_background.png"
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var server: HttpServer? = null

    /** The one user's state; a new one on every [start] and after an account cancellation. */
    private var user = UserState()

    /**
     * Starts the server (once) and points the app at it through the `app.server.url` property.
     * @return the base URL, e.g. http://127.0.0.1:PORT/
     */
    @Synchronized
    fun start(): String {
        val s = server ?: HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).also {
            user = UserState()
            // No executor: requests are handled one at a time, so the state needs no locking.
            it.createContext("/") { exchange -> handle(exchange) }
            it.start()
            server = it
        }
        val url = "http://127.0.0.1:${s.address.port}/"
        System.setProperty("app.server.url", url)
        return url
    }

    @Synchronized
    fun stop() {
        server?.stop(0)
        server = null
        System.clearProperty("app.server.url")
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trim('/')
        if (path == INVITE_BACKGROUND) {
            return send(exchange, "image/png", StubServer::class.java.getResourceAsStream("invite_background.png")!!.readBytes())
        }
        val answer = try {
            mapOf("code" to 0, "msg" to "ok", "data" to user.call(path, readParams(exchange)))
        } catch (e: ApiException) {
            mapOf("code" to e.code, "msg" to e.message)
        } catch (e: RuntimeException) {
            mapOf("code" to 500, "msg" to e.toString())
        }
        if (user.cancelled) user = UserState()
        send(exchange, "application/json; charset=utf-8", gson.toJson(answer).toByteArray())
    }

    private fun send(exchange: HttpExchange, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun readParams(exchange: HttpExchange): Params {
        val values = mutableMapOf<String, String>()
        decodeForm(exchange.requestURI.rawQuery, values)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val type = exchange.requestHeaders.getFirst("Content-Type").orEmpty()
        when {
            type.contains("json") && body.isNotBlank() -> flatten(JsonParser.parseString(body), values)
            type.contains("x-www-form-urlencoded") -> decodeForm(body, values)
        }
        return Params(values)
    }

    private fun decodeForm(form: String?, into: MutableMap<String, String>) {
        form?.split('&')?.filter { it.isNotEmpty() }?.forEach {
            val (k, v) = (it.split('=', limit = 2) + "").let { kv -> kv[0] to kv[1] }
            into[URLDecoder.decode(k, "UTF-8")] = URLDecoder.decode(v, "UTF-8")
        }
    }

    private fun flatten(json: JsonElement, into: MutableMap<String, String>) {
        if (!json.isJsonObject) return
        json.asJsonObject.entrySet().forEach { (k, v) ->
            when {
                v.isJsonObject -> flatten(v, into)
                v.isJsonPrimitive -> into[k] = v.asString
            }
        }
    }
}
