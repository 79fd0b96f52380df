package permission

import androidx.activity.result.ActivityResultCallback
import logging.AppLog

/** Logs the answer to a runtime permission request. */
class PermissionCallback : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) = AppLog.log("Permission", "granted=$result", null)
}
