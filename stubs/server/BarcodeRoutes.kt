// Stand-in for the backend's barcode sign-in calls: sessions that go Waiting -> Scanned ->
// Confirmed (with a new token for the confirming account) and expire after their lifetime.
package stubs.server

import java.util.UUID
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/**
 * Barcode sign-in sessions: a device without an account asks for one and shows its code; a
 * signed-in account that reads the status marks it Scanned, and its confirmation signs the device
 * in as that account. A session expires [lifetimeSeconds] after it was made.
 */
class BarcodeSessions {
    class Session(val uuid: String, val creator: StubServer.Account?, val expiresAt: Long) {
        var status = WAITING
        var result: JsonObject? = null
    }

    var lifetimeSeconds = 120L
    val sessions = linkedMapOf<String, Session>()

    fun create(creator: StubServer.Account?): Session =
        Session(UUID.randomUUID().toString().replace("-", ""), creator, System.currentTimeMillis() + lifetimeSeconds * 1000)
            .also { sessions[it.uuid] = it }

    fun find(uuid: String?): Session {
        val session = sessions[uuid] ?: throw StubServer.Refusal(404, "Unknown sign-in code")
        if (session.status != CONFIRMED && secondsLeft(session) <= 0) session.status = EXPIRED
        return session
    }

    fun secondsLeft(session: Session) = ((session.expiresAt - System.currentTimeMillis()) / 1000).coerceAtLeast(0)

    /** [account] signs the session's device in: the device gets a new token for that account. */
    fun confirm(server: StubServer, uuid: String?, account: StubServer.Account) {
        val session = find(uuid)
        when (session.status) {
            EXPIRED -> throw StubServer.Refusal(410, "This sign-in code has expired")
            CONFIRMED -> throw StubServer.Refusal(409, "This sign-in code has already been used")
        }
        session.result = server.signIn(account.key)
        session.status = CONFIRMED
    }

    companion object {
        const val EXPIRED = -1
        const val WAITING = 0
        const val SCANNED = 1
        const val CONFIRMED = 2
    }
}

private val barcodeState = WeakHashMap<StubServer, BarcodeSessions>()

val StubServer.barcode: BarcodeSessions
    get() = synchronized(barcodeState) { barcodeState.getOrPut(this) { BarcodeSessions() } }

private fun StubServer.Request.uuid() = body["uuid"]?.jsonPrimitive?.content

fun StubServer.barcodeRoutes() {
    route("barcode/create") { req ->
        val session = barcode.create(req.accountOrNull())
        buildJsonObject { put("uuid", session.uuid) }
    }
    route("barcode/status") { req ->
        val session = barcode.find(req.uuid())
        val reader = req.accountOrNull()
        if (session.status == BarcodeSessions.WAITING && reader != null && reader != session.creator) {
            session.status = BarcodeSessions.SCANNED
        }
        buildJsonObject {
            put("status", session.status)
            put("expir", barcode.secondsLeft(session))
            session.result?.let { put("login_result", it) }
        }
    }
    route("barcode/confirm") { req ->
        barcode.confirm(this, req.uuid(), req.account())
        JsonObject(emptyMap())
    }
}
