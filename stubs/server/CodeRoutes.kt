// Stand-in for the backend's code and password sign-ins: it sends a verification code to a phone
// number or an e-mail address (printed on its console, as the SMS or the mail would carry it),
// checks it, lets it expire, and creates or signs in the account that owns the number or address;
// a username signs in with the password its account has set (Account.data["password"]).
package stubs.server

import java.util.WeakHashMap
import kotlin.random.Random
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A code sent to one number or address: valid until [expires]; no other is sent before [resendAt]. */
class SentCode(val code: String, val expires: Long, val resendAt: Long)

const val CODE_RESEND_SECONDS = 60
const val CODE_EXPIRE_SECONDS = 300

private val codesByServer = WeakHashMap<StubServer, MutableMap<String, SentCode>>()

/** The codes this server has sent and not yet used, by "mobile:<number>" or "email:<address>". */
val StubServer.sentCodes: MutableMap<String, SentCode> get() = codesByServer.getOrPut(this) { mutableMapOf() }

fun StubServer.codeRoutes() {
    val sent = sentCodes

    fun send(kind: String, to: String): JsonObject {
        val now = System.currentTimeMillis()
        sent["$kind:$to"]?.let { if (now < it.resendAt) throw StubServer.Refusal(1101, "Please wait ${(it.resendAt - now + 999) / 1000} s before asking for another code") }
        val code = Random.nextInt(1_000_000).toString().padStart(6, '0')
        sent["$kind:$to"] = SentCode(code, now + CODE_EXPIRE_SECONDS * 1000L, now + CODE_RESEND_SECONDS * 1000L)
        println("[stub] verification code for $to: $code")
        return buildJsonObject { put("resend", CODE_RESEND_SECONDS); put("expire_in", CODE_EXPIRE_SECONDS) }
    }

    fun signInWithCode(kind: String, to: String, code: String?): JsonObject {
        val key = "$kind:$to"
        val entry = sent[key] ?: throw StubServer.Refusal(1102, "Please ask for a verification code first")
        if (System.currentTimeMillis() > entry.expires) throw StubServer.Refusal(1103, "The verification code has expired")
        if (entry.code != code?.trim()) throw StubServer.Refusal(1104, "The verification code is wrong")
        sent.remove(key)
        return signIn(key).also { accounts.getValue(key).data[kind] = to }
    }

    fun field(req: StubServer.Request, name: String, pattern: Regex, message: String): String =
        req.body[name]?.jsonPrimitive?.content?.trim()?.takeIf { pattern.matches(it) } ?: throw StubServer.Refusal(1100, message)

    val mobile = Regex("\\+\\d{6,18}")
    val email = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")
    route("auth/mobile/code") { send("mobile", field(it, "mobile", mobile, "Invalid phone number")) }
    route("auth/mobile/sign-in") { signInWithCode("mobile", field(it, "mobile", mobile, "Invalid phone number"), it.body["code"]?.jsonPrimitive?.content) }
    route("auth/email/code") { send("email", field(it, "email", email, "Invalid e-mail address")) }
    route("auth/email/sign-in") { signInWithCode("email", field(it, "email", email, "Invalid e-mail address"), it.body["code"]?.jsonPrimitive?.content) }
    route("auth/username/sign-in") { req ->
        val username = req.body["username"]?.jsonPrimitive?.content?.trim()
        val password = req.body["password"]?.jsonPrimitive?.content
        // The profile call names an account without a chosen username "user<id>".
        val account = accounts.values.firstOrNull { (it.data["username"] ?: "user${it.id}") == username }
        if (account == null || account.data["password"] == null || account.data["password"] != password) {
            throw StubServer.Refusal(1105, "Wrong username or password")
        }
        signIn(account.key)
    }
}
