// Stand-in for the backend's sign-in and account calls: the sign-in providers it is configured
// with, provider sign-in (an account per provider and authorization code, as the real server would
// get one identity per provider user), and the signed-in account's profile.
package stubs.server

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** A configured provider: its record id, name, LoginProviderType code and OAuth client. */
class StubProvider(val id: Int, val name: String, val type: Int, val clientId: String)

val stubProviders = listOf(
    StubProvider(11, "Google", 1, "stub-google-client"),
    StubProvider(12, "Facebook", 2, "stub-facebook-client"),
    StubProvider(14, "Microsoft", 4, "stub-microsoft-client"),
    StubProvider(15, "Phone", 5, "stub-phone-client"),
)

/**
 * Profile fields other areas may keep in [StubServer.Account.data]: "username", "email", "mobile",
 * "realName", "password" (set or not) and "tier" (the subscription tier code, 1 when unpaid).
 */
fun StubServer.authRoutes() {
    route("auth/providers") {
        buildJsonArray {
            stubProviders.forEach { p ->
                add(buildJsonObject {
                    put("id", p.id)
                    put("name", p.name)
                    put("type", p.type)
                    put("client_id", p.clientId)
                    put("redirect_uri", "gamebooster:/oauth2redirect")
                })
            }
        }
    }
    route("auth/sign-in") { req ->
        val id = req.body["provider_id"]?.jsonPrimitive?.int
        val provider = stubProviders.firstOrNull { it.id == id } ?: throw StubServer.Refusal(1001, "unknown sign-in provider")
        val code = req.body["code"]?.jsonPrimitive?.content
        if (code.isNullOrBlank()) throw StubServer.Refusal(1002, "authorization code missing")
        signIn("${provider.name}:$code")
    }
    route("user/profile") { req ->
        val account = req.account()
        val data = account.data
        buildJsonObject {
            put("id", account.id)
            put("username", data["username"] as String? ?: "user${account.id}")
            put("email", data["email"] as String?)
            put("mobile", data["mobile"] as String?)
            put("real_name", data["realName"] as String?)
            put("avatar_uri", null as String?)
            put("email_verified", data["email"] != null)
            put("mobile_verified", data["mobile"] != null)
            put("restricted", data["restricted"] == true)
            put("password_set", data["password"] != null)
            put("vpn", buildJsonObject { put("tier", JsonPrimitive(data["tier"] as Int? ?: 1)) })
        }
    }
}
