package phonelogin

import android.content.Context
import android.telephony.TelephonyManager
import android.view.View
import android.widget.CompoundButton
import androidx.core.content.getSystemService
import com.nortazo.booster.databinding.PhoneLoginBinding
import com.nortazo.booster.login.PhoneLoginActivity
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext
import signin.CallingCode
import signin.CheckedListener
import signin.FormFocusListener
import signin.FormInsets
import signin.FormTextWatcher
import signin.PoliciesRowToggle
import signin.SignInFormState
import signin.renderSignInForm

// The click listeners act for the view each is set on: the calling-code button, send code, sign in.

/** The calling-code button: opens the list of codes. */
class SendCodeClickListener(
    private val activity: PhoneLoginActivity,
    variant: Int,
    context: Context,
) : View.OnClickListener {
    override fun onClick(v: View) = activity.resultLauncher.launch(null)
}

/** Send code: once the policies are accepted, the server sends a code to the number. */
class SignInClickListener(private val activity: PhoneLoginActivity, private val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.viewModel.checkPolicies(context)) activity.viewModel.sendCode()
    }
}

/** Sign in: once the policies are accepted, signs in with the number and the code. */
class PoliciesClickListener(private val activity: PhoneLoginActivity, private val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.viewModel.checkPolicies(context)) activity.viewModel.signIn(context)
    }
}

class BackClickListener(variant: Int, activity: PhoneLoginActivity) : PoliciesRowToggle()

class PhoneTextWatcher(activity: PhoneLoginActivity) : FormTextWatcher({ activity.viewModel.identifier = it })

class VerifyTextWatcher(activity: PhoneLoginActivity) : FormTextWatcher({ activity.viewModel.secret = it })

class PhoneFocusListener(activity: PhoneLoginActivity) : FormFocusListener()

class VerifyFocusListener(activity: PhoneLoginActivity) : FormFocusListener()

class PoliciesCheckedListener(activity: PhoneLoginActivity) : CompoundButton.OnCheckedChangeListener by CheckedListener(activity.viewModel)

/** The form's own bottom padding, read once. */
class PhoneLoginViews(private val binding: PhoneLoginBinding) : () -> Int {
    override fun invoke() = binding.root.paddingBottom
}

class ViewStateObserver(binding: PhoneLoginBinding, activity: PhoneLoginActivity, views: Lazy<Int>) :
    FormInsets(binding.loginPhoneToolbar, binding.root, views)

class VerificationStateCollector(private val activity: PhoneLoginActivity) : FlowCollector<SignInFormState> {
    override suspend fun emit(value: SignInFormState) {
        val binding = activity.binding ?: return
        activity.renderSignInForm(value, activity.viewModel, binding.loginPhoneSendCode, binding.loginPhoneSignIn)
    }
}

/**
 * Off the main thread: when no code is chosen yet, takes the one of the SIM's country (else the
 * locale's); then shows each chosen code on its button.
 */
class PhoneLoginCollector(private val activity: PhoneLoginActivity, private val context: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val callingCode = activity.viewModel.callingCode
        if (callingCode.value == null) {
            val region = context.getSystemService<TelephonyManager>()?.simCountryIso.orEmpty().uppercase()
                .ifEmpty { Locale.getDefault().country }
            callingCode.compareAndSet(null, CallingCode.load(context).firstOrNull { it.region == region })
        }
        callingCode.collect { code ->
            withContext(Dispatchers.Main) { activity.binding?.loginPhoneCountryCode?.text = code?.label }
        }
    }
}
