package listeners

import android.app.Activity
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import com.google.android.material.snackbar.Snackbar
import com.nortazo.booster.R
import com.nortazo.booster.login.LoginActivity
import com.nortazo.booster.utils.controller.DialogUtils
import net.openid.appauth.AuthorizationResponse

/** On TVs the whole policies row toggles the checkbox. */
class PoliciesContainerClickListener(private val activity: LoginActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        activity.viewBinding?.loginPolicies?.toggle()
    }
}

/**
 * The web sign-in's AppAuth result: its authorization code and PKCE verifier go to the server for
 * the provider the request was made for; anything else is a failed sign-in.
 */
class ThirdPartyLoginResultHandler(private val activity: LoginActivity, private val index: Int) :
    ActivityResultCallback<ActivityResult> {
    override fun onActivityResult(result: ActivityResult) {
        val response = result.data?.takeIf { result.resultCode == Activity.RESULT_OK }
            ?.let { AuthorizationResponse.fromIntent(it) }
        val provider = activity.providers.values.firstOrNull { it.clientId == response?.request?.clientId }
        val code = response?.authorizationCode
        if (provider != null && code != null) {
            activity.resolveLogin(provider, code, response.request.codeVerifier ?: "")
        } else {
            DialogUtils.setShown(activity.supportFragmentManager, false)
            activity.viewBinding?.let { Snackbar.make(it.root, R.string.loginOauthFailure, Snackbar.LENGTH_SHORT).show() }
        }
    }
}
