package connstate

import android.content.Context
import android.content.Intent
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.coroutineScope
import backend.isActive
import com.nortazo.booster.R
import com.nortazo.booster.databinding.FragmentHomeBinding
import com.nortazo.booster.sub.data.SubTier
import com.nortazo.booster.vpn.VpnConnManService
import com.nortazo.booster.vpn.VpnManager
import com.nortazo.vpn.VpnState
import home.HomeViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/** What the connection state manager needs from the home page. */
interface ConnStateCallbacks {
    fun getBinding(): FragmentHomeBinding
    fun getLifecycle(): Lifecycle
    fun getViewModel(): HomeViewModel
    fun getVpnManager(): VpnManager
    fun getContext(): Context
}

/**
 * Follows the tunnel's state while the home page's view lives, drives the connect button (progress
 * while connecting, ripple when connected, reset when off) and sends connect and disconnect
 * commands to [VpnConnManService].
 */
class ConnStateManager(private val activity: FragmentActivity, private val callbacks: ConnStateCallbacks) {
    private val current = MutableStateFlow<VpnState>(VpnState.Disabled)
    val state: StateFlow<VpnState> get() = current

    init {
        val lifecycle = callbacks.getLifecycle()
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onResume(owner: LifecycleOwner) {
                callbacks.getBinding().homeConnProgress.paused = false
            }

            override fun onPause(owner: LifecycleOwner) {
                callbacks.getBinding().homeConnProgress.paused = true
            }
        })
        lifecycle.coroutineScope.launch {
            callbacks.getVpnManager().backend.states().collect {
                current.value = it
                updateState(3)
            }
        }
    }

    /** Shows the current state: bit 1 on the connect button, bit 2 in the state text. */
    fun updateState(parts: Int) {
        val state = current.value
        val binding = callbacks.getBinding()
        if (parts and 1 != 0) binding.homeConnProgress.run {
            val connecting = state.isActive() && state != VpnState.Connected
            if (!connecting && state != VpnState.Connected) resetIndicator()
            showRipple = state == VpnState.Connected
            showProgress = connecting
        }
        if (parts and 2 != 0) binding.homeConnState.setText(
            when {
                state == VpnState.Connected -> R.string.homeConnStateConnected
                state is VpnState.Error || state is VpnState.ErrorMessage -> R.string.homeConnStateError
                state.isActive() -> R.string.homeConnStateConnecting
                else -> R.string.homeConnStateDisconnected
            }
        )
    }

    /** Connects at [tier]; a tap while the tunnel is up or coming up disconnects instead. */
    fun startTier(tier: SubTier) {
        val connect = !current.value.isActive()
        activity.startService(
            Intent(activity, VpnConnManService::class.java).setAction(
                "com.nortazo.booster.vpn.VpnConnManService." + if (connect) "ACTION_CONNECT" else "ACTION_DISCONNECT"
            )
        )
        if (connect) callbacks.getBinding().homeConnProgress.showProgress = true
    }

    /** Drops a connect the button shows as pending. */
    fun cancel() = updateState(1)

    /** The next state the tunnel reports. */
    suspend fun awaitState(): VpnState = current.drop(1).first()
}
