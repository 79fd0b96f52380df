/*
 * Runs third-party sign-in for SignInV2Activity: a tapped provider opens ThirdPartyLoginActivity,
 * whose AuthorizationResponse is matched to a loaded provider by client id, and its code and
 * verifier are exchanged with the server through LoginActivity.signInWithServer.
 * ThirdApiSignInViewModel keeps the provider list and the latest error, so both survive activity
 * recreation. The remaining classes adapt SignInV2Binding for insets, policy links and error
 * dialogs. ThirdApiSignIn must be built before the activity starts, because it registers an
 * activity-result launcher as it is constructed.
 */
package com.nortazo.booster.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.nortazo.booster.MainActivity
import com.nortazo.booster.R
import com.nortazo.booster.data.authentication.LoginProvider
import com.nortazo.booster.data.authentication.LoginProviderType
import com.nortazo.booster.databinding.SignInV2Binding
import com.nortazo.booster.utils.controller.DialogUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import net.openid.appauth.AuthorizationResponse
import network.AuthRepository
import provider.ProviderMapper
import signin.FormInsets

/** What the sign-in helpers of SignInV2Activity work on. */
interface SignInHost {
    val binding: SignInV2Binding
    val activity: ComponentActivity
}

/**
 * Alias kept in this package for the barcode result handler type.
 */
typealias SignInResultCallback = results.BarcodeSignInResultHandler

/** The form's own bottom padding, before the navigation bar's is added. */
class PhoneFormState(private val binding: SignInV2Binding) : () -> Int {
    /**
     * Reads the padding on each call, so it reflects the root's padding when the insets are
     * applied, not when this object was made.
     */
    override fun invoke() = binding.root.paddingBottom
}

/** Pads the toolbar below the status bar and the form above the navigation bar. */
class PhoneFormBinder(binding: SignInV2Binding, bottomPadding: Lazy<Int>) :
    FormInsets(binding.loginPhoneToolbar, binding.root, bottomPadding)

/** The terms row under the last account and the providers: its text links the terms and privacy pages. */
class LastAccountBinder(host: SignInHost) {
    init {
        // The links are applied once, when the binder is constructed.
        LoginActivity.applyPolicyLinks(host.binding.loginPhonePoliciesText, R.string.loginPolicies)
    }
}

/** A sign-in outcome the screen shows: an error, or a phone the server asks to verify. */
class ThirdApiSignInResult(val error: String? = null, val checkPhone: String? = null)

/**
 * Holds the provider list and the latest sign-in outcome; a failure replaces any earlier outcome,
 * and clear resets it to no error.
 */
class ThirdApiSignInViewModel : ViewModel() {
    /**
     * A plain var, not a flow: start reads it at tap time, so a tap before loading ends finds no
     * provider and gets the not-supported toast.
     */
    var providers: List<LoginProvider> = emptyList()
    private val results = MutableStateFlow(ThirdApiSignInResult())
    val flow: StateFlow<ThirdApiSignInResult> get() = results

    /**
     * If fetching fails, providers stays empty and the error message, or "" when the error has
     * none, becomes the current result.
     */
    fun loadProviders() = viewModelScope.launch {
        AuthRepository.fetchProviders().fold({ providers = ProviderMapper.toList(it) }, { fail(it.message ?: "") })
    }

    fun fail(error: String) {
        // checkPhone is left null, so an error result never also asks for phone verification.
        results.value = ThirdApiSignInResult(error = error)
    }

    fun clear() {
        // A fresh result has neither error nor checkPhone, which means nothing to show.
        results.value = ThirdApiSignInResult()
    }
}

/** Third-party sign-in of SignInV2Activity: each provider signs in through the web flow. */
class ThirdApiSignIn(host: SignInHost) : SignInHost by host {
    /**
     * Scoped to the activity, so a recreated activity gets the same providers and last result.
     */
    val viewModel = ViewModelProvider(host.activity)[ThirdApiSignInViewModel::class.java]
    /**
     * The cast requires the host activity to be a FragmentActivity; the loading dialog is shown
     * through its manager.
     */
    private val fragmentManager get() = (activity as FragmentActivity).supportFragmentManager

