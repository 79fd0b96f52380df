/*
 * Registers a launcher for the sign-in activity and starts that activity by class name.
 */
package launcher

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment

/** Opens sign-in when the app is not ready to connect. */
object SetupLauncher {
    /**
     * This must run while the fragment is being created, as registerForActivityResult requires.
     * The empty callback drops the result.
     */
    fun register(fragment: Fragment): ActivityResultLauncher<Intent> =
        fragment.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {}

    fun launch(launcher: ActivityResultLauncher<Intent>, context: Context) =
        launcher.launch(Intent().setClassName(context, "com.nortazo.booster.login.LoginActivity"))
}
