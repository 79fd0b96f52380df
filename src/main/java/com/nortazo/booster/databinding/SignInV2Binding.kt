/*
 * Finds the views of the provider sign-in screen: a last-account row, Google, Microsoft and
 * Facebook options, and the policies checkbox and text. ThirdApiSignIn and its helpers reach them
 * through SignInHost.binding.
 */
package com.nortazo.booster.databinding

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.nortazo.booster.R

/** Binding of layout activity_sign_in_v2, the second version of the sign-in chooser. */
class SignInV2Binding(val root: View) {
    /**
     * PhoneFormBinder pads this toolbar below the status bar.
     */
    val loginPhoneToolbar: Toolbar = root.findViewById(R.id.loginPhoneToolbar)
    /**
     * The last-account row's photo and name are the next two views.
     */
    val loginLastAccount: View = root.findViewById(R.id.loginLastAccount)
    val loginLastPhoto: ImageView = root.findViewById(R.id.loginLastPhoto)
    val loginLastName: TextView = root.findViewById(R.id.loginLastName)
    val loginLastSignIn: View = root.findViewById(R.id.loginLastSignIn)
    val loginOptionGoogle: View = root.findViewById(R.id.loginOptionGoogle)
    val loginOptionMicrosoft: View = root.findViewById(R.id.loginOptionMicrosoft)
    val loginOptionFacebook: View = root.findViewById(R.id.loginOptionFacebook)
    /**
     * ThirdApiSignIn.start refuses to launch any provider and shows a notice while this box is
     * unchecked.
     */
    val loginPhonePolicies: CheckBox = root.findViewById(R.id.loginPhonePolicies)
    /**
     * LastAccountBinder turns this text into links to the terms and privacy pages.
     */
    val loginPhonePoliciesText: TextView = root.findViewById(R.id.loginPhonePoliciesText)

    companion object {
        // bind does no inflation: the caller passes the root of activity_sign_in_v2.
        fun bind(view: View) = SignInV2Binding(view)
    }
}