    /**
     * Registration happens here, in the constructor, because the activity must register result
     * launchers before it reaches STARTED.
     */
    private val webLauncher = host.activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A response is read only from a RESULT_OK result that carries data; in any other case it
        // stays null.
        val response = it.data?.takeIf { _ -> it.resultCode == Activity.RESULT_OK }?.let(AuthorizationResponse::fromIntent)
        // The provider is the one whose clientId matches the request that produced the response.
        val provider = viewModel.providers.firstOrNull { p -> p.clientId == response?.request?.clientId }
        val code = response?.authorizationCode
        // When the response is null the code is null too, so failed() runs whichever provider
        // matched. A missing PKCE verifier is sent as an empty string.
        if (provider != null && code != null) signIn(provider, code, response.request.codeVerifier ?: "") else failed()
    }

    init {
        // Loads only when the list is empty, so a recreated activity reuses providers that were
        // already fetched.
        if (viewModel.providers.isEmpty()) viewModel.loadProviders()
        host.activity.lifecycle.addObserver(ThirdApiSignInObserver(this))
    }

    /**
     * The last-account row always starts the Google flow; v is unused in every handler.
     */
    fun onClickLastAccount(v: View) = start(LoginProviderType.Google)
    fun onClickGoogle(v: View) = start(LoginProviderType.Google)
    fun onClickMicrosoft(v: View) = start(LoginProviderType.Microsoft)
    fun onClickFacebook(v: View) = start(LoginProviderType.Facebook)

    /**
     * Checks in order that the provider is loaded and then that the policies box is ticked; only
     * when both pass does it show the loading dialog and launch.
     */
    private fun start(type: LoginProviderType) {
        val provider = viewModel.providers.firstOrNull { it.type == type }
            ?: return Toast.makeText(activity, R.string.login_mode_is_not_support, Toast.LENGTH_SHORT).show()
        if (!binding.loginPhonePolicies.isChecked) {
            return Toast.makeText(activity, R.string.loginPoliciesNotice, Toast.LENGTH_SHORT).show()
        }
        // The dialog goes up before launching, and both outcomes of the result (signIn or failed)
        // take it down again.
        DialogUtils.setShown(fragmentManager, true)
        // The provider travels as the authLoginProvider extra, and AUTH_INTERNAL true is set
        // alongside it.
        webLauncher.launch(
            Intent(activity, ThirdPartyLoginActivity::class.java)
                .putExtra("authLoginProvider", provider)
                .putExtra(ThirdPartyLoginActivity.AUTH_INTERNAL, true),
        )
    }

    /**
     * Runs in the activity's lifecycleScope, so destroying the activity cancels the server
     * exchange.
     */
    private fun signIn(provider: LoginProvider, code: String, verifier: String) = activity.lifecycleScope.launch {
        // A null answer from signInWithServer counts as failure.
        val signedIn = LoginActivity.signInWithServer(activity, provider, code, verifier) != null
        if (!signedIn) return@launch failed()
        DialogUtils.setShown(fragmentManager, false)
        // MainActivity is opened before RESULT_OK is set and this activity finishes, so a caller
        // waiting for this screen sees success.
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }

    private fun failed() {
        DialogUtils.setShown(fragmentManager, false)
        // Every failure shows the same loginOauthFailure text, whatever the cause.
        viewModel.fail(activity.getString(R.string.loginOauthFailure))
    }
}

/** An error message in a dialog. */
class DialogBuilder(private val message: String) {
    fun show(activity: ComponentActivity) {
        // The null listener means the confirm button only dismisses the dialog.
        AlertDialog.Builder(activity).setMessage(message).setPositiveButton(R.string.confirm, null).show()
    }
}
