/*
 * Registers the one low-importance channel used for VPN state notifications, and can delete every
 * channel the app has. Both return early below Android 8 or when no NotificationManager is
 * available.
 */
package platform

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.core.content.getSystemService
import com.nortazo.booster.R
import compat.Sdk

/** The app's notification channels (Android 8 and later). */
object NotificationChannels {
    const val VPN_STATE = "vpnState"

    fun resetChannels(context: Context) {
        if (!Sdk.atLeast(Build.VERSION_CODES.O)) return
        val manager = context.getSystemService<NotificationManager>() ?: return
        // This deletes VPN_STATE too, so createChannels must run again before anything is posted
        // on it.
        manager.notificationChannels.forEach { manager.deleteNotificationChannel(it.id) }
    }

    fun createChannels(context: Context) {
        if (!Sdk.atLeast(Build.VERSION_CODES.O)) return
        val manager = context.getSystemService<NotificationManager>() ?: return
        manager.createNotificationChannel(
            NotificationChannel(VPN_STATE, context.getString(R.string.channelVpnState), NotificationManager.IMPORTANCE_LOW),
        )
    }
}
