package signin

import android.content.Context
import android.view.View
import com.nortazo.booster.databinding.EmailSignInBinding
import com.nortazo.booster.login.EmailSignInActivity
import kotlinx.coroutines.flow.FlowCollector

/** The form's own bottom padding, read once. */
class PhoneSetup(private val binding: EmailSignInBinding) : () -> Int {
    override fun invoke() = binding.root.paddingBottom
}

class PhoneStateObserver(binding: EmailSignInBinding, activity: EmailSignInActivity, bottom: Lazy<Int>) :
    FormInsets(binding.loginPhoneToolbar, binding.root, bottom)

class PhoneNumberWatcher(activity: EmailSignInActivity) : FormTextWatcher({ activity.viewModel.identifier = it })

class PhoneFocusListener(variant: Int, activity: EmailSignInActivity) : FormFocusListener()

class VerifyFocusListener(variant: Int, activity: EmailSignInActivity) : FormFocusListener()

/** Send code: once the policies are accepted, the server mails a code to the address. */
class PhoneClickListener(
    private val activity: EmailSignInActivity,
    variant: Int,
    private val context: Context,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.viewModel.checkPolicies(context)) activity.viewModel.sendCode()
    }
}

/** Sign in: once the policies are accepted, signs in with the address and the code. */
class PhoneSignInListener(private val activity: EmailSignInActivity, private val context: Context) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.viewModel.checkPolicies(context)) activity.viewModel.signIn(context)
    }
}

class CodeStateObserver(private val activity: EmailSignInActivity) : FlowCollector<SignInFormState> {
    override suspend fun emit(value: SignInFormState) {
        val binding = activity.binding ?: return
        activity.renderSignInForm(value, activity.viewModel, binding.loginPhoneSendCode, binding.loginPhoneSignIn)
    }
}
