// The stand-in server's VPN servers: groups of servers (added with addServer, by a test or at the
// console), the group list, and a connect per group that picks the group's least-used server under
// its limit, counts the account's connection there and hands out a peer config for the client.
package stubs.server

import com.wireguard.crypto.Key
import com.wireguard.crypto.KeyPair
import java.util.Collections
import java.util.WeakHashMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

class VpnServers {
    class Server(val id: Int, val name: String, val limit: Int) {
        val domain = "${name.lowercase().replace(' ', '-')}.localhost"
        val keys = KeyPair()
        /** Each connected client's key and its tunnel address. */
        val peers = mutableMapOf<Key, String>()
    }

    class Group(val id: Int, val name: String, val countryCode: String, val tier: Int) {
        val servers = mutableListOf<Server>()
    }

    val groups = mutableListOf<Group>()
    var addresses = 0
}

private val vpnServers = Collections.synchronizedMap(WeakHashMap<StubServer, VpnServers>())
val StubServer.vpn: VpnServers get() = vpnServers.getOrPut(this) { VpnServers() }

/** Adds a server to the group [group] (made on first use, open to [tier] and above). */
fun StubServer.addServer(group: String, countryCode: String, name: String, tier: Int = 1, limit: Int = 100) =
    synchronized(this) {
        val g = vpn.groups.find { it.name == group }
            ?: VpnServers.Group(vpn.groups.size + 1, group, countryCode, tier).also { vpn.groups += it; connectRoute(it) }
        VpnServers.Server(vpn.groups.sumOf { it.servers.size } + 1, name, limit).also { g.servers += it }
    }

fun StubServer.vpnRoutes() {
    route("servers/groups") { req ->
        req.account()
        JsonArray(vpn.groups.map { g ->
            buildJsonObject {
                put("id", g.id); put("name", g.name); put("country_code", g.countryCode); put("country", g.countryCode)
                put("region", null as String?); put("city", null as String?); put("tier", g.tier)
                put("load_percent", 100f * g.servers.sumOf { it.peers.size } / g.servers.sumOf { it.limit }.coerceAtLeast(1))
                putJsonArray("servers") {
                    g.servers.forEach { s ->
                        add(buildJsonObject {
                            put("id", s.id); put("type", 1); put("name", s.name); put("country_code", g.countryCode)
                            put("country", g.countryCode); put("region", null as String?); put("city", null as String?)
                            put("domain", s.domain); put("ip", "127.0.0.1"); put("port", 51820)
                            put("connection", s.peers.size); put("connection_limit", s.limit)
                        })
                    }
                }
            }
        })
    }
}

private fun StubServer.connectRoute(group: VpnServers.Group) = route("servers/${group.id}/connect") { req ->
    val account = req.account()
    if (group.tier > (account.data["tier"] as Int? ?: 1)) throw StubServer.Refusal(403, "not in your plan")
    val protocol = req.body["protocol"]?.jsonPrimitive?.int ?: throw StubServer.Refusal(400, "protocol missing")
    val key = runCatching { Key.fromBase64(req.body["client_public_key"]!!.jsonPrimitive.content) }
        .getOrElse { throw StubServer.Refusal(400, "bad client key") }
    val server = group.servers.filter { it.peers.size < it.limit }.minByOrNull { it.peers.size }
        ?: throw StubServer.Refusal(503, "servers unavailable")
    // An account holds one connection: a new one ends the last.
    (account.data["vpnPeer"] as? Pair<*, *>)?.let { (s, k) -> (s as VpnServers.Server).peers.remove(k) }
    val n = ++vpn.addresses
    server.peers[key] = "10.7.${n / 250}.${n % 250 + 2}"
    account.data["vpnPeer"] = server to key
    val config = when (protocol) {
        1 -> "[Interface]\nAddress = ${server.peers[key]}/32\n\n[Peer]\nPublicKey = ${server.keys.publicKey.toBase64()}\n" +
            "AllowedIPs = 0.0.0.0/0, ::/0\nEndpoint = ${server.domain}:51820\n"
        2, 3 -> "client\ndev tun\nproto ${if (protocol == 2) "tcp" else "udp"}\nremote ${server.domain} 1194\n"
        else -> throw StubServer.Refusal(400, "unknown protocol")
    }
    buildJsonObject { put("server", server.name); put("protocol", protocol); put("config", config) }
}
