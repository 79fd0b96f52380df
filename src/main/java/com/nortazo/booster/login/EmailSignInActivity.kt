/*
 * Builds a phone sign-in screen from the activity_email_sign_in layout and connects its number
 * field, code field, send and sign-in buttons and policies checkbox to listener objects that are
 * handed this activity. The view binding lives in a field that a lifecycle observer clears on
 * destroy. After all views are wired, the ViewModel's codeState flow is collected into a
 * CodeStateObserver.
 */
package com.nortazo.booster.login

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import base.BaseActivity
import com.nortazo.booster.R
import common.ActivityClickListener
import com.nortazo.booster.databinding.EmailSignInBinding
import signin.CheckedListener
import signin.CodeStateObserver
import signin.EmailSignInViewModel
import signin.PhoneClickListener
import signin.PhoneFocusListener
import signin.PhoneNumberWatcher
import signin.PhoneSetup
import signin.PhoneSignInListener
import signin.PhoneStateObserver
import signin.VerifyCodeWatcher
import signin.VerifyFocusListener
import ui.WindowUtils
import util.launchCollect

class EmailSignInActivity : BaseActivity() {

  var binding: EmailSignInBinding? = null

  val viewModel: EmailSignInViewModel by viewModels()

  override fun onCreate(savedInstanceState: Bundle?) {
    // Set before super.onCreate, so the value is already in place while the base onCreate runs.
    autoEdgeToEdge = false
    super.onCreate(savedInstanceState)
    WindowUtils.setupWindow(this)
    binding = EmailSignInBinding.bind(
      layoutInflater.inflate(R.layout.activity_email_sign_in, null)
    )
    setContentView(binding!!.root)
    // Nulls the binding on destroy, and the observer removes itself first, so it runs only once.
    lifecycle.addObserver(object : DefaultLifecycleObserver {
      override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        this@EmailSignInActivity.binding = null
      }
    })
    with(binding!!) {
      setSupportActionBar(loginPhoneToolbar)
      // PhoneSetup is the initializer of a Kotlin lazy, so it runs at most once, on the first read
      // of the delegate's value.
      val delegate = lazy(PhoneSetup(this))
      applyWindowInsets(PhoneStateObserver(this, this@EmailSignInActivity, delegate))
      
      loginPhoneNumber.addTextChangedListener(PhoneNumberWatcher(this@EmailSignInActivity))
      loginPhoneVerifyCode.addTextChangedListener(VerifyCodeWatcher(this@EmailSignInActivity))
      loginPhoneNumber.onFocusChangeListener = PhoneFocusListener(0, this@EmailSignInActivity)
      loginPhoneVerifyCode.onFocusChangeListener = VerifyFocusListener(0, this@EmailSignInActivity)
      loginPhoneSendCode.setOnClickListener(PhoneClickListener(this@EmailSignInActivity, 0, this@EmailSignInActivity))
      loginPhoneSignIn.setOnClickListener(PhoneSignInListener(this@EmailSignInActivity, this@EmailSignInActivity))
      LoginActivity.applyPolicyLinks(loginPhonePoliciesText, R.string.loginPolicies)
      // The policies container gets a click listener only in television UI mode.
      if ((resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
        Configuration.UI_MODE_TYPE_TELEVISION
      ) {
        loginPhonePoliciesContainer.setOnClickListener(ActivityClickListener(this@EmailSignInActivity, 1))
      }
      // The policies checkbox starts checked
      val listener = CheckedListener(this@EmailSignInActivity)
      loginPhonePolicies.apply {
        setOnCheckedChangeListener(listener)
        // Set after the listener is attached; a CompoundButton calls it only when the state
        // changes, so it fires here only if the box was unchecked.
        isChecked = true
      }
    }
    launchCollect(
      viewModel.codeState,
      CodeStateObserver(this)
    )
  }

  companion object {}
}
