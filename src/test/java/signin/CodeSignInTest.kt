/*
 * Drives the code, email and username sign-in screens and the calling-code picker against the Stub
 * server. sendCode types an identifier, taps send, waits for the 60-second resend label and
 * returns the code the server recorded under a key built from the identifier. A phone key includes
 * the calling code: "mobile:+86..." where China is set, and "mobile:+1..." in the test that sets
 * none. assertSignedIn waits for the screen to finish with RESULT_OK and a cached token. The
 * phone, email and username screens use the same view ids, so the helpers serve all three.
 */
package signin

import account.SignInCache
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.R
import com.nortazo.booster.login.CallingCodesActivity
import com.nortazo.booster.login.EmailSignInActivity
import com.nortazo.booster.login.PhoneLoginActivity
import com.nortazo.booster.login.UsernameSignInActivity
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.sentCodes
import testing.SignedApp
import testing.Stub
import testing.awaitUntil

@RunWith(RobolectricTestRunner::class)
class CodeSignInTest {
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()

    private fun <T : AppCompatActivity> launch(type: Class<T>) = Robolectric.buildActivity(type).setup().get()
    /**
     * Each poll drains the main looper before the condition is checked, for up to 20 seconds.
     */
    private fun idleUntil(condition: () -> Boolean) = awaitUntil(20000) { shadowOf(Looper.getMainLooper()).idle(); condition() }
    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun sendCode(activity: Activity, identifier: String, key: String): String {
        activity.type(R.id.loginPhoneNumber, identifier)
        activity.click(R.id.loginPhoneSendCode)
        val send = activity.findViewById<Button>(R.id.loginPhoneSendCode)
        // The label reads 60 s right after sending, and the button must stay disabled during the
        // countdown.
        idleUntil { send.text == "Resend (60 s)" }
        assertFalse(send.isEnabled)
        // getValue throws if the server recorded no code under that key.
        return stub.server.sentCodes.getValue(key).code
    }

    private fun assertSignedIn(activity: Activity) {
        idleUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertTrue(SignInCache.token() != null)
    }

    @Test
    fun phoneSendsACodeThatCountsDownAndSignsIn() {
        val activity = launch(PhoneLoginActivity::class.java)
        // With calling code 86, "138 0000 0000" is sent as +8613800000000: the spaces are dropped
        // and the code is put in front.
        activity.viewModel.callingCode.value = CallingCode("CN", "China", 86)
        val code = sendCode(activity, "138 0000 0000", "mobile:+8613800000000")
        // Moving the main looper clock on by one second takes the label from 60 to 59.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals("Resend (59 s)", activity.findViewById<Button>(R.id.loginPhoneSendCode).text)

        activity.type(R.id.loginPhoneVerifyCode, code)
        activity.click(R.id.loginPhoneSignIn)
        assertSignedIn(activity)
    }

    @Test
    fun phoneShowsTheServersRefusalOfAWrongCodeAndStays() {
        val activity = launch(PhoneLoginActivity::class.java)
        val code = sendCode(activity, "5550100", "mobile:+15550100")
        // Picks a code that differs from the sent one, whatever the sent code is.
        activity.type(R.id.loginPhoneVerifyCode, if (code == "000000") "000001" else "000000")
        activity.click(R.id.loginPhoneSignIn)
        idleUntil { ShadowToast.getTextOfLatestToast() == "The verification code is wrong" }
        assertFalse(activity.isFinishing)
        assertNull(SignInCache.token())
    }

    @Test
    fun sendCodeIsRefusedWhileThePoliciesAreNotAccepted() {
        val activity = launch(PhoneLoginActivity::class.java)
        // After this click the policies count as not accepted, so tapping send shows the notice
        // instead of sending.
        activity.click(R.id.loginPhonePolicies)
        activity.type(R.id.loginPhoneNumber, "5550100")
        activity.click(R.id.loginPhoneSendCode)
        assertEquals(activity.getString(R.string.loginPoliciesNotice), ShadowToast.getTextOfLatestToast())
        // The sleep gives any stray background request time to reach the server before the test
        // checks that no code was recorded.
        Thread.sleep(300)
        assertTrue(stub.server.sentCodes.isEmpty())
    }

    @Test
    fun emailSendsACodeAndSignsIn() {
        val activity = launch(EmailSignInActivity::class.java)
        val code = sendCode(activity, "ann@example.com", "email:ann@example.com")
        activity.type(R.id.loginPhoneVerifyCode, code)
        activity.click(R.id.loginPhoneSignIn)
        assertSignedIn(activity)
    }

    @Test
    fun usernameSignsInWithThePasswordSetAndRefusesAnother() {
        // The account keyed by this phone identifier is created by signing in, and its password is
        // then set; the form signs in as user1 with that password.
        stub.server.signIn("mobile:+15550100")
        stub.server.accounts.getValue("mobile:+15550100").data["password"] = "s3cret"
        val activity = launch(UsernameSignInActivity::class.java)
        activity.type(R.id.loginPhoneNumber, "user1")
        activity.type(R.id.loginPhoneVerifyCode, "wrong")
        activity.click(R.id.loginPhoneSignIn)
        idleUntil { ShadowToast.getTextOfLatestToast() == "Wrong username or password" }
        activity.type(R.id.loginPhoneVerifyCode, "s3cret")
        activity.click(R.id.loginPhoneSignIn)
        assertSignedIn(activity)
        // A newly launched username screen opens with user1 already filled in.
        assertEquals("user1", launch(UsernameSignInActivity::class.java).findViewById<EditText>(R.id.loginPhoneNumber).text.toString())
    }

    @Test
    fun callingCodeListFiltersAndHandsTheChosenCodeToThePhoneForm() {
        val phone = launch(PhoneLoginActivity::class.java)
        phone.click(R.id.loginPhoneCountryCode)
        // The picker is started for a result; its intent is used to build the list so the result
        // can be routed back.
        val request = shadowOf(phone).nextStartedActivityForResult
        val list = Robolectric.buildActivity(CallingCodesActivity::class.java, request.intent).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.callCodesRecycler)
        // Laid out before reading the first child, which is the search field at the top of the
        // list.
        recycler.layout(0, 0, 1080, 1920)
        (recycler.getChildAt(0) as EditText).setText("japan")
        // "japan" narrows the list to one code. The search row stays at position 0, so the code
        // sits at position 1.
        idleUntil { list.itemAdapter.currentList.size == 1 }
        // Laid out again so the filtered row gets a view holder.
        recycler.layout(0, 0, 1080, 1920)
        recycler.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(list.isFinishing)

        val result = shadowOf(list)
        // The picker's result code and intent are handed to the phone screen, whose button then
        // shows +81.
        shadowOf(phone).receiveResult(request.intent, result.resultCode, result.resultIntent)
        idleUntil { phone.findViewById<Button>(R.id.loginPhoneCountryCode).text == "+81" }
        // Restored after the process was ended: a new view model still loads the codes.
        val restored = Robolectric.buildActivity(CallingCodesActivity::class.java).setup(Bundle()).get()
        idleUntil { restored.itemAdapter.currentList.isNotEmpty() }
    }
}
