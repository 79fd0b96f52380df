package com.nortazo.booster.vpn.wireguard

import android.content.Context
import android.content.Intent
import com.nortazo.booster.config.RemoteClientRouteModeConfig
import com.nortazo.booster.vpn.VpnBackend
import com.nortazo.booster.vpn.routedRanges
import com.nortazo.vpn.VpnState
import com.wireguard.config.Config
import com.wireguard.config.InetNetwork
import com.wireguard.crypto.Key
import errors.VpnErrorType
import java.math.BigInteger
import java.net.InetAddress
import wgnative.WgNative

/** The app's WireGuard tunnel: brought up with the server's config, watched, and taken down. */
object WireGuardTransport {
    private var handle = -1
    private var context: Context? = null

    /** The tunnel's config, as handed to the engine. */
    var config: Config? = null
        private set

    /**
     * Brings the tunnel up with [serverConfig] and this client's key, limited to [apps] when any are
     * given and routed by [routes] when given; true when it is up.
     */
    fun connect(context: Context, privateKey: Key, serverConfig: String, apps: Set<String>, routes: RemoteClientRouteModeConfig?): Boolean {
        val lines = listOfNotNull(
            "PrivateKey = ${privateKey.toBase64()}",
            apps.takeIf { it.isNotEmpty() }?.joinToString(prefix = "IncludedApplications = "),
            routes?.dns?.takeIf { it.isNotEmpty() }?.joinToString(prefix = "DNS = "),
        )
        // The config has no exclusions: each excluded range leaves the allowed ranges around it.
        val allowed = routes?.run {
            (excludedRoutes + excludedRoutesIpv6).map(InetNetwork::parse)
                .fold(routedRanges.map(InetNetwork::parse)) { ranges, excluded -> ranges.flatMap { subtract(it, excluded) } }
        }
        val config = Config.parse(
            serverConfig.replaceFirst("[Interface]", "[Interface]\n" + lines.joinToString("\n"))
                .let { text -> allowed?.let { text.replace(Regex("AllowedIPs = .*"), it.joinToString(prefix = "AllowedIPs = ")) } ?: text }
                .byteInputStream()
        ).also { this.config = it }
        if (handle >= 0) WgNative.turnOff(handle)
        this.context = context
        context.startService(Intent(context, WireGuardVpnService::class.java))
        handle = WgNative.turnOn(config.toWgUserspaceString())
        VpnBackend.publish(if (handle >= 0) VpnState.Connected else VpnState.Error(VpnErrorType.ConnectFailed))
        return handle >= 0
    }

    /** Reads the tunnel's counters; a tunnel that went down becomes an error. */
    fun ensureConnectionIsUpToDate() {
        if (handle < 0) return
        val status = WgNative.getConfig(handle)
            ?: return VpnBackend.publish(VpnState.Error(VpnErrorType.ConnectFailed, "tunnel down"))
        fun count(key: String) = status.lines().filter { it.startsWith("$key=") }.sumOf { it.substringAfter('=').toLong() }
        VpnBackend.rxBytes = count("rx_bytes")
        VpnBackend.txBytes = count("tx_bytes")
    }

    fun disconnectFromServer() {
        if (handle < 0) return
        WgNative.turnOff(handle)
        handle = -1
        context?.stopService(Intent(context, WireGuardVpnService::class.java))
        VpnBackend.publish(VpnState.Disabled)
    }
}

/** [range] less [excluded]: itself when they are apart, nothing when covered, else the halves that remain. */
private fun subtract(range: InetNetwork, excluded: InetNetwork): List<InetNetwork> {
    val size = range.address.address.size
    val bits = size * 8
    fun prefix(network: InetNetwork, length: Int) = BigInteger(1, network.address.address).shiftRight(bits - length)
    val shorter = minOf(range.mask, excluded.mask)
    if (excluded.address.address.size != size || prefix(range, shorter) != prefix(excluded, shorter)) return listOf(range)
    if (excluded.mask <= range.mask) return emptyList()
    val start = prefix(range, range.mask).shiftLeft(bits - range.mask)
    return listOf(start, start.setBit(bits - range.mask - 1)).flatMap { half ->
        val raw = half.toByteArray()
        val address = InetAddress.getByAddress(ByteArray(size) { raw.getOrElse(raw.size - size + it) { 0 } })
        subtract(InetNetwork.parse("${address.hostAddress}/${range.mask + 1}"), excluded)
    }
}

val WireGuardVpnService.vpnTransport get() = WireGuardTransport

fun WireGuardVpnService.ensureConnectionIsUpToDate() = WireGuardTransport.ensureConnectionIsUpToDate()
