/*
 * Runs a camera scanner for QR and Aztec codes and looks for a sign-in token in each decoded
 * value. The MLKit helper draws the preview and overlay and passes results to ScanResultListener.
 * For the first barcode whose raw value matches the login pattern, the listener stops the scanner
 * processor. If the account is signed in, it opens BarcodeSignInConfirmActivity with the token and
 * finishes this screen; otherwise it shows a snackbar. The binding field is set in onCreate, read
 * by the listener, and cleared in onDestroy.
 */
package com.nortazo.booster.home.barcode

import account.AccountRepository
import account.AccountState
import account.NotSignedInError
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.MainThread
import base.BaseActivity
import com.nortazo.booster.R
import com.google.android.material.snackbar.Snackbar
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.common.Barcode
import com.kathline.barcode.GraphicOverlay
import com.kathline.barcode.MLKit
import com.nortazo.booster.databinding.BarcodeSignInScannerBinding
import kotlin.math.roundToInt
import util.dpToPx

class BarcodeSignInScannerActivity : BaseActivity() {
    companion object {
        const val REQUEST_NONE = 0x00
    }

    private var binding: BarcodeSignInScannerBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = BarcodeSignInScannerBinding.inflate(layoutInflater).also {
            this.binding = it
        }
        setContentView(binding.root)
        binding.codeSignInClose.setOnClickListener { finish() }
        applyWindowInsets { insets ->
            binding.codeSignInClose.layoutParams =
                (binding.codeSignInClose.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    // The close button keeps 12dp below the status bar; at density 2.0 with a 48px
                    // top inset, the margin is 24 + 48 = 72px.
                    this.topMargin = dpToPx(this@BarcodeSignInScannerActivity, 12).roundToInt() +
                            insets.top
                }
        }
        val scannerOptions = BarcodeScannerOptions.Builder().apply {
            // Only these two formats are decoded; other barcodes never reach the listener.
            setBarcodeFormats(Barcode.FORMAT_QR_CODE, Barcode.FORMAT_AZTEC)
        }.build()
        MLKit(
            this,
            binding.codeSignInPreview, binding.codeSignInOverlay
        ).apply {
            playBeep = true
            vibrate = true
            options = scannerOptions
            // The listener gets the kit itself so it can stop the processor once a token is found.
            onScanListener = ScanResultListener(
                this,
                this@BarcodeSignInScannerActivity
            )
        }
    }

    private class ScanResultListener(
        private val kit: MLKit,
        val scanActivity: BarcodeSignInScannerActivity
    ) : MLKit.OnScanListener {
        /**
         * find matches anywhere in the raw value, and group 1 captures the hex digits after
         * token=; a value without them yields null.
         */
        private val qrPattern =
            "https://app\\.example/login\\?type=qrcode&token=([0-9a-fA-F]+)".toRegex()

        @MainThread
        override fun onSuccess(barcodes: List<Barcode>?, graphicOverlay: GraphicOverlay?) {
            if (barcodes.isNullOrEmpty()) return
            for (barcode in barcodes) {
                // Barcodes without a raw value or without a token are skipped, so only the first
                // matching barcode is acted on, and the loop breaks after it.
                val rawValue = barcode.rawValue ?: continue
                val token = qrPattern.find(rawValue)?.groupValues?.getOrNull(1)
                if (token.isNullOrEmpty()) continue
                // Scanning is stopped in both branches below, and this code does not restart it.
                kit.barcodeScannerProcessor?.stop()
                val state = AccountRepository.accountState.value
                // Anything other than an Error state caused by NotSignedInError, including
                // non-error states, counts as signed in.
                val isSignedIn = !(state is AccountState.Error && state.error is NotSignedInError)
                if (isSignedIn) {
                    scanActivity.startActivity(
                        Intent(scanActivity, BarcodeSignInConfirmActivity::class.java).apply {
                            putExtra("argUuid", token)
                        }
                    )
                    // Finishing the scanner keeps Back from returning to it after confirmation.
                    scanActivity.finish()
                } else {
                    Snackbar.make(
                        scanActivity.binding!!.root,
                        R.string.mainErrorNotSignedIn,
                        Snackbar.LENGTH_LONG
                    ).show()
                }
                break
            }
        }

        @MainThread
        override fun onFail() {
        }
    }

    override fun onDestroy() {
        binding = null
        super.onDestroy()
    }

    override fun onStart() {
        // An exception from super.onStart is printed and swallowed, so the activity keeps running.
        try {
            super.onStart()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
