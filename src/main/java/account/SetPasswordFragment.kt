/*
 * Shows a password form and sends it through Api.service.setPassword. Local checks come first: an
 * empty new password or a confirmation that differs stops there with a message. A valid form is
 * sent in the view's lifecycle scope with the button disabled. Success posts the empty fragment
 * result "SetPasswordResult"; SetPasswordResultListener, on any result, shows a toast and finishes
 * its activity with RESULT_OK.
 */
package account

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentResultListener
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.nortazo.booster.R
import com.nortazo.booster.api.SetPasswordRequest
import kotlinx.coroutines.launch
import network.Api
import response.unwrap

/**
 * The password form: the current password only when it is required, then the new one twice. The
 * server keeps it; the flag travels in the arguments so that a restored fragment keeps it.
 */
class SetPasswordFragment() : Fragment(R.layout.fragment_set_password) {
    /**
     * The key "RequireCurrent" must match the one read in onViewCreated.
     */
    constructor(requireCurrent: Boolean) : this() {
        arguments = bundleOf("RequireCurrent" to requireCurrent)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Missing arguments read as false, so the current-password field is hidden.
        val requireCurrent = arguments?.getBoolean("RequireCurrent") == true
        val current = view.findViewById<EditText>(R.id.setPasswordCurrent).apply { isVisible = requireCurrent }
        val password = view.findViewById<EditText>(R.id.setPasswordNew)
        val confirm = view.findViewById<EditText>(R.id.setPasswordConfirm)
        val error = view.findViewById<TextView>(R.id.setPasswordError)
        view.findViewById<View>(R.id.setPasswordSubmit).setOnClickListener { submit ->
            val text = password.text.toString()
            // Emptiness is checked before the match, so an empty new password with an empty
            // confirmation reports setPasswordEmpty, while "abc" against "abd" reports
            // setPasswordMismatch.
            when {
                text.isEmpty() -> error.setText(R.string.setPasswordEmpty)
                text != confirm.text.toString() -> error.setText(R.string.setPasswordMismatch)
                else -> viewLifecycleOwner.lifecycleScope.launch {
                    submit.isEnabled = false
                    // takeIf sends null for the current password when the field is hidden,
                    // whatever text it holds.
                    val request = SetPasswordRequest(current.text.toString().takeIf { requireCurrent }, text)
                    Api.service.setPassword(request).unwrap()
                        .onSuccess { setFragmentResult("SetPasswordResult", Bundle()) }
                        .onFailure { error.text = it.message }
                    // Runs after either outcome, so a failed request can be retried; a destroyed
                    // view cancels the coroutine before this line runs.
                    submit.isEnabled = true
                }
            }
        }
    }
}

/** The password is set: says so and hands RESULT_OK back to the screen that asked. */
class SetPasswordResultListener(private val activity: Activity) : FragmentResultListener {
    /**
     * Neither the request key nor the bundle is read, so any result delivered here ends the
     * activity.
     */
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        Toast.makeText(activity, R.string.setPasswordDone, Toast.LENGTH_SHORT).show()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
