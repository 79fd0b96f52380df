/*
 * Connects and disconnects the VPN. connect loads the server groups, filters them by the account's
 * tier and free capacity, and picks one by lowest load or by the stored choice. It then sends this
 * client's WireGuard public key to get a tunnel config and starts either the WireGuard engine
 * in-process or the OpenVPN service, with route lines appended to the config. VpnBackend holds the
 * connection and the state shared with the UI. disconnect clears both transports and the
 * notification, and AccountTier reads the signed-in profile's tier.
 */
package com.nortazo.booster.vpn

import account.AccountRepository
import account.AccountState
import account.SignInRepository
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.nortazo.booster.api.ConnectRequest
import com.nortazo.booster.config.RemoteClientRouteModeConfig
import com.nortazo.booster.data.user.ProfileData
import com.nortazo.booster.home.region.RemoteServerGroup
import com.nortazo.booster.home.region.VpnProtocol
import com.nortazo.booster.sub.data.SubTier
import com.nortazo.booster.vpn.openvpn.OpenVpnService
import com.nortazo.booster.vpn.wireguard.WireGuardTransport
import com.nortazo.vpn.VpnState
import com.nortazo.vpn.openvpn.OpenVPNWrapperService
import com.wireguard.crypto.KeyPair
import com.wireguard.crypto.Key
import common.appContext
import config.VpnProxyMode
import config.vpnProxyMode
import database.UserStore
import jobs.newServiceJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject
import logging.AppLog
import manager.ProfileManager
import model.ConnectionProfile
import network.Api
import notification.VpnStateExpresser
import prefs.AppPreferences
import response.unwrap
import state.AppState
import vpn.VpnConnection

/** How a connect ended. */
sealed class ConnectResult {
    /**
     * Carries the message of a failed server call or of a WireGuard start that threw; it may be
     * null.
     */
    class Failed(val message: String?) : ConnectResult()

    /** The tunnel was started; [connected] is null while it is still coming up. */
    class Finished(val connected: Boolean?) : ConnectResult()

    /**
     * Returned when no listed group has any server, and also when the list is empty.
     */
    object NoServers : ConnectResult()

    /**
     * Returned when no group passes the tier and capacity filter, or when the stored manual choice
     * matches no such group.
     */
    object ServersUnavailable : ConnectResult()
}

/** The services' shared notification. */
object VpnServiceConfig {
    const val notificationId = 1
}

/** The server's answer to a connect: the server it chose and the tunnel config for this client. */
@Serializable
class RemoteConnection(val server: String, val protocol: Int, val config: String)

/** The signed-in account, as [AccountRepository] holds it. */
object AccountTier {
    /**
     * Runs on IO with a service job; refresh starts a sync here and nothing waits for it.
     */
    private val scope = CoroutineScope(newServiceJob() + Dispatchers.IO)

    fun profile(): ProfileData? = (AccountRepository.accountState.value as? AccountState.SignedIn)?.profile

    fun refresh() {
        scope.launch { SignInRepository.sync() }
    }

    /** The account's tier, read from the server when it is not read yet; null when not signed in. */
    suspend fun tier(): SubTier? {
        // Syncs only when no signed-in profile is held, then reads again, so the result is still
        // null when sync does not produce a signed-in state.
        if (profile() == null) SignInRepository.sync()
        return profile()?.vpn?.tier
    }
}

/** The ranges a route mode sends through the tunnel: all traffic where its global flag is set. */
val RemoteClientRouteModeConfig.routedRanges
    get() = (if (useGlobalRoutes) listOf("0.0.0.0/0") else routes) + if (useGlobalRoutesIpv6) listOf("::/0") else routesIpv6

/** The service side of the VPN: picks a server, asks it for a connection and starts the tunnel. */
class VpnConnManager {
    val vpnServiceConfig = VpnServiceConfig

    fun initialize() {
        AppLog.log("VpnConnManager", "initialize", " state=${VpnBackend.states().value}")
    }

