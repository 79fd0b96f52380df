/*
 * Looks up the email sign-in form's views once, when the binding is built from an already inflated
 * root. The ids carry the loginPhone prefix, as in PhoneLoginBinding and UsernameSignInBinding,
 * but this form has no country-code button.
 */
package com.nortazo.booster.databinding

import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.nortazo.booster.R

/** Binding of layout activity_email_sign_in. */
class EmailSignInBinding(val root: View) {
    /**
     * Each property is initialised at construction, in declaration order, so later lookups cost
     * nothing.
     */
    val loginPhoneToolbar: Toolbar = root.findViewById(R.id.loginPhoneToolbar)
    val loginPhoneNumber: EditText = root.findViewById(R.id.loginPhoneNumber)
    val loginPhoneVerifyCode: EditText = root.findViewById(R.id.loginPhoneVerifyCode)
    val loginPhoneSendCode: Button = root.findViewById(R.id.loginPhoneSendCode)
    val loginPhoneSignIn: Button = root.findViewById(R.id.loginPhoneSignIn)
    val loginPhonePoliciesText: TextView = root.findViewById(R.id.loginPhonePoliciesText)
    val loginPhonePoliciesContainer: View = root.findViewById(R.id.loginPhonePoliciesContainer)
    /**
     * The policies toggle is a CompoundButton, so a CheckBox or a switch in the layout both fit.
     */
    val loginPhonePolicies: CompoundButton = root.findViewById(R.id.loginPhonePolicies)

    companion object {
        // bind does no inflation: the caller must pass the root of activity_email_sign_in.
        fun bind(view: View) = EmailSignInBinding(view)
    }
}
