package vpnstate

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.nortazo.booster.vpn.VpnBackend
import com.nortazo.booster.vpn.VpnServiceConfig
import com.nortazo.vpn.VpnState
import core.VpnEvents
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import notification.VpnStateExpresser
import vpn.VpnConnection
import vpncore.VpnStatusTracker

/** Hands the OpenVPN engine's states to the backend and shows them on the services' notification. */
class VpnStateNotifier(private val tracker: VpnStatusTracker, private val scope: CoroutineScope) {
    lateinit var notificationManager: NotificationManagerCompat
    private var job: Job? = null

    fun start(context: Context, profile: VpnConnection) {
        VpnEvents.addStateListener(tracker)
        VpnEvents.addByteCountListener(tracker)
        job?.cancel()
        job = scope.launch {
            tracker.states.collect { state ->
                VpnBackend.publish(state)
                VpnStateExpresser.show(context, notificationManager, state, profile.serverName)
            }
        }
    }

    /** Stops following the engine; the state of [profile], when there is one, ends Disabled. */
    fun stop(profile: VpnConnection?) {
        VpnEvents.removeStateListener(tracker)
        VpnEvents.removeByteCountListener(tracker)
        job?.cancel()
        if (profile == null) return
        notificationManager.cancel(VpnServiceConfig.notificationId)
        VpnBackend.publish(VpnState.Disabled)
    }
}
