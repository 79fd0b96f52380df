/*
 * Fills in and wires the sign-in screen when the owner reaches the created state. It shows the
 * last Google account if there is one and routes the four option buttons to the host's click
 * handlers. It also collects the host view model's flow to react to sign-in results. Only onCreate
 * does work; the other callbacks are empty.
 */
package com.nortazo.booster.login

import android.content.Intent
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import coil.imageLoader
import coil.request.ImageRequest
import com.nortazo.booster.utils.controller.DialogUtils
import util.launchCollect
import com.google.android.gms.auth.api.signin.GoogleSignIn

class ThirdApiSignInObserver(private val host: ThirdApiSignIn) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        val binding = host.binding
        // A null result means no account is cached on the device, and the last-account row is then
        // hidden.
        val lastAccount = GoogleSignIn.getLastSignedInAccount(host.activity)
        // Inside apply, activity, viewModel and the onClick handlers resolve to the host's
        // members.
        host.apply {
            if (lastAccount != null) {
                binding.loginLastName.text = lastAccount.displayName
                val iconUri = lastAccount.photoUrl
                // Without a photo URL no request is made, and the image view keeps its current
                // content.
                if (iconUri != null) {
                    val imageView = binding.loginLastPhoto
                    val request = ImageRequest.Builder(imageView.context)
                        .data(iconUri)
                        .target(imageView)
                        .build()
                    imageView.context.imageLoader.enqueue(request)
                }
                binding.loginLastAccount.visibility = View.VISIBLE
            } else {
                binding.loginLastAccount.visibility = View.GONE
            }

            binding.loginLastSignIn.setOnClickListener { v: View ->
                onClickLastAccount(v)
            }
            binding.loginOptionGoogle.setOnClickListener { v: View ->
                onClickGoogle(v)
            }
            binding.loginOptionMicrosoft.setOnClickListener { v: View ->
                onClickMicrosoft(v)
            }
            binding.loginOptionFacebook.setOnClickListener { v: View ->
                onClickFacebook(v)
            }

            // A result may carry an error, a phone number to check, or both; each is handled on
            // its own and followed by viewModel.clear(), so a result with both calls clear twice.
            activity.launchCollect(viewModel.flow) { result ->
                result.error?.let { message ->
                    DialogBuilder(message).show(host.activity)
                    viewModel.clear()
                }
                result.checkPhone?.let { phoneInput ->
                    val intent = Intent(activity, ValidatePhoneActivity::class.java)
                    intent.putExtra(PhoneFormParser.ArgPhoneInput, phoneInput)
                    activity.startActivity(intent)
                    viewModel.clear()
                }
            }
        }

        DialogUtils.register(owner)
    }

    override fun onStart(owner: LifecycleOwner) {}

    override fun onResume(owner: LifecycleOwner) {}

    override fun onPause(owner: LifecycleOwner) {}

    override fun onStop(owner: LifecycleOwner) {}

    override fun onDestroy(owner: LifecycleOwner) {}
}
