/*
 * Fits the shared sign-in form pieces to the username screen, using its binding and view model;
 * the phone link opens the phone form for a result.
 */
package signin

import android.content.Context
import android.content.Intent
import android.view.View
import com.nortazo.booster.databinding.UsernameSignInBinding
import com.nortazo.booster.login.PhoneLoginActivity
import com.nortazo.booster.login.UsernameSignInActivity
import kotlinx.coroutines.flow.FlowCollector

/** The form's own bottom padding, read once. */
class BindingAction(private val binding: UsernameSignInBinding) : () -> Int {
    /**
     * ContentHandler receives this through a Lazy, so it is read once; each inset pass then sets
     * this base plus the current inset instead of stacking on the last value.
     */
    override fun invoke() = binding.root.paddingBottom
}

class ContentHandler(binding: UsernameSignInBinding, activity: UsernameSignInActivity, bottom: Lazy<Int>) :
    FormInsets(binding.loginPhoneToolbar, binding.root, bottom)

/** "Sign in with phone": the phone form, whose sign-in ends this one too. */
class ViewClickListener(
    private val activity: UsernameSignInActivity,
    variant: Int,
    private val context: Context,
) : View.OnClickListener {
    /**
     * Launching through the activity's launcher sends the phone form's result back to this screen.
     */
    override fun onClick(v: View) = activity.resultLauncher.launch(Intent(context, PhoneLoginActivity::class.java))
}

class UsernameWatcher(activity: UsernameSignInActivity) : FormTextWatcher({ activity.viewModel.identifier = it })

class FocusListener(activity: UsernameSignInActivity, variant: Int) : FormFocusListener()

class VerifyCodeFocusListener(activity: UsernameSignInActivity) : FormFocusListener()

class ContainerClickListener(variant: Int, activity: UsernameSignInActivity) : PoliciesRowToggle()

class StateCollector(private val activity: UsernameSignInActivity) : FlowCollector<SignInFormState> {
    override suspend fun emit(value: SignInFormState) {
        val binding = activity.binding ?: return
        // Null goes in for the send-code view because this form has no code to request, so
        // renderSignInForm leaves that button alone.
        activity.renderSignInForm(value, activity.viewModel, null, binding.loginPhoneSignIn)
    }
}
