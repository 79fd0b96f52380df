/*
 * Inflates the chooser layout without a parent and looks up each view once, as the property
 * initializers run in order during construction. Provider options, the phone option, the
 * last-account row and the progress indicator are held as plain Views. Only the last account's
 * photo and name, the policies checkbox and its text have specific types. The root must be a
 * LinearLayout or the cast in inflate throws.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.nortazo.booster.R

/** Binding of layout activity_login, the third-party sign-in chooser. */
class ActivityLoginBinding(val root: LinearLayout) {
    val loginToolbar: Toolbar = root.findViewById(R.id.loginToolbar)
    val loginProgress: View = root.findViewById(R.id.loginProgress)
    val loginPrimaryOptions: View = root.findViewById(R.id.loginPrimaryOptions)
    val loginOptionGoogle: View = root.findViewById(R.id.loginOptionGoogle)
    val loginOptionTwitter: View = root.findViewById(R.id.loginOptionTwitter)
    val loginOptionMicrosoft: View = root.findViewById(R.id.loginOptionMicrosoft)
    val loginOptionFacebook: View = root.findViewById(R.id.loginOptionFacebook)
    val loginPhone: View = root.findViewById(R.id.loginPhone)
    val loginLastAccount: View = root.findViewById(R.id.loginLastAccount)
    val loginLastPhoto: ImageView = root.findViewById(R.id.loginLastPhoto)
    val loginLastName: TextView = root.findViewById(R.id.loginLastName)
    val loginLastSignIn: View = root.findViewById(R.id.loginLastSignIn)
    val loginPoliciesContainer: View = root.findViewById(R.id.loginPoliciesContainer)
    val loginPolicies: CheckBox = root.findViewById(R.id.loginPolicies)
    val loginPoliciesText: TextView = root.findViewById(R.id.loginPoliciesText)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null, false) as LinearLayout)
    }
}
