/*
 * Builds the phone-number sign-in screen: it inflates the layout binding, sets the toolbar and
 * window insets, then attaches listener objects to the number field, the verification-code field,
 * the buttons and the policy checkbox. The binding is held in a nullable field that is set in
 * onCreate and cleared in onDestroy, so listeners and collectors can reach the views through it
 * only while the activity is alive. The view model is created before a background collector is
 * launched and before the view model's state flow is collected at the very end of onCreate.
 */
package com.nortazo.booster.login

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.nortazo.booster.R
import contract.ResultContract
import com.nortazo.booster.databinding.PhoneLoginBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import phonelogin.PhoneLoginViewModel
import phonelogin.SendCodeClickListener
import phonelogin.SignInClickListener
import phonelogin.PoliciesClickListener
import phonelogin.BackClickListener
import phonelogin.PhoneTextWatcher
import phonelogin.VerifyTextWatcher
import phonelogin.PhoneFocusListener
import phonelogin.VerifyFocusListener
import phonelogin.PoliciesCheckedListener
import phonelogin.ViewStateObserver
import phonelogin.VerificationStateCollector
import phonelogin.PhoneLoginViews
import phonelogin.PhoneLoginCollector
import result.ResultCallback
import ui.WindowUtils
import util.launchCollect

class PhoneLoginActivity : BaseActivity() {
    companion object

    var binding: PhoneLoginBinding? = null

    val viewModel: PhoneLoginViewModel by viewModels()

    val resultLauncher = registerForActivityResult(ResultContract(), ResultCallback(this))

    override fun onCreate(savedInstanceState: Bundle?){
        autoEdgeToEdge = false
        super.onCreate(savedInstanceState)

        WindowUtils.setupWindow(this)

        val inflated = PhoneLoginBinding.inflate(layoutInflater)
        binding = inflated
        setContentView(inflated.root)
        // Local non-null copy that shadows the field; the !! cannot fail here because the field
        // was assigned just above.
        val binding = this.binding!!

        setSupportActionBar(binding.loginPhoneToolbar)

        // The one-argument lazy takes a () -> T initializer, so PhoneLoginViews is called on first
        // access and its result is cached.
        val views = lazy(PhoneLoginViews(binding))

        applyWindowInsets(ViewStateObserver(binding, this, views))

        // Creates the view model before the collectors start
        viewModel

        // Runs on Dispatchers.Default inside lifecycleScope, so the collector is cancelled when
        // the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Default, block = PhoneLoginCollector(this, this))

        binding.loginPhoneCountryCode.setOnClickListener(
            SendCodeClickListener(this, 0, this)
        )

        binding.loginPhoneNumber.apply {
            addTextChangedListener(PhoneTextWatcher(this@PhoneLoginActivity))
        }

        binding.loginPhoneVerifyCode.apply {
            addTextChangedListener(VerifyTextWatcher(this@PhoneLoginActivity))
        }

        binding.loginPhoneNumber.apply {
            onFocusChangeListener = PhoneFocusListener(this@PhoneLoginActivity)
        }

        binding.loginPhoneVerifyCode.apply {
            onFocusChangeListener = VerifyFocusListener(this@PhoneLoginActivity)
        }

        binding.loginPhoneSendCode.setOnClickListener(
            SignInClickListener(this, this)
        )

        binding.loginPhoneSignIn.setOnClickListener(
            PoliciesClickListener(this, this)
        )

        LoginActivity.applyPolicyLinks(binding.loginPhonePoliciesText, R.string.loginPolicies)

        // Television devices only
        if ((resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION){
            this.binding!!.loginPhonePoliciesContainer.setOnClickListener(
                BackClickListener(0, this)
            )
        }

        binding.loginPhonePolicies.apply {
            setOnCheckedChangeListener(PoliciesCheckedListener(this@PhoneLoginActivity))
            // Set after the listener is attached, so if the box starts unchecked the listener
            // fires once for this initial check.
            isChecked = true
        }

        // Started last, so every listener is already attached when the first state arrives.
        launchCollect(viewModel.state, VerificationStateCollector(this))
    }

    override fun onDestroy() {
        // Drops the view references after destroy; any later use of this.binding!! would throw.
        binding = null
        super.onDestroy()
    }
}
