/*
 * Posts the VPN services' notification. getRecommendedBuilder makes sure the low-importance
 * channel exists and returns a builder that opens MainActivity. show adds a title and the server
 * name for each VpnState, or cancels the notification. Both use VpnServiceConfig.notificationId,
 * so each call replaces the previous notification.
 */
package notification

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.nortazo.booster.MainActivity
import com.nortazo.booster.R
import com.nortazo.booster.vpn.VpnServiceConfig
import com.nortazo.vpn.VpnState
import compat.Sdk

/** The VPN services' notification: its channel, icon and the page it opens. */
object VpnStateExpresser {
    private const val CHANNEL = "vpn_state"

    fun getRecommendedBuilder(context: Context): NotificationCompat.Builder {
        // Channels exist only from Android O. Creating one again with the same id adds no second
        // channel, so this can run on every call.
        if (Sdk.atLeast(Build.VERSION_CODES.O)) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL, context.getString(R.string.vpnNotificationChannel), NotificationManager.IMPORTANCE_LOW)
            )
        }
        // Marked immutable, with request code 0; it opens MainActivity when tapped.
        val open = PendingIntent.getActivity(
            context, 0, Intent(context, MainActivity::class.java), PendingIntent.FLAG_IMMUTABLE
        )
        // setOnlyAlertOnce keeps repeated state updates under the same id from alerting again.
        return NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentIntent(open)
            .setOnlyAlertOnce(true)
    }

    /** Shows [state] of the connection to [server]; Disabled removes the notification. */
    @SuppressLint("MissingPermission")
    fun show(context: Context, manager: NotificationManagerCompat, state: VpnState, server: String) {
        if (state == VpnState.Disabled) return manager.cancel(VpnServiceConfig.notificationId)
        val title = when {
            state == VpnState.Connected -> context.getString(R.string.homeConnStateConnected)
            // Error states that still count as establishing show their own text instead of the
            // connecting title.
            state.isEstablishingConnection && state !is VpnState.Error -> context.getString(R.string.homeConnStateConnecting)
            else -> state.toString()
        }
        val builder = getRecommendedBuilder(context).setContentTitle(title).setContentText(server)
        // Only Connected is ongoing, so the user can swipe away the notification in any other
        // state.
        manager.notify(VpnServiceConfig.notificationId, builder.setOngoing(state == VpnState.Connected).build())
    }
}
