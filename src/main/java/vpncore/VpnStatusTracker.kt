/*
 * Receives the OpenVPN engine's level and byte-count callbacks and copies them into static fields
 * of OpenVPNWrapperService and VpnBackend. Each level is also mapped to a VpnState and set on a
 * StateFlow that other code collects, so collectors see Connecting until the first callback
 * arrives.
 */
package vpncore

import com.nortazo.booster.vpn.VpnBackend
import com.nortazo.vpn.VpnState
import com.nortazo.vpn.openvpn.OpenVPNWrapperService
import core.VpnEvents
import errors.VpnErrorType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import vpn.ConnectionState

/** Follows the OpenVPN engine's states and byte counts. */
class VpnStatusTracker : VpnEvents.StateListener, VpnEvents.ByteCountListener {
    /**
     * Exposed read-only through states; StateFlow drops a value equal to the current one, so a
     * repeated level reaches collectors once.
     */
    private val state = MutableStateFlow<VpnState>(VpnState.Connecting)
    val states: StateFlow<VpnState> get() = state

    override fun updateState(state: ConnectionState, message: String?) {
        OpenVPNWrapperService.vpnStatus = state
        this.state.value = when (state) {
            ConnectionState.CONNECTING -> VpnState.Connecting
            ConnectionState.CONNECTED -> VpnState.Connected
            ConnectionState.PAUSED -> VpnState.WaitingForNetwork
            // Only AUTH_FAILED becomes an error; it carries the engine's message, which may be
            // null.
            ConnectionState.AUTH_FAILED -> VpnState.Error(VpnErrorType.ConnectFailed, message)
            ConnectionState.NOT_CONNECTED -> VpnState.Disabled
        }
    }

    override fun updateByteCount(rx: Long, tx: Long) {
        OpenVPNWrapperService.rxBytes = rx
        OpenVPNWrapperService.txBytes = tx
        VpnBackend.rxBytes = rx
        VpnBackend.txBytes = tx
    }
}
