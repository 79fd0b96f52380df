// Stand-in for the OpenVPN engine's status hub (outside code that can't be had): listeners for
// log lines, states and byte counts, fed by the engine stand-in in OVpnCoreService.
package core

import java.util.concurrent.CopyOnWriteArraySet
import vpn.ConnectionState

object VpnEvents {
    fun interface LogListener {
        fun newLog(message: String)
    }

    fun interface StateListener {
        fun updateState(state: ConnectionState, message: String?)
    }

    fun interface ByteCountListener {
        fun updateByteCount(rx: Long, tx: Long)
    }

    private val logListeners = CopyOnWriteArraySet<LogListener>()
    private val stateListeners = CopyOnWriteArraySet<StateListener>()
    private val byteCountListeners = CopyOnWriteArraySet<ByteCountListener>()

    @Volatile
    private var attached: OVpnCoreService? = null

    @Volatile
    private var last: Pair<ConnectionState, String?> = ConnectionState.NOT_CONNECTED to null

    fun addLogListener(l: LogListener) = logListeners.add(l)
    fun removeLogListener(l: LogListener) = logListeners.remove(l)

    /** A new listener hears the last state at once. */
    fun addStateListener(l: StateListener) {
        stateListeners.add(l)
        l.updateState(last.first, last.second)
    }

    fun removeStateListener(l: StateListener) = stateListeners.remove(l)
    fun addByteCountListener(l: ByteCountListener) = byteCountListeners.add(l)
    fun removeByteCountListener(l: ByteCountListener) = byteCountListeners.remove(l)

    /** Reports from [service] are dropped from now on. */
    fun detachService(service: OVpnCoreService) {
        if (attached === service) attached = null
    }

    internal fun attach(service: OVpnCoreService) {
        attached = service
    }

    fun log(message: String) = logListeners.forEach { it.newLog(message) }

    internal fun updateState(from: OVpnCoreService, state: ConnectionState, message: String?) {
        if (from !== attached) return
        last = state to message
        stateListeners.forEach { it.updateState(state, message) }
    }

    internal fun updateByteCount(from: OVpnCoreService, rx: Long, tx: Long) {
        if (from === attached) byteCountListeners.forEach { it.updateByteCount(rx, tx) }
    }
}
