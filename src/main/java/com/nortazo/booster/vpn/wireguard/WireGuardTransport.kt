package com.nortazo.booster.vpn.wireguard

import android.content.Context
import android.content.Intent
import com.nortazo.booster.vpn.VpnBackend
import com.nortazo.vpn.VpnState
import com.wireguard.config.Config
import com.wireguard.crypto.Key
import errors.VpnErrorType
import wgnative.WgNative

/** The app's WireGuard tunnel: brought up with the server's config, watched, and taken down. */
object WireGuardTransport {
    private var handle = -1
    private var context: Context? = null

    /** Brings the tunnel up with [serverConfig] and this client's key; true when it is up. */
    fun connect(context: Context, privateKey: Key, serverConfig: String): Boolean {
        val config = Config.parse(
            serverConfig.replaceFirst("[Interface]", "[Interface]\nPrivateKey = ${privateKey.toBase64()}")
                .byteInputStream()
        )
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

val WireGuardVpnService.vpnTransport get() = WireGuardTransport

fun WireGuardVpnService.ensureConnectionIsUpToDate() = WireGuardTransport.ensureConnectionIsUpToDate()