    /**
     * Sets VpnBackend.connection and publishes Connecting before starting either tunnel, so
     * observers see the attempt before it settles.
     */
    suspend fun connect(tier: SubTier): ConnectResult {
        val prefs = AppPreferences.get()
        val groups = Api.service.getServerGroups(JsonObject(emptyMap())).unwrap()
            .getOrElse { return ConnectResult.Failed(it.message) }
        // none is true for an empty list too, so no groups gives NoServers, not Failed.
        if (groups.none { it.servers.isNotEmpty() }) return ConnectResult.NoServers
        // A group is kept while at least one server is below its limit. Example: connection 50 of
        // connectionLimit 50 is full. A missing connection counts as 0, and a missing limit means
        // no limit.
        val usable = groups.filter { group ->
            group.tier <= tier.code && group.servers.any { (it.connection ?: 0) < (it.connectionLimit ?: Int.MAX_VALUE) }
        }
        // takeUnless makes the key null whenever automaticNodeSelection is on, which is the
        // default, so the stored node counts only in manual mode.
        val key = prefs.getString("historyNode", null)
            .takeUnless { prefs.getBoolean("automaticNodeSelection", true) }
        // Automatic mode takes the least loaded usable group. Manual mode matches by name or by id
        // text and does not fall back to automatic when nothing matches.
        val group: RemoteServerGroup = (if (key == null) usable.minByOrNull { it.loadPercent }
        else usable.find { it.name == key || it.id.toString() == key })
            ?: return ConnectResult.ServersUnavailable
        // "auto", a missing setting or any unknown value is not a key of protocolCodes, so each of
        // them falls through to WireGuard.
        val protocol = protocolCodes[prefs.getString("connProtocol", null) ?: "auto"] ?: wireGuard
        // The key is made once and stored as base64, so later connects send the same public key;
        // apply writes it asynchronously.
        val privateKey = prefs.getString("wgPrivateKey", null)?.let(Key::fromBase64)
            ?: KeyPair().privateKey.also { prefs.edit().putString("wgPrivateKey", it.toBase64()).apply() }
        val proxyMode = vpnProxyMode()
        // An empty set outside APPLICATION_MODE means the tunnel is not limited to chosen apps.
        val apps = if (proxyMode == VpnProxyMode.APPLICATION_MODE) UserStore.get(appContext).nodeStore().selectedApps() else emptySet()
        // INTEL_MODE takes intelligentMode; any other mode, including null, takes default; routes
        // is null when no route config is loaded.
        val routes = AppState.routeConfig?.run { if (proxyMode == VpnProxyMode.INTEL_MODE) intelligentMode else default }
        // Only the public key derived from the stored private key is sent; the private key is kept
        // on the device.
        val request = ConnectRequest(protocol.code, KeyPair(privateKey).publicKey.toBase64())
        val remote = Api.service.connect(group.id, request).unwrap()
            .getOrElse { return ConnectResult.Failed(it.message) }
        AppLog.log("VpnConnManager", "connect ${group.name}/${remote.server}", " protocol=${protocol.code} mode=$proxyMode")
        val connection = VpnConnection(remote.server, protocol)
        VpnBackend.connection = connection
        VpnBackend.publish(VpnState.Connecting)
        if (protocol == wireGuard) {
            // WireGuardTransport.connect publishes Connected or an error itself; a thrown
            // exception, such as from parsing the config, becomes Failed.
            val up = runCatching { WireGuardTransport.connect(appContext, privateKey, remote.config, apps, routes) }
                .getOrElse { return ConnectResult.Failed(it.message) }
            if (up) VpnStateExpresser.show(appContext, NotificationManagerCompat.from(appContext), VpnState.Connected, remote.server)
            // Finished(false) means the engine refused to start the tunnel.
            return ConnectResult.Finished(up)
        }
        // Routed ranges get no gateway, excluded ranges go through net_gateway, and DNS servers
        // become dhcp-option lines; with no route config there are no extra lines.
        val routeLines = routes?.run {
            routedRanges.map { ovpnRoute(it, "") } + (excludedRoutes + excludedRoutesIpv6).map { ovpnRoute(it, "net_gateway") } +
                dns.map { "dhcp-option DNS $it" }
        }.orEmpty()
        // Each route line is appended with its own newline after the server's config text.
        ProfileManager.lastConnectedVpnIgnoreFixedServer =
            ConnectionProfile(remote.config + routeLines.joinToString("") { "$it\n" }).apply { allowedApps = HashSet(apps) }
        OpenVPNWrapperService.vpnConnection = connection
        // The OpenVPN path returns before the tunnel is up, hence Finished(null); the profile and
        // connection are left in ProfileManager and OpenVPNWrapperService.
        appContext.startService(Intent(appContext, OpenVpnService::class.java))
        return ConnectResult.Finished(null)
    }

    /**
     * Both transports are torn down whichever one runs; the WireGuard call returns at once when no
     * tunnel handle is open.
     */
    fun disconnect() {
        VpnBackend.publish(VpnState.Disconnecting)
        WireGuardTransport.disconnectFromServer()
        OpenVpnService.instance?.get()?.stopVpn(false)
        OpenVPNWrapperService.vpnConnection = null
        VpnBackend.connection = null
        // Published here as well because the OpenVPN path does not publish Disabled through
        // WireGuardTransport.
        VpnBackend.publish(VpnState.Disabled)
        NotificationManagerCompat.from(appContext).cancel(vpnServiceConfig.notificationId)
    }

    private companion object {
        val wireGuard = VpnProtocol.VpnProtocolCode1

        /** An OpenVPN route line for [cidr] (IPv4 with its netmask), through [gateway] when one is named. */
        fun ovpnRoute(cidr: String, gateway: String): String {
            // The address and the prefix length come from splitting on the slash.
            val (address, bits) = cidr.split('/')
            val mask = (0xFFFFFFFFL shl (32 - bits.toInt())) and 0xFFFFFFFFL
            // Addresses containing a colon keep their CIDR in a route-ipv6 line, and the mask is
            // not used for them.
            val network = if (':' in address) "route-ipv6 $cidr" else "route $address " + (24 downTo 0 step 8).joinToString(".") { "${mask shr it and 255}" }
            // trim drops the trailing space left when no gateway is named.
            return "$network $gateway".trim()
        }

        /** The "connProtocol" setting's values; "auto" takes WireGuard. */
        val protocolCodes = mapOf(
            "WireGuard" to wireGuard,
            "OpenVpnTCP" to VpnProtocol.VpnProtocolCode2,
            "OpenVpnUDP" to VpnProtocol.VpnProtocolCode3,
        )
    }
}
