/*
 * Confirms a barcode sign-in for the token passed in the launch intent. On create it loads the
 * sign-in status on the IO dispatcher. It also wires OK to a two-step network flow and Cancel to
 * close. OK first calls barcodeSignIn, then reloads the status, and counts only Confirmed as
 * success. Success sets RESULT_OK and finishes; any failure is reported and leaves the screen
 * open. The view binding is held in a field from onCreate until onDestroy.
 */
package com.nortazo.booster.home.barcode

import android.os.Bundle
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.nortazo.booster.R
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.nortazo.booster.databinding.BarcodeSignInConfirmBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BarcodeSignInConfirmActivity : BaseActivity() {
    companion object {
        const val REQUEST_NONE = 0x00
        /**
         * Must equal the literal "argUuid" that BarcodeSignInScannerActivity puts into the intent,
         * or the token is never found.
         */
        private const val ARG_UUID = "argUuid"

        /**
         * The dialog cannot be cancelled, so it closes only through OK, which also finishes the
         * activity.
         */
        fun showNotSignedInDialog(activity: BarcodeSignInConfirmActivity) {
            MaterialAlertDialogBuilder(activity).apply {
                setTitle(R.string.commonError)
                setMessage(activity.getString(R.string.mainErrorNotSignedIn))
                setPositiveButton(R.string.commonOK) { _, _ -> activity.finish() }
                setCancelable(false)
            }.create().show()
        }
    }

    private var binding: BarcodeSignInConfirmBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = BarcodeSignInConfirmBinding.inflate(layoutInflater).also {
            this.binding = it
        }
        setContentView(binding.root)
        // Without the extra, no status is loaded and neither action button gets a listener.
        intent.getStringExtra(ARG_UUID)?.let { uuid ->
            lifecycleScope.launch(Dispatchers.IO) {
                // Runs off the main thread as soon as the screen opens, before the user presses
                // anything; its result is not used here.
                sdk.loadSignInStatus(
                    SignInToken.Barcode(uuid),
                    this@BarcodeSignInConfirmActivity
                )
            }
            binding.codeSignInConfirmActionOk.setOnClickListener {
                lifecycleScope.launch {
                    // Exceptions from either step land in onFailure, including the
                    // NetworkException thrown when the sign-in call returns false or the status is
                    // not Confirmed.
                    runCatching {
                        // Both calls run inside the loading dialog in order, so the status is
                        // checked only after barcodeSignIn returned true.
                        withLoadingDialog(returnOnCancel = Unit) {
                            sdk.barcodeSignIn(uuid, returnExceptions = true).apply {
                                if (!this) throw NetworkException()
                            }
                            sdk.loadSignInStatus(
                                SignInToken.Barcode(uuid),
                                returnExceptions = true
                            ).apply {
                                // Expired, Waiting and Scanned all count as failure; only
                                // Confirmed passes.
                                when (status) {
                                    BarcodeSignInStatus.Confirmed -> {}
                                    else -> throw NetworkException()
                                }
                            }
                        }
                    }.onFailure {
                        // On failure the activity is not finished here, so the user can press OK
                        // again.
                        it.report(
                            this@BarcodeSignInConfirmActivity, NetworkException(),
                            R.string.commonTryAgain,
                            R.string.commonError
                        )
                    }.onSuccess {
                        // The result is set before finishing so the caller receives RESULT_OK.
                        setResult(RESULT_OK)
                        finish()
                    }
                }
            }
            binding.codeSignInConfirmActionCancel.setOnClickListener { finish() }
        }
        binding.codeSignInConfirmToolbar.apply {
            setupToolbar(this)
            // Pads the toolbar by the top inset so it sits below the status bar.
            applyWindowInsets { insets ->
                binding.codeSignInConfirmToolbar.updatePadding(top = insets.top)
            }
        }
    }

    override fun onDestroy() {
        // Drops the binding so the destroyed view tree is not kept alive through this field.
        binding = null
        super.onDestroy()
    }
}
