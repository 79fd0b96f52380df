// Stand-in for the OpenVPN engine's service (outside code that needs native openvpn and a tunnel
// device): it runs the loaded profile on a thread that reports the states and byte counts an
// engine would, through VpnEvents. No packets are carried.
package core

import android.content.Intent
import android.net.VpnService
import manager.ProfileManager
import model.ConnectionProfile
import vpn.ConnectionState

open class OVpnCoreService : VpnService() {
    private var engine: Thread? = null

    open fun loadProfile(): ConnectionProfile = ProfileManager.lastConnectedVpnIgnoreFixedServer

    /** The engine's own notification; subclasses may post their own instead. */
    open fun refreshNotification() {}

    open fun processMessage(msg: String) = VpnEvents.log(msg)

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        engine?.interrupt()
        VpnEvents.attach(this)
        if (intent?.action == PAUSE_VPN) {
            VpnEvents.updateState(this, ConnectionState.PAUSED, null)
            return START_NOT_STICKY
        }
        val profile = loadProfile()
        engine = Thread { run(profile) }.apply { isDaemon = true; start() }
        return START_STICKY
    }

    private fun run(profile: ConnectionProfile) {
        VpnEvents.updateState(this, ConnectionState.CONNECTING, profile.remote)
        val remote = profile.remote
        if (remote == null) {
            processMessage("no remote in profile")
            VpnEvents.updateState(this, ConnectionState.AUTH_FAILED, "no remote")
            return
        }
        processMessage("Connecting to $remote:${profile.port} [${profile.proto}]")
        refreshNotification()
        VpnEvents.updateState(this, ConnectionState.CONNECTED, remote)
        var rx = 0L
        var tx = 0L
        try {
            while (true) {
                Thread.sleep(1000)
                // keepalive packets each way
                rx += KEEPALIVE
                tx += KEEPALIVE
                VpnEvents.updateByteCount(this, rx, tx)
            }
        } catch (e: InterruptedException) {
        }
    }

    fun stopVpn(replaceConnection: Boolean): Boolean {
        engine?.interrupt()
        engine = null
        VpnEvents.updateState(this, ConnectionState.NOT_CONNECTED, null)
        if (!replaceConnection) stopSelf()
        return true
    }

    override fun onDestroy() {
        engine?.interrupt()
        super.onDestroy()
    }

    companion object {
        const val PAUSE_VPN = "de.blinkt.openvpn.PAUSE_VPN"
        private const val KEEPALIVE = 42L
    }
}
