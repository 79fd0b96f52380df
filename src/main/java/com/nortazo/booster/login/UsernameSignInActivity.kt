/*
 * Builds the username sign-in screen inside onCreate: it inflates the view binding, attaches
 * listeners to the form fields and the policies row, pre-fills the username from the view model,
 * and then collects the view model's UI state. The binding lives in a nullable field that a
 * lifecycle observer clears on destroy. The local b stays non-null for the rest of setup.
 */
package com.nortazo.booster.login

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import actions.ActionListener
import base.BaseActivity
import callbacks.ClickCallback
import callbacks.ResultCallback
import com.nortazo.booster.R
import com.nortazo.booster.databinding.UsernameSignInBinding
import signin.BindingAction
import signin.CheckedListener
import signin.ContainerClickListener
import signin.ContentHandler
import signin.FocusListener
import signin.SignInViewModel
import signin.StateCollector
import signin.UsernameWatcher
import signin.VerifyCodeFocusListener
import signin.VerifyCodeWatcher
import signin.ViewClickListener
import ui.WindowUtils
import util.launchCollect

class UsernameSignInActivity : BaseActivity() {
    /**
     * Set in onCreate and reset to null in onDestroy, so any later access must allow for null.
     */
    var binding: UsernameSignInBinding? = null
    val viewModel: SignInViewModel by viewModels()

    /**
     * As a property initializer this registration runs during construction, before the activity is
     * started, which AndroidX requires of registerForActivityResult.
     */
    val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ResultCallback(2, this))

    companion object {
        const val DEFAULT_MODE = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so the value is already false while the base class's
        // onCreate runs.
        autoEdgeToEdge = false
        super.onCreate(savedInstanceState)
        WindowUtils.setupWindow(this)
        val b = UsernameSignInBinding.inflate(layoutInflater).also { binding = it }
        setContentView(b.root)

        // Drop the binding reference once the activity is destroyed
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // The observer unregisters itself first, so it clears the binding only once.
                owner.lifecycle.removeObserver(this)
                binding = null
            }
        })

        setSupportActionBar(b.loginPhoneToolbar)
        // lazy defers calling BindingAction until the value is first read, rather than evaluating
        // it here.
        applyWindowInsets(ContentHandler(b, this, lazy(BindingAction(b))))

        b.loginPhoneThirdParty.setOnClickListener(ClickCallback(this, 3, this))
        b.loginPhone.setOnClickListener(ViewClickListener(this, 0, this))
        b.loginPhoneNumber.addTextChangedListener(UsernameWatcher(this))
        b.loginPhoneVerifyCode.addTextChangedListener(VerifyCodeWatcher(this))
        b.loginPhoneNumber.setOnFocusChangeListener(FocusListener(this, 1))
        b.loginPhoneVerifyCode.setOnFocusChangeListener(VerifyCodeFocusListener(this))
        b.loginPhoneSignIn.setOnClickListener(ActionListener(this, 1, this))

        LoginActivity.applyPolicyLinks(b.loginPhonePoliciesText, R.string.loginPolicies)
        // On television devices the policies row gets its own click handler
        if (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK ==
            Configuration.UI_MODE_TYPE_TELEVISION) {
            binding!!.loginPhonePoliciesContainer.setOnClickListener(ContainerClickListener(2, this))
        }

        b.loginPhonePolicies.setOnCheckedChangeListener(CheckedListener(this, 1))
        // A null, empty or whitespace-only autofill value leaves the username field unchanged.
        viewModel.signInUsernameAutofill?.let { autofill ->
            if (!autofill.isNullOrBlank()) b.loginPhoneNumber.setText(autofill)
        }
        b.loginPhonePolicies.isChecked = true
        // Collection starts last, once every view and listener is in place.
        launchCollect(viewModel.uiState, StateCollector(this))
    }
}
