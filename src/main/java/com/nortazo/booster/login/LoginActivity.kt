/*
 * Runs the sign-in screen. On phones, or when the caller passes argSuppressBarcode, it inflates
 * the login layout, gives each provider button a click handler and fetches the provider list;
 * otherwise it opens BarcodeSignInActivity straight away. A provider tap goes through
 * onProviderSelected, which needs a fetched provider entry and accepted policies. It then routes
 * to Google Sign-In, ThirdPartyLoginActivity or PhoneLoginActivity through launchers registered
 * when the activity is constructed. getProviderList fills providers and, for a Google entry,
 * googleSignInClient, so the buttons only start a login after that fetch succeeds. resolveLogin
 * sends a provider token and secret to the server through signInWithServer, and on success opens
 * MainActivity and finishes.
 */
package com.nortazo.booster.login

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.Display
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import channel.ChannelInfo
import coil.load
import com.nortazo.booster.MainActivity
import com.nortazo.booster.R
import com.nortazo.booster.api.SignInRequest
import com.nortazo.booster.data.authentication.LoginProviderType
import com.nortazo.booster.databinding.ActivityLoginBinding
import com.nortazo.booster.home.barcode.BarcodeSignInActivity
import com.nortazo.booster.home.barcode.RemoteSignInResult
import com.nortazo.booster.utils.controller.DialogUtils
import com.nortazo.booster.utils.controller.scheduleUpdateCheck
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.material.snackbar.Snackbar
import com.microsoft.appcenter.analytics.Analytics
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import listeners.PoliciesContainerClickListener
import listeners.ThirdPartyLoginResultHandler
import login.CancelClickListener
import login.ColoredClickableSpan
import login.LastAccountClickListener
import login.LoginViewModel
import login.OpenPrivacyAction
import login.OpenTermsAction
import login.PoliciesCheckedListener
import login.RetryClickListener
import login.SessionCallback
import network.AuthRepository
import com.nortazo.booster.data.authentication.LoginProvider
import provider.ProviderMapper
import results.BarcodeSignInResultHandler
import account.SignInCache
import account.SignInRepository
import settings.AppSettings
import signin.GoogleSignInResultHandler
import ui.WindowUtils

class LoginActivity : BaseActivity() {

  /**
   * Stays null when the barcode branch of onCreate runs, and is cleared again in onDestroy.
   */
  var viewBinding: ActivityLoginBinding? = null
  /**
   * Stays null until getProviderList finds a Google entry. Until then startProviderLogin falls
   * back to launchLogin through ThirdPartyLoginActivity.
   */
  var googleSignInClient: GoogleSignInClient? = null
  val viewModel by viewModels<LoginViewModel>()
  /**
   * Empty until the provider fetch succeeds, so any button tapped before then gets the "not
   * supported" toast from onProviderSelected.
   */
  var providers: Map<LoginProviderType, LoginProvider> = emptyMap()

