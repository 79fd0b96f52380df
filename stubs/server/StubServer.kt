// Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 serving the
// calls the app makes, with real state kept in memory. Each area adds its routes in its own file
// (`fun StubServer.<area>Routes()`) and one line in start().
package stubs.server

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.put

class StubServer(port: Int = 8080) {
    val http = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port get() = http.address.port
    val baseUrl get() = "http://127.0.0.1:$port/"

    /** A signed-in user; [data] holds what other areas keep per account. */
    class Account(val id: Int, val key: String) {
        val data = mutableMapOf<String, Any?>()
    }

    /** One request: its JSON body, the account its bearer token names, if any, and the caller's address. */
    class Request(val body: JsonObject, private val server: StubServer, private val token: String?, val address: String) {
        /** The signed-in account; refuses with code 401 without a valid token. */
        fun account(): Account = token?.let { server.tokens[it] } ?: throw Refusal(401, "not signed in")
        fun accountOrNull(): Account? = token?.let { server.tokens[it] }
    }

    /** An error answer in the envelope: the app shows [message]. */
    class Refusal(val code: Int, message: String) : Exception(message)

    val accounts = mutableMapOf<String, Account>()
    val tokens = mutableMapOf<String, Account>()

    /** Finds or creates the account for [key] and issues a new token for it: {"token": ...}. */
    @Synchronized
    fun signIn(key: String): JsonObject {
        val account = accounts.getOrPut(key) { Account(accounts.size + 1, key) }
        val token = UUID.randomUUID().toString()
        tokens[token] = account
        return buildJsonObject { put("token", token) }
    }

    fun route(path: String, handler: (Request) -> JsonElement) {
        http.createContext("/$path") { exchange ->
            val text = exchange.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) JsonObject(emptyMap()) else Json.parseToJsonElement(text).jsonObject
            val token = exchange.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val answer = try {
                val data = synchronized(this) { handler(Request(body, this, token, exchange.remoteAddress.address.hostAddress)) }
                envelope(0, "ok", data)
            } catch (e: Refusal) {
                envelope(e.code, e.message, JsonNull)
            }
            val bytes = answer.toString().encodeToByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
    }

    private fun envelope(code: Int, msg: String?, data: JsonElement) = buildJsonObject {
        put("code", code)
        put("msg", msg)
        put("data", data)
    }

    fun start(): StubServer {
        authRoutes()
        oauthRoutes()
        configRoutes()
        vpnRoutes()
        homeRoutes()
        mineRoutes()
        settingsRoutes()
        barcodeRoutes()
        codeRoutes()
        subRoutes()
        http.start()
        return this
    }

    fun stop() = http.stop(0)
}

fun main() {
    val server = StubServer().start()
    // A run's servers: the app lists and connects to these.
    server.addServer("Japan", "JP", "Tokyo 1")
    server.addServer("United States", "US", "Los Angeles 1")
    println("Stand-in server listening on ${server.baseUrl}")
}
