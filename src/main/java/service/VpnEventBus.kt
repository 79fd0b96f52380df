package service

import com.nortazo.booster.vpn.VpnBackend
import events.VpnEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/** The backend's one event stream, whichever instance is asked. */
class VpnEventBus {
    val events: Flow<VpnEvent> get() = VpnBackend.states().map { VpnEvent.StateChange(it) }
}
