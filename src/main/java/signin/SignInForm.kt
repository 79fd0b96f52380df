package signin

import android.app.Activity
import android.graphics.Rect
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.updatePadding
import com.nortazo.booster.R

/**
 * Shows [state] on a sign-in form: the send-code button counts down and is off while a request
 * runs, the server's refusal shows once, and a sign-in returns RESULT_OK to the caller.
 */
fun Activity.renderSignInForm(state: SignInFormState, viewModel: SignInFormViewModel, sendCode: TextView?, signIn: View) {
    sendCode?.isEnabled = !state.busy && state.countdown == 0
    sendCode?.text = if (state.countdown > 0) getString(R.string.signInResendIn, state.countdown) else getString(R.string.signInSendCode)
    signIn.isEnabled = !state.busy
    state.error?.let {
        Toast.makeText(this, it, Toast.LENGTH_LONG).show()
        viewModel.errorShown()
    }
    if (state.signedIn) {
        setResult(Activity.RESULT_OK)
        finish()
    }
}

/** Pads a form's toolbar below the status bar and its content, beyond its own [bottom] padding, above the navigation bar. */
open class FormInsets(private val toolbar: View, private val content: View, private val bottom: Lazy<Int>) : (Rect) -> Unit {
    override fun invoke(insets: Rect) {
        toolbar.updatePadding(top = insets.top)
        content.updatePadding(bottom = bottom.value + insets.bottom)
    }
}

/** Hands a field's text to the form as it is typed. */
open class FormTextWatcher(private val onText: (String) -> Unit) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
    override fun afterTextChanged(s: Editable?) = onText(s?.toString().orEmpty())
}

/** When a field loses focus, the spaces around what was typed or pasted go (a password stays as typed). */
open class FormFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        val field = v as EditText
        if (field.inputType and InputType.TYPE_MASK_VARIATION == InputType.TYPE_TEXT_VARIATION_PASSWORD) return
        val trimmed = field.text.trim()
        if (!hasFocus && trimmed.length != field.text.length) field.setText(trimmed)
    }
}

/** The policies row of a TV form: a press toggles its box. */
open class PoliciesRowToggle : View.OnClickListener {
    override fun onClick(v: View) = v.findViewById<CompoundButton>(R.id.loginPhonePolicies).toggle()
}

/** The policies box of a form: its state goes to the view model. */
class CheckedListener(private val viewModel: SignInFormViewModel) : CompoundButton.OnCheckedChangeListener {
    constructor(activity: com.nortazo.booster.login.EmailSignInActivity) : this(activity.viewModel)
    constructor(activity: com.nortazo.booster.login.UsernameSignInActivity, variant: Int) : this(activity.viewModel)

    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        viewModel.policiesAccepted = isChecked
    }
}

/** The code (or password) field of a form. */
class VerifyCodeWatcher(viewModel: SignInFormViewModel) : FormTextWatcher({ viewModel.secret = it }) {
    constructor(activity: com.nortazo.booster.login.EmailSignInActivity) : this(activity.viewModel)
    constructor(activity: com.nortazo.booster.login.UsernameSignInActivity) : this(activity.viewModel)
}
