// Stand-in server routes for the home page: where the server sees the user coming from.
package stubs.server

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun StubServer.homeRoutes() {
    // The server listens on 127.0.0.1 only, so every caller comes from the loopback address, which
    // has no country.
    route("user/location") { _ ->
        buildJsonObject {
            put("ip", "127.0.0.1")
            put("type", 1)
        }
    }
}
