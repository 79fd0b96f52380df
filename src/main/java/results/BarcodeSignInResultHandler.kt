package results

import android.app.Activity
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.nortazo.booster.MainActivity

/**
 * Barcode sign-in has saved the account itself: on success go on to the main screen. Either way
 * the chooser, which shows nothing on this path, closes.
 */
class BarcodeSignInResultHandler(private val activity: Activity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            activity.startActivity(Intent(activity, MainActivity::class.java))
            activity.setResult(Activity.RESULT_OK)
        }
        activity.finish()
    }
}
