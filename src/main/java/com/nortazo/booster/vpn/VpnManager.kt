package com.nortazo.booster.vpn

import android.content.Intent
import android.net.VpnService
import com.nortazo.booster.sub.data.SubTier
import com.nortazo.vpn.VpnState
import common.appContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import vpn.VpnConnection

/** What a tap on connect may do now. */
sealed class ConnectCheck {
    /** Not signed in (or the account is not read yet): sign in first. */
    object NotReady : ConnectCheck()

    /** The account may not connect. */
    object Restricted : ConnectCheck()

    /** The system's VPN consent is missing; [intent] asks for it. */
    class NeedPermission(val intent: Intent) : ConnectCheck()

    /** Ready to connect at [tier]. */
    class Subscribe(val tier: SubTier) : ConnectCheck()
}

/** The tunnel's state, the connection in use and its counters, whichever protocol runs. */
object VpnBackend {
    private val state = MutableStateFlow<VpnState>(VpnState.Disabled)

    @Volatile
    var connection: VpnConnection? = null

    @Volatile
    var rxBytes = 0L

    @Volatile
    var txBytes = 0L

    fun states(): StateFlow<VpnState> = state

    fun publish(value: VpnState) {
        state.value = value
    }
}

/** The UI side of the VPN: checks before a connect, and the backend's states. */
class VpnManager {
    val backend = VpnBackend

    /** Reads the signed-in account, which [currentState] decides from. */
    fun init() {
        AccountTier.refresh()
    }

    fun currentState(): ConnectCheck {
        val profile = AccountTier.profile() ?: return ConnectCheck.NotReady
        if (profile.restricted) return ConnectCheck.Restricted
        VpnService.prepare(appContext)?.let { return ConnectCheck.NeedPermission(it) }
        return ConnectCheck.Subscribe(profile.vpn.tier)
    }

    suspend fun awaitConnected() {
        backend.states().first { it == VpnState.Connected }
    }
}
