/*
 * Robolectric tests of barcode sign-in, in which a code screen and a phone share one session held
 * by the stub server. The code screen shows a barcode for a session, the phone opens a confirm
 * screen for that session's uuid, and the scanner screen reads a code from a delivered frame.
 * Helpers advance the main looper until a condition holds and read the shown code back by running
 * the barcode detector over its bitmap. They also record every launched screen so that teardown
 * can destroy it. The rules run in order, the signed app first and then the stub server.
 */
package barcode

import account.SignInCache
import account.SignInRepository
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.kathline.barcode.BarcodeScannerProcessor
import com.kathline.barcode.CameraSourcePreview
import com.nortazo.booster.R
import com.nortazo.booster.home.barcode.BarcodeSignInActivity
import com.nortazo.booster.home.barcode.BarcodeSignInCode
import com.nortazo.booster.home.barcode.BarcodeSignInConfirmActivity
import com.nortazo.booster.home.barcode.BarcodeSignInScannerActivity
import com.nortazo.booster.home.barcode.RemoteSignInResult
import java.time.Duration
import kotlinx.coroutines.runBlocking
import network.AppJson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.BarcodeSessions
import stubs.server.barcode
import testing.SignedApp
import testing.Stub
import testing.awaitUntil

/**
 * Before each check the main looper's clock is advanced by 100 ms so that posted delays come due;
 * awaitUntil repeats the block within its 10 000 bound.
 */
private fun pump(condition: () -> Boolean) = awaitUntil(10_000) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    condition()
}

/**
 * Gives null until the image view holds a bitmap, and also null unless the detector finds exactly
 * one barcode, so a blank or ambiguous image never reads as a code.
 */
private fun shownCode(activity: Activity): String? =
    (activity.findViewById<ImageView>(R.id.codeSignInCode).drawable as? BitmapDrawable)
        ?.let { BarcodeScannerProcessor().detect(it.bitmap).singleOrNull()?.rawValue }

/**
 * Shared by all tests in the class and emptied by closeScreens after each one.
 */
private val screens = mutableListOf<ActivityController<out Activity>>()

/** Starts a screen; each is destroyed after the test, so that none polls on into the next. */
private fun launch(type: Class<out Activity>, intent: Intent? = null): Activity =
    Robolectric.buildActivity(type, intent).setup().also { screens += it }.get()

/**
 * Opens the confirm screen the way the phone does, with the session uuid under the argUuid extra.
 */
private fun confirmScreen(uuid: String) = launch(BarcodeSignInConfirmActivity::class.java,
    Intent(RuntimeEnvironment.getApplication(), BarcodeSignInConfirmActivity::class.java).putExtra("argUuid", uuid))

@RunWith(RobolectricTestRunner::class)
class BarcodeSignInTest {
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()
    private val sessions get() = stub.server.barcode.sessions

    // Signs in as the named stub account by storing the server's sign-in result and syncing the
    // repository, then returns the cached token, which must be non-null.
    private fun signIn(key: String): String {
        SignInCache.save(AppJson.decodeFromString(RemoteSignInResult.serializer(), stub.server.signIn(key).toString()))
        runBlocking { SignInRepository.sync() }
        return SignInCache.token()!!
    }

    @After
    fun closeScreens() {
        // Walks each controller through pause, stop and destroy, then empties the list.
        screens.onEach { it.pause().stop().destroy() }.clear()
    }

    @Test
    fun codeScreenSignsInWhenThePhoneConfirms() {
        val tv: Activity = launch(BarcodeSignInActivity::class.java)
        pump { shownCode(tv) != null }
        // single() also checks that the code screen created exactly one session.
        val uuid = sessions.keys.single()
        assertEquals(BarcodeSignInCode.url(uuid), shownCode(tv))

        val phoneToken = signIn("phone")
        val phone = confirmScreen(uuid)
        // Waits until the code screen shows its overlay after the confirm screen has opened the
        // session, and only then confirms.
        pump { tv.findViewById<View>(R.id.codeSignInCodeOverlay).isVisible }
        phone.findViewById<View>(R.id.codeSignInConfirmActionOk).performClick()
        pump { phone.isFinishing && tv.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(phone).resultCode)
        assertEquals(Activity.RESULT_OK, shadowOf(tv).resultCode)
        // The code screen keeps a token of its own for the confirming account.
        assertNotEquals(phoneToken, SignInCache.token())
        // On the server the new token maps to the phone account, so the two tokens belong to one
        // account.
        assertEquals(stub.server.accounts["phone"], stub.server.tokens[SignInCache.token()])
    }

    @Test
    fun expiredCodeIsReplaced() {
        // A 1-second lifetime lets the first session expire quickly; the longer lifetime, set once
        // that session exists, keeps its replacement alive for the rest of the test.
        stub.server.barcode.lifetimeSeconds = 1
        val tv: Activity = launch(BarcodeSignInActivity::class.java)
        pump { sessions.isNotEmpty() }
        stub.server.barcode.lifetimeSeconds = 120
        // Passes once a second session exists and the shown code matches the last key in sessions.
        pump { sessions.size >= 2 && shownCode(tv) == BarcodeSignInCode.url(sessions.keys.last()) }
        assertFalse(tv.isFinishing)
    }

    @Test
    fun confirmingAnExpiredCodeShowsTheError() {
        // With a lifetime of zero the session is expired as soon as it is created, so the
        // confirmation is refused.
        stub.server.barcode.lifetimeSeconds = 0
        val uuid = stub.server.barcode.create(null).uuid
        signIn("phone")
        val phone = confirmScreen(uuid)
        phone.findViewById<View>(R.id.codeSignInConfirmActionOk).performClick()
        // Waits for a dialog with a non-empty message; after that the screen stays open and the
        // server marks the session EXPIRED.
        pump { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.isNotEmpty() == true }
        val message = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals("This sign-in code has expired", message.text.toString())
        assertFalse(phone.isFinishing)
        assertEquals(BarcodeSessions.EXPIRED, sessions[uuid]!!.status)
    }

    @Test
    fun scanOpensTheConfirmScreenOnlyWhenSignedIn() {
        // Encodes a bare id rather than a BarcodeSignInCode.url, and the scanner still passes that
        // id on as argUuid.
        val frame = BarcodeSignInCode.draw("0123abcdef", 256)
        // Runs before any signIn call in this test, so the first scanner screen sees a signed-out
        // user.
        runBlocking { SignInRepository.sync() }
        val signedOut: Activity = launch(BarcodeSignInScannerActivity::class.java)
        signedOut.findViewById<CameraSourcePreview>(R.id.codeSignInPreview).deliver(frame)
        // The refusal shows as a snackbar, and no activity is started.
        pump { signedOut.findViewById<TextView>(com.google.android.material.R.id.snackbar_text) != null }
        assertEquals(host.app.getString(R.string.mainErrorNotSignedIn),
            signedOut.findViewById<TextView>(com.google.android.material.R.id.snackbar_text).text.toString())
        assertNull(shadowOf(signedOut).nextStartedActivity)

        signIn("phone")
        val signedIn: Activity = launch(BarcodeSignInScannerActivity::class.java)
        signedIn.findViewById<CameraSourcePreview>(R.id.codeSignInPreview).deliver(frame)
        // For a signed-in user the start happens while the frame is delivered, so it is read
        // without pumping the looper.
        val next = shadowOf(signedIn).nextStartedActivity
        assertEquals(BarcodeSignInConfirmActivity::class.java.name, next.component!!.className)
        assertEquals("0123abcdef", next.getStringExtra("argUuid"))
    }
}
