/*
 * Extends the OpenVPN wrapper service so that a VpnStateNotifier tracks the active connection. The
 * notifier is started on each start command unless the action pauses the VPN, and it is stopped on
 * pause or destroy. A weak reference to the live instance is published in the companion object,
 * and the notifier's coroutines run in a scope that is cancelled when the service is destroyed.
 */
package com.nortazo.booster.vpn.openvpn

import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import com.nortazo.vpn.openvpn.OpenVPNWrapperService
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import scopes.newScopeJob
import vpncore.VpnStatusTracker
import vpnstate.VpnStateNotifier

class OpenVpnService : OpenVPNWrapperService() {

  private val scope = CoroutineScope(newScopeJob() + Dispatchers.Default)

  private val stateNotifier: VpnStateNotifier = VpnStateNotifier(VpnStatusTracker(), scope)

  override fun onCreate() {
    super.onCreate()
    instance = WeakReference(this)
    stateNotifier.notificationManager = NotificationManagerCompat.from(this)
  }

  override fun onDestroy() {
    instance = null
    stateNotifier.stop(vpnConnection)
    scope.cancel()
    super.onDestroy()
  }

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    instance = WeakReference(this)
    // process any action first
    val ret = super.onStartCommand(intent, flags, startId)
    // With no connection left after the action is handled, the notifier is left as it is.
    val profile = vpnConnection ?: return ret

    // if paused, stop; otherwise start/resume
    val paused = intent?.action == "de.blinkt.openvpn.PAUSE_VPN"
    if (paused) {
      stateNotifier.stop(profile)
    } else {
      stateNotifier.start(this, profile)
    }
    return ret
  }

  companion object {
    var instance: WeakReference<OpenVpnService>? = null
  }
}
