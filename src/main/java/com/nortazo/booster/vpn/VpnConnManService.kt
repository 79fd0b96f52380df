/*
 * Runs VPN connect and disconnect requests that arrive as start intents, doing the work in a
 * service-owned coroutine scope that is cancelled in onDestroy. A connect first posts an ongoing
 * Connecting notification, then resolves the account tier and connects through VpnConnManager.
 * Failures publish an error VpnState and replace that notification with a dismissible error one,
 * since both use the manager's notification id. Commands that arrive too close together are
 * dropped by a debounce on lastCommandMillis.
 */
package com.nortazo.booster.vpn

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.os.SystemClock
import androidx.annotation.StringRes
import androidx.core.app.NotificationManagerCompat
import com.nortazo.booster.R
import com.nortazo.booster.sub.data.SubTier
import com.nortazo.vpn.VpnState
import common.appContext
import errors.VpnErrorType
import java.util.concurrent.atomic.AtomicLong
import jobs.newServiceJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import logging.AppLog
import notification.VpnStateExpresser

class VpnConnManService : Service() {

  private val scope = CoroutineScope(newServiceJob() + Dispatchers.Default)

  private val connManager = VpnConnManager()
  private var job: Job? = null

  /**
   * Maps each ConnectResult to an optional error text; a finished attempt that ended unconnected
   * removes the Connecting notification instead of showing an error.
   */
  private suspend fun connectWithTier(tier: SubTier) {
    val result = connManager.connect(tier)
    val errorMsg = when (result) {
      is ConnectResult.Failed -> result.message

      is ConnectResult.Finished -> {
        if (result.connected == false) {
          val notificationManager = NotificationManagerCompat.from(this)
          notificationManager.cancel(connManager.vpnServiceConfig.notificationId)
        }
        null
      }

      ConnectResult.NoServers -> appContext.getString(R.string.homeConnErrorServersUnavailable)

      ConnectResult.ServersUnavailable -> appContext.getString(R.string.homeConnErrorServersUnavailable)
    }
    // A connect that failed ends the connecting state the tap started.
    if (result !is ConnectResult.Finished) VpnBackend.publish(VpnState.Error(VpnErrorType.ConnectFailed, errorMsg))
    if (errorMsg != null) {
      showErrorNotification(this, errorMsg)
    }
  }

  /** Works out the signed-in account's tier and connects with it. */
  private suspend fun connectInBackground(service: VpnConnManService, context: Context) {
    // Without a tier no connect is attempted and no error state is published; only the
    // not-signed-in notification is shown.
    val tier = AccountTier.tier()
      ?: return service.showErrorNotification(service, context.getString(R.string.homeConnNotSignedIn))
    connectWithTier(tier)
  }

  /**
   * Not ongoing, so the user can swipe the error away, unlike the ongoing state notification that
   * is posted under the same id.
   */
  fun showErrorNotification(service: VpnConnManService, msg: String) {
    val notificationManager = NotificationManagerCompat.from(service)
    val builder = VpnStateExpresser.getRecommendedBuilder(service)
    builder.setOngoing(false)
    builder.setContentTitle(msg)
    builder.setContentText(null)
    val notification = builder.build()
    notificationManager.notify(connManager.vpnServiceConfig.notificationId, notification)
  }

  fun showStateNotification(context: Context, @StringRes stateRes: Int) {
    val message = appContext.getString(stateRes)
    val notificationManager = NotificationManagerCompat.from(context)
    val builder = VpnStateExpresser.getRecommendedBuilder(context)
    builder.setContentTitle(message)
    builder.setOngoing(true)
    val notification = builder.build()
    notificationManager.notify(connManager.vpnServiceConfig.notificationId, notification)
  }

  override fun onCreate() {
    super.onCreate()
    connManager.initialize()
  }

  override fun onDestroy() {
    scope.cancel()
    super.onDestroy()
  }

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val now = SystemClock.uptimeMillis()
    val lastCmd = lastCommandMillis.get()
    val jobIsRunning = job?.isActive == true
    val debounceMs = 500
    val longDebounceMs = 10000

    // Drops commands within 500 ms of the last accepted one, and within 10 s while a connect job
    // is active: a tap 3 s after Connect is ignored if that job is still running, but accepted
    // once it has finished.
    if (now - lastCmd < debounceMs || (jobIsRunning && (now - lastCmd) < longDebounceMs)) {
      // Too soon, ignore this command
      return START_NOT_STICKY
    }
    AppLog.log("VpnConnManService", "Action=${intent?.action}", null)
    // Only accepted commands move the timestamp, so ignored taps don't extend the window.
    lastCommandMillis.set(SystemClock.uptimeMillis())
    when (intent?.action) {
      "com.nortazo.booster.vpn.VpnConnManService.ACTION_CONNECT" -> {
        showStateNotification(this, R.string.homeConnStateConnecting)
        job = scope.launch() {
          connectInBackground(this@VpnConnManService, this@VpnConnManService)
        }
      }

      "com.nortazo.booster.vpn.VpnConnManService.ACTION_DISCONNECT" -> {
        // The disconnect coroutine is not stored in job, so it never triggers the 10 s window.
        scope.launch {
          connManager.disconnect()
        }
      }
    }
    return START_NOT_STICKY
  }

  private val lastCommandMillis = AtomicLong(0L)

  companion object {
    const val NONE = 0
  }
}
