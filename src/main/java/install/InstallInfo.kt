package install

import android.content.Context
import android.content.pm.PackageManager
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

object InstallInfo {
    /** How long ago the app was first installed, or null when the package can't be read. */
    fun timeSinceInstall(context: Context): Duration? = try {
        val installed = context.packageManager.getPackageInfo(context.packageName, 0).firstInstallTime
        (System.currentTimeMillis() - installed).milliseconds
    } catch (e: PackageManager.NameNotFoundException) {
        null
    }
}
