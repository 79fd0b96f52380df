package service

import android.os.PowerManager

/** Holds the tunnel's wake lock, when there is one (none on API 23+). */
class WakelockHolder {
    var wakeLock: PowerManager.WakeLock? = null

    fun acquire() {
        wakeLock?.takeIf { !it.isHeld }?.acquire()
    }

    fun release() {
        wakeLock?.takeIf { it.isHeld }?.release()
    }
}
