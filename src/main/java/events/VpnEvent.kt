package events

import com.nortazo.vpn.VpnState

/** What the VPN backend reports on [service.VpnEventBus]. */
sealed class VpnEvent {
    class StateChange(val state: VpnState) : VpnEvent()
}
