package callbacks

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.nortazo.booster.login.LoginActivity
import com.nortazo.booster.login.UsernameSignInActivity

/** A sign-in on a screen opened from the username form ends the form too. */
class ResultCallback(variant: Int, private val activity: UsernameSignInActivity) : ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }
}

/** "Other ways to sign in": the third-party chooser. */
class ClickCallback(
    private val activity: UsernameSignInActivity,
    variant: Int,
    private val context: Context,
) : View.OnClickListener {
    override fun onClick(v: View) = activity.resultLauncher.launch(Intent(context, LoginActivity::class.java))
}
