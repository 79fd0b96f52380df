/*
 * Exercises the app's secondary screens under Robolectric with the signed-app and stub-server
 * rules: a help page and a payment page on WebView, a QR code screen, a USDT payment screen
 * waiting on its order, and the update offer on the sign-in screen. Tests idle the main looper,
 * sometimes after sleeping, so that work posted from background calls has run before each
 * assertion.
 */
package sub

import account.SignInCache
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.KeyEvent
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R
import com.nortazo.booster.home.barcode.RemoteSignInResult
import com.nortazo.booster.login.LoginActivity
import com.nortazo.booster.main.WebpageActivity
import com.nortazo.booster.sub.SubBarcodeActivity
import com.nortazo.booster.sub.SubPaymentActivity
import com.nortazo.booster.sub.SubUsdtPayActivity
import kotlinx.serialization.json.jsonPrimitive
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
import stubs.server.markPaid
import stubs.server.placeOrder
import stubs.server.publishRelease
import testing.SignedApp
import testing.Stub
import testing.awaitUntil

@RunWith(RobolectricTestRunner::class)
class SubScreensTest {
    /**
     * Rule order 0 makes SignedApp wait out the start-up signature check before Stub starts the
     * server and writes apiBaseUrl.
     */
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * Builds an explicit Intent for T, adds the caller's extras through the lambda and runs
     * setup(), which takes the activity through create, start and resume; the controller is
     * returned for later lifecycle steps.
     */
    private inline fun <reified T : Activity> start(intent: Intent.() -> Unit) =
        Robolectric.buildActivity(T::class.java, Intent(org.robolectric.RuntimeEnvironment.getApplication(), T::class.java).apply(intent)).setup()

    @Test
    fun webPageLoadsItsAddressShowsTitleAndBackWalksHistory() {
        val page = start<WebpageActivity> { putExtra("argUrl", "https://example.org/a"); putExtra("argTitle", "Help") }.get()
        val web = page.findViewById<WebView>(R.id.webpageWebView)
        assertEquals("https://example.org/a", shadowOf(web).lastLoadedUrl)
        assertEquals("Help", page.findViewById<MaterialToolbar>(R.id.webpageToolbar).title)
        // Two history entries let the first back press step back once without closing the page;
        // the second press then has nothing left to go back to.
        shadowOf(web).pushEntryToHistory("https://example.org/a"); shadowOf(web).pushEntryToHistory("https://example.org/b")
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(web).goBackInvocations)
        assertFalse(page.isFinishing)
        page.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertEquals(1, shadowOf(web).goBackInvocations) // history ends: back falls to the default, closing
    }

    @Test
    fun paymentPageLoadsHtmlAndEndsAtItsReturnAddress() {
        // Here argUrl carries markup rather than an address, and the page loads it as data, as the
        // lastLoadData check shows.
        val page = start<SubPaymentActivity> { putExtra("argUrl", "<html><body>pay</body></html>"); putExtra("argObserve", true) }.get()
        val web = page.findViewById<WebView>(R.id.webpageWebView)
        assertEquals("<html><body>pay</body></html>", shadowOf(web).lastLoadData.data)
        // An ordinary checkout address is left to the WebView (false), while one on the pay/return
        // path is taken over and ends the page with RESULT_OK.
        assertFalse(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://pay.example/checkout"))
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "https://pay.example/pay/return?status=1"))
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun barcodeScreenDrawsQrCodeOfItsContent() {
        val page = start<SubBarcodeActivity> { putExtra("argContent", "https://pay.example/order/7") }.get()
        idle()
        val bitmap = (page.findViewById<ImageView>(R.id.subBarcodeImg).drawable as BitmapDrawable).bitmap
        // Decoding the drawn pixels with ZXing proves that the image is a readable QR code of
        // exactly the content passed in, not just that some bitmap was set.
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        assertEquals("https://pay.example/order/7", QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
    }

    @Test
    fun usdtScreenShowsOrderAndFinishesOnlyOncePaid() {
        SignInCache.save(RemoteSignInResult(stub.server.signIn("payer")["token"]!!.jsonPrimitive.content))
        val orderId = stub.server.placeOrder(stub.server.accounts.getValue("payer"))
        // The "" extra holds three '|'-separated fields; the address shown must be the middle one,
        // TXaddr123, and the order number shown must end in "-" and the id.
        val controller = start<SubUsdtPayActivity> { putExtra("0", orderId); putExtra("", "USDT-TRC20|TXaddr123|9.99") }
        val page = controller.get()
        assertEquals("TXaddr123", page.findViewById<TextView>(R.id.payaddress).text.toString())
        assertTrue(page.findViewById<TextView>(R.id.orderid).text.endsWith("-$orderId"))
        // Waiting 2.5 s and then idling gives the screen time to see the order still unpaid; it
        // must stay open.
        Thread.sleep(2500); idle()
        assertFalse(page.isFinishing)
        stub.server.markPaid(orderId)
        // Each poll idles the main looper so that results posted from background work are handled
        // before isFinishing is read.
        awaitUntil(20_000) { idle(); page.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
    }

    @Test
    fun updateIsOfferedOnlyAboveTheAppsVersionAndAtMostEveryFiveMinutes() {
        stub.server.publishRelease(206, "1.5.2", "same")
        val first = Robolectric.buildActivity(LoginActivity::class.java).setup()
        Thread.sleep(1500); idle()
        // The release with code 206 must bring no offer; by the test name, that code is not above
        // the app's own version.
        assertNull(first.get().supportFragmentManager.findFragmentByTag("releaseUpdate"))
        stub.server.publishRelease(207, "1.5.3", "fixes", requiredVerCode = 207)
        first.pause().stop().start().resume()
        Thread.sleep(1500); idle()
        assertNull(first.get().supportFragmentManager.findFragmentByTag("releaseUpdate"))
        val second = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        awaitUntil(20_000) { idle(); second.supportFragmentManager.findFragmentByTag("releaseUpdate") != null }
        // A new LoginActivity does show the dialog, where the resumed one did not, and with
        // requiredVerCode 207 the dialog cannot be cancelled.
        assertFalse((second.supportFragmentManager.findFragmentByTag("releaseUpdate") as DialogFragment).isCancelable)
    }
}
