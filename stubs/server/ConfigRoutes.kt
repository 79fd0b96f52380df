// Stand-in for the backend's client config and route config calls. The routes are what a VPN
// client would route: all traffic by default; the intelligent mode leaves private ranges local.
package stubs.server

import kotlinx.serialization.json.add
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** The route config version the client config names; only that version is served. */
const val stubRouteVersion = 3

fun StubServer.configRoutes() {
    route("config/client") {
        buildJsonObject {
            put("route_version", stubRouteVersion)
            put("support_link", "${baseUrl}support")
            put("open_vpn", buildJsonObject { put("default_ports", buildJsonArray { add(1194); add(443) }) })
            put("wire_guard", buildJsonObject { put("default_ports", buildJsonArray { add(51820) }) })
        }
    }
    route("config/routes") { req ->
        val version = req.body["version"]?.jsonPrimitive?.int
        if (version != stubRouteVersion) throw StubServer.Refusal(404, "no route config of version $version")
        buildJsonObject {
            put("version", version)
            put("default", routeMode(emptyList()))
            put("intelligent_mode", routeMode(listOf("10.0.0.0/8", "172.16.0.0/12", "192.168.0.0/16")))
        }
    }
}

private fun routeMode(excluded: List<String>) = buildJsonObject {
    put("use_global_route", true)
    put("routes", buildJsonArray { })
    put("routes_excluded", buildJsonArray { excluded.forEach { add(it) } })
    put("use_global_route_v6", true)
    put("routes_v6", buildJsonArray { })
    put("routes_excluded_v6", buildJsonArray { if (excluded.isNotEmpty()) add("fc00::/7") })
    put("dns", buildJsonArray { add("1.1.1.1"); add("8.8.8.8") })
}
