/*
 * Robolectric tests of the sign-in screens against the stub server. The chooser loads providers
 * from the server and blocks its options until the terms box is checked. The web flow runs through
 * the WebView screen and AppAuth's management activity. The phone form signs in with the code the
 * stub recorded, and failures show a message or offer a retry. Each screen is built on its own, so
 * result intents are passed back by hand with receiveResult, in the order the screens were opened.
 */
package login

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import account.SignInCache
import com.nortazo.booster.MainActivity
import com.nortazo.booster.R
import com.nortazo.booster.data.authentication.LoginProvider
import com.nortazo.booster.home.barcode.BarcodeSignInActivity
import com.nortazo.booster.login.LoginActivity
import com.nortazo.booster.login.PhoneLoginActivity
import com.nortazo.booster.login.SignInV2Activity
import com.nortazo.booster.login.ThirdApiSignInViewModel
import androidx.lifecycle.ViewModelProvider
import android.widget.CheckBox
import org.robolectric.shadows.ShadowDialog
import com.nortazo.booster.login.ThirdPartyLoginActivity
import java.net.HttpURLConnection
import java.net.URL
import net.openid.appauth.AuthorizationManagementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import prefs.AppPreferences
import stubs.server.sentCodes
import testing.SignedApp
import testing.Stub
import testing.awaitUntil

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()

    /**
     * Drains the main looper before each check so that posted callbacks run; awaitUntil repeats
     * the block within its 10 000 bound.
     */
    private fun idleUntil(condition: () -> Boolean) = awaitUntil(10_000) {
        shadowOf(Looper.getMainLooper()).idle()
        condition()
    }

    /**
     * The OAuth base URL must be stored before the activity is built. The chooser counts as ready
     * once its primary options become visible after the provider fetch.
     */
    private fun openChooser(): LoginActivity {
        AppPreferences.get().edit().putString("oauthBaseUrl", stub.server.baseUrl).commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleUntil { login.viewBinding!!.loginPrimaryOptions.visibility == View.VISIBLE }
        return login
    }

    /**
     * Searches the view tree depth-first for a TextView whose text equals the given text exactly.
     */
    private fun View.hasText(text: String): Boolean =
        (this is TextView && this.text.toString() == text) ||
            (this is ViewGroup && (0 until childCount).any { getChildAt(it).hasText(text) })

    @Test
    fun chooserListsServerProvidersAndHoldsTheTermsGate() {
        val login = openChooser()
        // One option is refused as not supported. A supported option with the terms unchecked only
        // gives the terms notice, and nothing starts.
        login.viewBinding!!.loginOptionTwitter.performClick()
        assertEquals(login.getString(R.string.login_mode_is_not_support), ShadowToast.getTextOfLatestToast())
        login.viewBinding!!.loginOptionMicrosoft.performClick()
        assertEquals(login.getString(R.string.loginPoliciesNotice), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(login).nextStartedActivity)
    }

    @Test
    fun webSignInCompletesAgainstTheStandInAndOpensMain() {
        val login = openChooser()
        login.viewBinding!!.loginPolicies.isChecked = true
        login.viewBinding!!.loginOptionMicrosoft.performClick()
        // The web screen receives the provider as the authLoginProvider extra, with the client id
        // that the stub serves.
        val toWeb = shadowOf(login).nextStartedActivityForResult.intent
        assertEquals(ThirdPartyLoginActivity::class.java.name, toWeb.component!!.className)
        assertEquals("stub-microsoft-client", toWeb.getParcelableExtra<LoginProvider>("authLoginProvider")!!.clientId)

        // The WebView is asked for the provider's page; the stand-in answers it with a redirect.
        val web = Robolectric.buildActivity(ThirdPartyLoginActivity::class.java, toWeb).setup().get()
        val webView = web.findViewById<WebView>(R.id.webpageWebView)
        // Fetches the loaded URL directly without following redirects, so that the 302 and its
        // Location header can be read and handed to the WebView client as if the page had
        // redirected.
        val page = URL(shadowOf(webView).lastLoadedUrl).openConnection() as HttpURLConnection
        page.instanceFollowRedirects = false
        assertEquals(302, page.responseCode)
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, page.getHeaderField("Location"))

        // AppAuth turns the redirect into its response, which travels back unchanged.
        val toAppAuth = shadowOf(web).nextStartedActivityForResult.intent
        val appAuth = Robolectric.buildActivity(AuthorizationManagementActivity::class.java, toAppAuth).setup().get()
        assertEquals(Activity.RESULT_OK, shadowOf(appAuth).resultCode)
        // The results go back in order: AppAuth's result to the web screen, then the web screen's
        // code and intent to the chooser.
        shadowOf(web).receiveResult(toAppAuth, Activity.RESULT_OK, shadowOf(appAuth).resultIntent)
        shadowOf(login).receiveResult(toWeb, shadowOf(web).resultCode, shadowOf(web).resultIntent)

        // The chooser handles the result asynchronously; it caches a token, opens the main screen
        // and finishes.
        idleUntil { login.isFinishing }
        assertNotNull(SignInCache.token())
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun phoneOptionOpensThePhoneFormWhoseSignInOpensMain() {
        val login = openChooser()
        login.viewBinding!!.loginPhone.performClick()
        // The phone option also checks the terms first.
        assertEquals(login.getString(R.string.loginPoliciesNotice), ShadowToast.getTextOfLatestToast())
        login.viewBinding!!.loginPolicies.isChecked = true
        login.viewBinding!!.loginPhone.performClick()
        val toPhone = shadowOf(login).nextStartedActivityForResult.intent
        val phone = Robolectric.buildActivity(PhoneLoginActivity::class.java, toPhone).setup().get()
        // The stub records the sent code under a key made of the channel and the number with +1 in
        // front, which is the key read below.
        phone.findViewById<EditText>(R.id.loginPhoneNumber).setText("5550100")
        phone.findViewById<View>(R.id.loginPhoneSendCode).performClick()
        // The button's label turning into the 60-second countdown shows that the code was sent.
        idleUntil { phone.findViewById<TextView>(R.id.loginPhoneSendCode).text == "Resend (60 s)" }
        phone.findViewById<EditText>(R.id.loginPhoneVerifyCode).setText(stub.server.sentCodes.getValue("mobile:+15550100").code)
        phone.findViewById<View>(R.id.loginPhoneSignIn).performClick()
        idleUntil { phone.isFinishing }
        // The phone screen returns no intent, so only its result code goes back to the chooser.
        shadowOf(login).receiveResult(toPhone, shadowOf(phone).resultCode, null)
        assertTrue(login.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
    }

    @Test
    fun failedWebSignInShowsTheFailure() {
        val login = openChooser()
        login.viewBinding!!.loginPolicies.isChecked = true
        login.viewBinding!!.loginOptionFacebook.performClick()
        val toWeb = shadowOf(login).nextStartedActivityForResult.intent
        // A cancelled web result leaves no token cached and puts the failure text somewhere in the
        // window.
        shadowOf(login).receiveResult(toWeb, Activity.RESULT_CANCELED, null)
        idleUntil { login.window.decorView.hasText(login.getString(R.string.loginOauthFailure)) }
        assertNull(SignInCache.token())
    }

    @Test
    fun failedProviderFetchOffersRetry() {
        // An unreachable API address makes the provider fetch fail and brings up a retry dialog.
        // The working URL is restored before retry is pressed, so the second fetch succeeds.
        AppPreferences.get().edit().putString("apiBaseUrl", "http://127.0.0.1:1/").commit()
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        idleUntil { ShadowAlertDialog.getLatestAlertDialog() != null }
        AppPreferences.get().edit().putString("apiBaseUrl", stub.server.baseUrl).commit()
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { login.viewBinding!!.loginPrimaryOptions.visibility == View.VISIBLE }
    }

    @Test
    @Config(qualifiers = "w1000dp-h1000dp")
    fun wideScreenSignsInByBarcode() {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        assertNull(login.viewBinding)
        assertEquals(BarcodeSignInActivity::class.java.name, shadowOf(login).nextStartedActivity.component!!.className)
        // Recreated with the barcode screen still open: no second one is started.
        for (type in listOf(LoginActivity::class.java, SignInV2Activity::class.java))
            // Passing a Bundle to setup hands the activity a saved state, which is how recreation
            // is simulated for both choosers.
            assertNull(shadowOf(Robolectric.buildActivity(type).setup(Bundle()).get()).nextStartedActivity)
    }

    @Test
    fun secondChooserStartsTheWebFlowBehindTheTermsAndShowsItsFailure() {
        val v2 = Robolectric.buildActivity(SignInV2Activity::class.java).setup().get()
        // The view model comes from the activity's own store, so it is the instance the screen
        // uses, and a non-empty providers list shows that loading has finished.
        val viewModel = ViewModelProvider(v2)[ThirdApiSignInViewModel::class.java]
        idleUntil { viewModel.providers.isNotEmpty() }
        v2.findViewById<View>(R.id.loginOptionMicrosoft).performClick()
        // With the terms unchecked nothing starts. After checking, the web screen starts, and a
        // cancelled result from it shows a dialog.
        assertNull(shadowOf(v2).nextStartedActivity)
        v2.findViewById<CheckBox>(R.id.loginPhonePolicies).isChecked = true
        v2.findViewById<View>(R.id.loginOptionMicrosoft).performClick()
        val toWeb = shadowOf(v2).nextStartedActivityForResult.intent
        assertEquals(ThirdPartyLoginActivity::class.java.name, toWeb.component!!.className)
        shadowOf(v2).receiveResult(toWeb, Activity.RESULT_CANCELED, null)
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
    }
}
