package backend

import com.nortazo.vpn.VpnState

/** Flags the screens share with the rest of the app; bit 4 is set while the home page is shown. */
object UiState {
    @Volatile
    var flags = 0
}

/** True while a tunnel is up or coming up; an error ends the attempt. */
fun VpnState.isActive(): Boolean = this == VpnState.Connected || isEstablishingConnection && this !is VpnState.Error
