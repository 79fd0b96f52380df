// Stand-in for WireGuard's native tunnel layer (wg-go, which needs a tunnel device): it keeps each
// tunnel's userspace settings and reports its counters in that same format. No packets are carried;
// the counters grow by one keepalive each way per second.
package wgnative

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

object WgNative {
    private class Tunnel(val settings: String, val started: Long)

    private val tunnels = ConcurrentHashMap<Int, Tunnel>()
    private val handles = AtomicInteger()

    /** Brings a tunnel up; its handle, or -1 when the settings name no peer. */
    fun turnOn(settings: String): Int {
        if (!settings.contains("public_key=")) return -1
        val handle = handles.incrementAndGet()
        tunnels[handle] = Tunnel(settings, System.currentTimeMillis())
        return handle
    }

    fun turnOff(handle: Int) {
        tunnels.remove(handle)
    }

    /** The tunnel's settings and counters; null when it is down. */
    fun getConfig(handle: Int): String? {
        val tunnel = tunnels[handle] ?: return null
        val bytes = (System.currentTimeMillis() - tunnel.started) / 1000 * 32
        return tunnel.settings + "rx_bytes=$bytes\ntx_bytes=$bytes\n"
    }
}
