/*
 * Checks the set-password screen against the Stub server, reading the stored password straight
 * from the server's account data. open signs in account "user", caches the token and builds the
 * screen with the RequireCurrent flag. It then recreates the screen, so both tests run on a
 * restored activity. submit fills the three fields and taps submit, and error reads the shown
 * error text.
 */
package settings

import account.SignInCache
import android.app.Activity
import android.os.Looper
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.isVisible
import com.nortazo.booster.R
import com.nortazo.booster.home.barcode.RemoteSignInResult
import com.nortazo.booster.mine.settings.account.SetPasswordActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.SignedApp
import testing.Stub
import testing.awaitUntil

@RunWith(RobolectricTestRunner::class)
class SetPasswordTest {
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()

    private fun open(requireCurrent: Boolean): SetPasswordActivity {
        // The token is a JSON value whose toString keeps its quotes, so trim strips them.
        val token = stub.server.signIn("user").getValue("token").toString().trim('"')
        SignInCache.save(RemoteSignInResult(token))
        val intent = android.content.Intent(host.app, SetPasswordActivity::class.java).putExtra("RequireCurrent", requireCurrent)
        // Recreated as the system would: the restored form keeps its flag.
        return Robolectric.buildActivity(SetPasswordActivity::class.java, intent).setup().recreate().get()
    }

    private fun SetPasswordActivity.submit(current: String, password: String, confirm: String) {
        findViewById<EditText>(R.id.setPasswordCurrent).setText(current)
        findViewById<EditText>(R.id.setPasswordNew).setText(password)
        findViewById<EditText>(R.id.setPasswordConfirm).setText(confirm)
        findViewById<android.view.View>(R.id.setPasswordSubmit).performClick()
    }

    private fun SetPasswordActivity.error() = findViewById<TextView>(R.id.setPasswordError).text.toString()

    @Test
    fun passwordSetHereIsKeptByTheServer() {
        val activity = open(requireCurrent = false)
        // With the flag false, the current-password field is hidden and submitting needs only the
        // new password twice.
        assertFalse(activity.findViewById<EditText>(R.id.setPasswordCurrent).isVisible)
        activity.submit("", "secret1", "secret1")
        awaitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Once the screen finishes with RESULT_OK, the account on the server holds the submitted
        // password.
        assertEquals("secret1", stub.server.accounts.getValue("user").data["password"])
    }

    @Test
    fun mismatchedConfirmationAndWrongCurrentPasswordAreRefused() {
        val activity = open(requireCurrent = true)
        assertTrue(activity.findViewById<EditText>(R.id.setPasswordCurrent).isVisible)
        // The old password is set on the server account after the screen is open and before either
        // submit.
        stub.server.accounts.getValue("user").data["password"] = "old"
        activity.submit("old", "new1", "new2")
        // The mismatch message is compared with no wait, so the screen shows it on the click
        // itself.
        assertEquals(activity.getString(R.string.setPasswordMismatch), activity.error())
        activity.submit("wrong", "new1", "new1")
        // A wrong current password shows the server's message. The screen stays open, and the
        // stored password is unchanged.
        awaitUntil(20_000) { shadowOf(Looper.getMainLooper()).idle(); activity.error() == "The current password is wrong" }
        assertFalse(activity.isFinishing)
        assertEquals("old", stub.server.accounts.getValue("user").data["password"])
    }
}
