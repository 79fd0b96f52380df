/*
 * Wraps the platform's multiple-permission request so that a caller asks for a single permission
 * and gets back a Boolean.
 */
package contract

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions

/** Asks the user for one runtime permission; true when granted. */
class PermissionContract : ActivityResultContract<String, Boolean>() {
    /**
     * The permission goes in as a one-element array under the standard extras, so the system
     * handles it like any multiple request.
     */
    override fun createIntent(context: Context, input: String): Intent =
        Intent(RequestMultiplePermissions.ACTION_REQUEST_PERMISSIONS)
            .putExtra(RequestMultiplePermissions.EXTRA_PERMISSIONS, arrayOf(input))

    /**
     * Only the first grant result counts, and a missing intent or empty results yield false.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): Boolean =
        intent?.getIntArrayExtra(RequestMultiplePermissions.EXTRA_PERMISSION_GRANT_RESULTS)
            ?.firstOrNull() == PackageManager.PERMISSION_GRANTED
}
