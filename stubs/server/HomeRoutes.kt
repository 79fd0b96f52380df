// Stand-in server routes for the home page: where the server sees the user coming from.
package stubs.server

import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

fun StubServer.homeRoutes() {
    // The address the request came from; it has no country.
    route("user/location") { req ->
        buildJsonObject {
            put("ip", req.address)
            put("type", 1)
        }
    }
}
