/*
 * Wires a username sign-in screen's views to its UsernameSignIn controller when the lifecycle
 * owner is created. Button clicks, text changes, focus changes and the policy checkbox each call
 * back into that controller, which also supplies the activity, binding and view model used here.
 * After wiring, it prefills the phone field from shared preferences, checks the policy box and
 * forwards the view model's sign-in states to the controller. The other lifecycle callbacks do
 * nothing.
 */
package com.nortazo.booster.login

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.nortazo.booster.R
import prefs.AppPreferences
import ui.PolicyTextHelper
import ui.UsernameSignIn
import util.AppUtils

class UsernameSignInObserver(private val usernameSignIn: UsernameSignIn) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {

        val dialog = usernameSignIn.activity
        val binding = usernameSignIn.binding

        binding.loginButton.setOnClickListener { usernameSignIn.signIn(dialog) }

        binding.loginSignUp.setOnClickListener { usernameSignIn.signUp(dialog) }

        binding.loginPhoneNumber.doAfterTextChanged { usernameSignIn.onPhoneNumberChanged() }

        binding.loginPhoneVerifyCode.doAfterTextChanged { usernameSignIn.onVerifyCodeChanged() }

        binding.loginPhoneNumber.setOnFocusChangeListener { _, hasFocus ->
            usernameSignIn.onPhoneNumberFocusChanged(hasFocus)
        }

        binding.loginPhoneVerifyCode.setOnFocusChangeListener { _, hasFocus ->
            usernameSignIn.onVerifyCodeFocusChanged(hasFocus)
        }

        binding.loginPhoneSendCode.setOnClickListener { usernameSignIn.sendVerifyCode(dialog) }

        PolicyTextHelper.setup(binding.loginPhonePoliciesText, R.string.loginPolicies)

        // 电视设备上为条款区域添加点击事件
        if ((dialog.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION)
            // On television devices the whole policies row becomes clickable and toggles the
            // checkbox, which then reaches the controller through the checked-change listener
            // registered below.
            binding.loginPhonePolicies.setOnClickListener { binding.loginPhonePoliciesCheck.toggle() }

        binding.loginPhonePoliciesCheck.setOnCheckedChangeListener { _, isChecked ->
            usernameSignIn.onPoliciesCheckedChanged(isChecked)
        }

        // The shared preferences object is created on first use and reused afterwards, and the !!
        // below relies on this block having set it.
        if (AppPreferences.sharedPreferences == null) {
            AppPreferences.sharedPreferences =
                AppUtils.appContext().getSharedPreferences("com.cqlx.booster", Context.MODE_PRIVATE)
        }
        val preferences: SharedPreferences = AppPreferences.sharedPreferences!!
        val username = preferences.getString("signInUsernameAutofill", null)
        // A missing or blank stored name leaves the phone field untouched.
        if (!username.isNullOrBlank()) binding.loginPhoneNumber.setText(username)

        // This is set after the listener is registered, so if the box was unchecked the controller
        // is told about the new true state.
        binding.loginPhonePoliciesCheck.isChecked = true

        AppUtils.collectWithLifecycle(
            usernameSignIn.activity,
            usernameSignIn.viewModel.signInState
        ) {
            usernameSignIn.onSignInState(it)
        }
    }

    override fun onDestroy(owner: LifecycleOwner) = Unit

    override fun onStart(owner: LifecycleOwner) = Unit

    override fun onResume(owner: LifecycleOwner) = Unit

    override fun onPause(owner: LifecycleOwner) = Unit

    override fun onStop(owner: LifecycleOwner) = Unit
}
