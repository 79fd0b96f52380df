package contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import com.nortazo.booster.login.CallingCodesActivity
import signin.CallingCode

/** Opens the calling-code list; its result is the chosen code, or null when the user went back. */
class ResultContract : ActivityResultContract<Unit?, CallingCode?>() {
    override fun createIntent(context: Context, input: Unit?) = Intent(context, CallingCodesActivity::class.java)

    override fun parseResult(resultCode: Int, intent: Intent?): CallingCode? =
        if (resultCode == Activity.RESULT_OK) intent?.getParcelableExtra(EXTRA_CALLING_CODE) else null

    companion object {
        const val EXTRA_CALLING_CODE = "callingCode"
    }
}