  /**
   * All launchers are property initializers, so they are registered while the activity is
   * constructed, before it reaches STARTED, as the Activity Result API requires.
   */
  val barcodeSignInLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult(), BarcodeSignInResultHandler(this))

  val thirdPartyLoginLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ThirdPartyLoginResultHandler(this, 2))

  val googleSignInLauncher =
    registerForActivityResult(ActivityResultContracts.StartActivityForResult(), GoogleSignInResultHandler(this, 2))

  val phoneLoginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
    // Only the success flag, whether the result code was RESULT_OK, reaches SessionCallback; the
    // returned intent is ignored.
    SessionCallback(this)(it.resultCode == RESULT_OK)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    autoEdgeToEdge = false
    super.onCreate(savedInstanceState)

    // TVs and large screens sign in by barcode unless the caller suppresses it
    val isTv = (resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION
    // Converts 599dp to pixels for the current density. At density 2.0 this is 599 × 2 = 1198 px,
    // so a shortest side up to 1198 px counts as a phone.
    val maxPhoneWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 599f, resources.displayMetrics).roundToInt()
    // The smaller of width and height is used, so rotation does not change the outcome.
    val shortestSide = screenSize().let { minOf(it.x, it.y) }
    // This evaluates as (not TV and small screen) or suppressed. The extra therefore forces the
    // normal layout even on a TV or a large screen.
    if (!isTv && shortestSide <= maxPhoneWidthPx || intent.getBooleanExtra("argSuppressBarcode", false)) {
      WindowUtils.setupWindow(this)
      viewBinding = ActivityLoginBinding.inflate(layoutInflater)
      setContentView(viewBinding!!.root)

      viewBinding!!.loginOptionGoogle.setOnClickListener {
        onProviderSelected(LoginProviderType.Google)
      }
      viewBinding!!.loginOptionTwitter.setOnClickListener {
        onProviderSelected(LoginProviderType.Twitter)
      }
      viewBinding!!.loginOptionMicrosoft.setOnClickListener {
        onProviderSelected(LoginProviderType.Microsoft)
      }
      viewBinding!!.loginOptionFacebook.setOnClickListener {
        onProviderSelected(LoginProviderType.Facebook)
      }
      viewBinding!!.loginPhone.setOnClickListener {
        onProviderSelected(LoginProviderType.Phone)
      }
      // The policy text is made clickable before the checkbox listener is attached. Both belong
      // only to the inflated layout.
      applyPolicyLinks(viewBinding!!.loginPoliciesText, R.string.loginPolicies)
      if (isTv) {
        viewBinding!!.loginPoliciesContainer.setOnClickListener(PoliciesContainerClickListener(this, 3))
      }
      viewBinding!!.loginPolicies.setOnCheckedChangeListener(PoliciesCheckedListener(this))

      setSupportActionBar(viewBinding!!.loginToolbar)
      // Called on every creation of the normal layout, before the provider list is requested.
      checkSession(callback = SessionCallback(this))
      getProviderList()
      lifecycleScope.launch {
        // Mirrors the view model's accepted flag into the checkbox, so the box is restored after
        // recreation and follows any change the view model makes.
        viewModel.policiesState.collect { viewBinding!!.loginPolicies.isChecked = it.accepted }
      }
      DialogUtils.register(this)

      val name = javaClass.kotlin.simpleName
      // The fallback tag is used only when simpleName is null.
      scheduleUpdateCheck(this, supportFragmentManager, name ?: "UpdateCheck")
    } else if (savedInstanceState == null) {
      // In this branch no content view is set. The result is handled by
      // BarcodeSignInResultHandler; once recreated, the barcode screen is already open.
      barcodeSignInLauncher.launch(Intent(this, BarcodeSignInActivity::class.java))
    }
  }

  override fun onDestroy() {
    viewBinding = null
    super.onDestroy()
  }

  /**
   * Returns Unit when the policies are accepted, and null after showing a toast otherwise. Callers
   * write `?: return` to stop on null.
   */
  fun checkPoliciesAccepted(context: Context) = if (viewModel.policiesState.value.accepted) Unit else run {
    Toast.makeText(context, R.string.loginPoliciesNotice, Toast.LENGTH_SHORT).show()
    null
  }

  fun launchThirdPartyLogin(context: Context, provider: LoginProvider) {
    thirdPartyLoginLauncher.launch(
      Intent(context, ThirdPartyLoginActivity::class.java)
        .putExtra("authLoginProvider", provider)
        .putExtra(ThirdPartyLoginActivity.AUTH_INTERNAL, true),
    )
  }

  /**
   * Google login needs Play services. If they are not ready, the code either shows the
   * user-resolvable error dialog (request code 1001) or falls back to the web-based third-party
   * flow.
   */
  fun startProviderLogin(provider: LoginProvider, forceSignOut: Boolean) {
    val availability = GoogleApiAvailability.getInstance()
    val googlePlayServicesAvailable = availability.isGooglePlayServicesAvailable(this)
    var errorDialog: Dialog? = null
    if (googlePlayServicesAvailable != ConnectionResult.SUCCESS) {
      // A dialog is offered only for resolvable errors other than missing, disabled or invalid
      // services. Those three always fall back to launchThirdPartyLogin.
      if (
        googlePlayServicesAvailable != ConnectionResult.SERVICE_MISSING &&
          googlePlayServicesAvailable != ConnectionResult.SERVICE_DISABLED &&
          googlePlayServicesAvailable != ConnectionResult.SERVICE_INVALID &&
          availability.isUserResolvableError(googlePlayServicesAvailable)
      ) {
        errorDialog = availability.getErrorDialog(this, googlePlayServicesAvailable, 1001)
      }
      if (errorDialog == null) {
        launchThirdPartyLogin(this, provider)
      } else {
        // Passes false before the Play services dialog appears; in this path no login activity is
        // launched.
        DialogUtils.setShown(supportFragmentManager, false)
        errorDialog.show()
      }
      return
    }

    if (forceSignOut) {
      // Signing out first clears the current account, so the Google chooser is shown again instead
      // of reusing the previous account.
      googleSignInClient?.signOut()
    }
    val signInIntent = googleSignInClient?.signInIntent
    if (signInIntent != null) {
      googleSignInLauncher.launch(signInIntent)
    } else {
      launchThirdPartyLogin(this, provider)
    }
  }

  fun onProviderSelected(type: LoginProviderType) {
    val provider = providers[type]
    if (provider == null) {
      Toast.makeText(this, R.string.login_mode_is_not_support, Toast.LENGTH_SHORT).show()
      return
    }
    checkPoliciesAccepted(this) ?: return
    // Passes true before the login branch is chosen. The phone branch passes false again right
    // away.
    DialogUtils.setShown(supportFragmentManager, true)
    when (type) {
      LoginProviderType.Google -> startProviderLogin(provider, true)
      LoginProviderType.Facebook, LoginProviderType.Microsoft, LoginProviderType.Twitter -> launchThirdPartyLogin(this, provider)
      LoginProviderType.Phone -> {
        DialogUtils.setShown(supportFragmentManager, false)
        phoneLoginLauncher.launch(Intent(this, PhoneLoginActivity::class.java))
      }
      else -> Unit
    }
  }

  /**
   * The fetch runs on the IO dispatcher, and all view changes are made inside the
   * withContext(Main) block below.
   */
  fun getProviderList() = lifecycleScope.launch(Dispatchers.IO) {
    val result = AuthRepository.fetchProviders()
    // On failure, or an empty result, providers and googleSignInClient keep their earlier values.
    result.getOrNull()?.toList()?.let {
      providers = ProviderMapper.toList(it).associateBy(LoginProvider::type)
      providers.forEach { entry ->
        if (entry.key == LoginProviderType.Google) {
          // The Google entry's serverClientId is used to request a server auth code plus email, so
          // the Google result can be sent on to the backend.
          googleSignInClient = GoogleSignIn.getClient(
            this@LoginActivity,
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
              .requestServerAuthCode(entry.value.serverClientId)
              .requestEmail()
              .build(),
          )
        }
      }
    }

    withContext(Dispatchers.Main) {
      if (result.isSuccess) {
        viewBinding!!.loginPrimaryOptions.visibility = View.VISIBLE
        viewBinding!!.loginProgress.visibility = View.GONE
        // The last-account row appears only after a successful fetch and only when Google has a
        // cached account; its photo loads only if one is present.
        val lastAccount = GoogleSignIn.getLastSignedInAccount(this@LoginActivity)
        if (lastAccount != null) {
          viewBinding!!.loginLastName.text = lastAccount.displayName
          if (lastAccount.photoUrl != null) {
            viewBinding!!.loginLastPhoto.load(lastAccount.photoUrl)
          }
          viewBinding!!.loginLastSignIn.setOnClickListener(LastAccountClickListener(this@LoginActivity, 0))
          viewBinding!!.loginLastAccount.visibility = View.VISIBLE
        } else {
          viewBinding!!.loginLastAccount.visibility = View.GONE
        }
      } else {
        // On a failed fetch the options stay hidden and a dialog offers retry or cancel, with
        // handling left to the listener classes.
        AlertDialog.Builder(this@LoginActivity).setIcon(R.drawable.img_about_logo)
          .setTitle(getString(R.string.hint))
          .setMessage(R.string.toast_network_wrong)
          .setPositiveButton(R.string.confirm, RetryClickListener(this@LoginActivity))
          .setNegativeButton(R.string.cancel, CancelClickListener(this@LoginActivity))
          .create()
          .show()
      }
    }
  }

  fun resolveLogin(provider: LoginProvider, token: String, secret: String) = lifecycleScope.launch(Dispatchers.IO) {
    // The policy acceptance is checked again here, since this path can be reached from a result
    // handler without passing through onProviderSelected.
    if (!viewModel.policiesState.value.accepted) {
      withContext(Dispatchers.Main) {
        DialogUtils.setShown(supportFragmentManager, false)
        Toast.makeText(this@LoginActivity, R.string.loginPoliciesNotice, Toast.LENGTH_SHORT).show()
      }
    } else {
      val signedIn = signInWithServer(this@LoginActivity, provider, token, secret)
      // On success, the optional analytics event is sent, MainActivity is started, RESULT_OK is
      // set for the caller, and this activity finishes.
      if (signedIn != null) withContext(Dispatchers.Main) {
        if (AppSettings.getInstance().isAnalyticsEnabled()) {
          Analytics.trackEvent("Login")
        }
        DialogUtils.setShown(supportFragmentManager, false)
        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
        setResult(RESULT_OK)
        finish()
      } else {
        withContext(Dispatchers.Main) {
          DialogUtils.setShown(supportFragmentManager, false)
          Snackbar.make(viewBinding!!.root, R.string.loginOauthFailure, Snackbar.LENGTH_SHORT).show()
        }
      }
    }
  }

  companion object {

    /**
     * Returns null when the server call fails. The cache and sync steps then do not run.
     */
    suspend fun signInWithServer(
      activity: Context,
      provider: LoginProvider,
      token: String,
      secret: String,
    ): RemoteSignInResult? {
      val headers = ChannelInfo.collect(activity)
      val request = SignInRequest(
        provider.providerId,
        token,
        secret,
        null,
        headers["referer"]?.toIntOrNull(),
        headers["agent"]?.toIntOrNull(),
        headers["channel"],
      )
      val result = AuthRepository.signIn(request).getOrNull()

      if (result != null) {
        // The result is saved before SignInRepository.sync runs, and both finish before the caller
        // receives the result.
        SignInCache.save(result)
        SignInRepository.sync()
      }
      return result
    }

    fun applyPolicyLinks(textView: TextView, @StringRes textId: Int) {
      val context = textView.context
      val termsText = context.getString(R.string.aboutTerms)
      val privacyText = context.getString(R.string.aboutPrivacyPolicy)
      // The template receives the terms and privacy labels as format arguments, so the span
      // offsets below are found by searching the formatted text.
      val value = context.getString(textId, termsText, privacyText)
      // indexOf finds the first match. If a label were missing it would return -1, and setSpan
      // rejects a negative start. For example, in "Agree to Terms and Privacy" the terms span
      // covers 9 to 14.
      val termsStart = value.indexOf(termsText)
      val termsEnd = termsStart + termsText.length
      val policyStart = value.indexOf(privacyText)
      val policyEnd = policyStart + privacyText.length
      val color = ContextCompat.getColor(context, R.color.theme_green)

      val spannableString = SpannableStringBuilder(value)
      spannableString.setSpan(ColoredClickableSpan(OpenTermsAction(context), color), termsStart, termsEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
      spannableString.setSpan(ColoredClickableSpan(OpenPrivacyAction(context), color), policyStart, policyEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

      textView.text = spannableString
      // LinkMovementMethod is needed for taps on the ClickableSpan ranges to reach their actions.
      textView.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun Context.screenSize(): Point {
      val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager?
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && windowManager != null) {
        // On API 30 and later the maximum window bounds are used, which ignore the size of any
        // split-screen window.
        val bounds = windowManager.maximumWindowMetrics.bounds
        return Point(bounds.width(), bounds.height())
      }
      val point = Point()
      val display: Display? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        try {
          // This can throw on a context with no display. The exception is caught and the point
          // stays at (0, 0), which onCreate treats as a phone-sized screen.
          this.display
        } catch (e: UnsupportedOperationException) {
          e.printStackTrace()
          null
        }
      } else {
        windowManager?.defaultDisplay
      }
      // getRealSize includes system decoration areas, unlike getSize.
      display?.getRealSize(point)
      return point
    }
  }
}
