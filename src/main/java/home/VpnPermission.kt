package home

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContract
import com.nortazo.booster.home.HomePageFragment

/** Shows the system's VPN consent screen ([intent] from VpnService.prepare); true when allowed. */
class VpnPermissionContract(private val intent: Intent) : ActivityResultContract<Int, Boolean>() {
    override fun createIntent(context: Context, input: Int): Intent = intent

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean = resultCode == Activity.RESULT_OK
}

/** Resumes the connect once the user allowed the VPN. */
class VpnPermissionCallback(private val fragment: HomePageFragment) : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
        if (result) fragment.onConnectClicked()
    }
}
