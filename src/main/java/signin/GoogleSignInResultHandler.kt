/*
 * Takes the Google sign-in result, pulls the server auth code from the returned intent, and passes
 * it with the Google provider to resolveLogin. When either the code or the provider is missing, it
 * calls DialogUtils.setShown with false and shows a failure snackbar instead.
 */
package signin

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.common.api.ApiException
import com.google.android.material.snackbar.Snackbar
import com.nortazo.booster.R
import com.nortazo.booster.data.authentication.LoginProviderType
import com.nortazo.booster.login.LoginActivity
import com.nortazo.booster.utils.controller.DialogUtils

/** Play services' Google sign-in result: its server auth code goes to the server (Google uses no PKCE). */
class GoogleSignInResultHandler(private val activity: LoginActivity, private val index: Int) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        // getResult throws ApiException when the sign-in failed, and mapping that to null sends it
        // down the same failure branch as a missing auth code.
        val code = try {
            GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)?.serverAuthCode
        } catch (e: ApiException) {
            null
        }
        val provider = activity.providers[LoginProviderType.Google]
        if (provider != null && code != null) {
            activity.resolveLogin(provider, code, "")
        } else {
            DialogUtils.setShown(activity.supportFragmentManager, false)
            activity.viewBinding?.let { Snackbar.make(it.root, R.string.loginOauthFailure, Snackbar.LENGTH_SHORT).show() }
        }
    }
}
