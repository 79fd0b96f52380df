/*
 * Chooses the sign-in path on open. On a television, or on a screen whose shorter side is wider
 * than a phone, it launches BarcodeSignInActivity and sends the result through
 * SignInResultCallback. Otherwise it inflates the phone layout and attaches the form, last-account
 * and third-party helpers. The binding lives in a nullable field that an observer clears on
 * destroy, and helpers reach it only through SignInHost getters.
 */
package com.nortazo.booster.login

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.view.Display
import android.view.WindowManager
import androidx.activity.ComponentActivity
import kotlin.math.roundToInt
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import base.BaseActivity
import com.nortazo.booster.R
import com.nortazo.booster.home.barcode.BarcodeSignInActivity
import compat.Sdk
import ui.WindowUtils
import com.nortazo.booster.databinding.SignInV2Binding
import util.dpToPx

class SignInV2Activity : BaseActivity() {

    /**
     * Guards the one-time creation of LastAccountBinder and ThirdApiSignIn for this instance; a
     * recreated activity is a new instance and starts false again.
     */
    private var uiSetUp = false

    private var binding: SignInV2Binding? = null

    /**
     * Registered as a field initializer so registration happens before the activity starts, which
     * the result API requires.
     */
    private val barcodeLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
        SignInResultCallback(this))

    protected override fun onCreate(savedInstanceState: Bundle?) {
        autoEdgeToEdge = false
        super.onCreate(savedInstanceState)

        // TVs and screens wider than a phone sign in by barcode
        val isTelevision = (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) ==
            Configuration.UI_MODE_TYPE_TELEVISION
        val isLargeScreen = isTelevision || run {
            val screenSize: Point
            // On R and newer the maximum window bounds give the full screen size; if the service
            // lookup yields null, the code falls back to reading the display's real size.
            val windowManager =
                if (Sdk.atLeast(Build.VERSION_CODES.R)) getSystemService(Context.WINDOW_SERVICE) as WindowManager? else null
            if (windowManager != null) {
                val bounds = windowManager.maximumWindowMetrics.bounds
                screenSize = Point(bounds.width(), bounds.height())
            } else {
                // Stays 0 by 0 when no display is found, so the width test below fails and only a
                // television counts as large.
                screenSize = Point()
                val screenDisplay: Display? = if (Sdk.atLeast(Build.VERSION_CODES.R)) {
                    try {
                        display
                    } catch (e: UnsupportedOperationException) {
                        e.printStackTrace()
                        null
                    }
                } else {
                    (getSystemService(Context.WINDOW_SERVICE) as WindowManager?)?.defaultDisplay
                }
                screenDisplay?.getRealSize(screenSize)
            }
            // Example: if dpToPx gives 1198 for 599 (density 2), a 1080x2400 screen has shorter
            // side 1080 and keeps the phone form, while 1600x2560 exceeds 1198 and goes to
            // barcode.
            val maxPhoneWidth = dpToPx(this, 599).roundToInt()
            arrayOf(screenSize.x, screenSize.y).minOrNull()!! > maxPhoneWidth
        }
        // Callers can set argSuppressBarcode to force the phone form even on a large screen.
        val launchBarcode = isLargeScreen && !intent.getBooleanExtra("argSuppressBarcode", false)

        if (launchBarcode) {
            val barcodeIntent = Intent(this, BarcodeSignInActivity::class.java)
            // Recreated, the barcode screen is still open and its result comes back here.
            if (savedInstanceState == null) barcodeLauncher.launch(barcodeIntent)
            // Returning here skips all layout setup, so binding stays null on the barcode path.
            return
        }

        WindowUtils.setupWindow(this)

        val view = layoutInflater.inflate(R.layout.activity_sign_in_v2, null, false)
        val binding = SignInV2Binding.bind(view)
        this.binding = binding

        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                owner.lifecycle.removeObserver(this)
                this@SignInV2Activity.binding = null
            }
        })
        setContentView(binding.root)

        setSupportActionBar(binding.loginPhoneToolbar)

        // Phone
        val bottomPadding = lazy(PhoneFormState(binding))

        applyWindowInsets(PhoneFormBinder(binding, bottomPadding))

        if (!uiSetUp) {
            val host = object : SignInHost {
                override val binding: SignInV2Binding
                    get() = this@SignInV2Activity.binding!!
                override val activity: ComponentActivity
                    get() = this@SignInV2Activity
            }
            LastAccountBinder(host)
            ThirdApiSignIn(host)
            uiSetUp = true
        }
    }

    companion object {
        val policiesBinder = LoginActivity.Companion::applyPolicyLinks
    }
}
