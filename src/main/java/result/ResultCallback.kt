package result

import androidx.activity.result.ActivityResultCallback
import com.nortazo.booster.login.PhoneLoginActivity
import signin.CallingCode

/** The calling code chosen in the list becomes the phone form's. */
class ResultCallback(private val activity: PhoneLoginActivity) : ActivityResultCallback<CallingCode?> {
    override fun onActivityResult(result: CallingCode?) {
        result?.let { activity.viewModel.callingCode.value = it }
    }
}
