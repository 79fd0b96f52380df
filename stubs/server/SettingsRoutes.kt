// Stand-in for the backend's password call: keeps the signed-in account's password, which the
// username sign-in checks.
package stubs.server

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonPrimitive

fun StubServer.settingsRoutes() {
    route("user/password") { req ->
        val account = req.account()
        val password = req.body["password"]?.jsonPrimitive?.contentOrNull
        if (password.isNullOrEmpty()) throw StubServer.Refusal(400, "Enter a password")
        val set = account.data["password"]
        if (set != null && set != req.body["current_password"]?.jsonPrimitive?.contentOrNull) {
            throw StubServer.Refusal(403, "The current password is wrong")
        }
        account.data["password"] = password
        JsonObject(emptyMap())
    }
}
