/*
 * Robolectric tests of the main screen's home page against the stub server. The page shows the
 * stored region, mode and location. A tap on the connect control walks through sign-in, the
 * account restriction, VPN consent and the connect command to the service. A connected state shows
 * the server name and reacts to setting events. After each test Disabled is published to
 * VpnBackend, whose state is static, so a Connected state does not carry over into the next test.
 */
package home

import account.SignInCache
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.nortazo.booster.MainActivity
import com.nortazo.booster.R
import com.nortazo.booster.home.barcode.RemoteSignInResult
import com.nortazo.booster.home.region.VpnProtocol
import com.nortazo.booster.vpn.AccountTier
import com.nortazo.booster.vpn.VpnBackend
import com.nortazo.vpn.VpnState
import event.SettingEvent
import kotlinx.serialization.json.jsonPrimitive
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import prefs.AppPreferences
import testing.SignedApp
import testing.Stub
import testing.awaitUntil
import vpn.VpnConnection

@RunWith(RobolectricTestRunner::class)
class HomePageTest {
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()

    @After
    fun tearDown() = VpnBackend.publish(VpnState.Disabled)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Builds and sets up the main activity, then drains the main looper so that posted UI updates
     * apply.
     */
    private fun open(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Signs in the stub account named home and sets its restricted flag on the server. Only the
     * token is cached, so the tier data comes from later refreshes.
     */
    private fun signIn(restricted: Boolean = false) {
        val token = stub.server.signIn("home")["token"]!!.jsonPrimitive.content
        stub.server.accounts["home"]!!.data["restricted"] = restricted
        SignInCache.save(RemoteSignInResult(token))
    }

    private fun MainActivity.tap() {
        // Waits until the account profile has loaded or no sign-in is cached, so that the tap
        // meets settled account state.
        awaitUntil(20_000) { AccountTier.profile() != null || SignInCache.result() == null }
        findViewById<View>(R.id.homeConnProgress).performClick()
        idle()
    }

    @Test
    fun pageShowsStoredRegionModeAndLocation() {
        // commit writes synchronously, so the page reads the region, the disabled automatic
        // selection and the mode when it is created.
        AppPreferences.get().edit().putString("historyNode", "Tokyo").putBoolean("automaticNodeSelection", false)
            .putString("vpnProxyMode", "APPLICATION_MODE").commit()
        val page = open()
        assertEquals("Tokyo", page.text(R.id.homeRegionTitle))
        assertEquals(page.getString(R.string.homeModeApp), page.text(R.id.homeModeValue))
        assertEquals(page.getString(R.string.homeConnStateDisconnected), page.text(R.id.homeConnState))
        // The location arrives asynchronously; the stub reports the loopback address.
        awaitUntil(20_000) { idle(); page.findViewById<View>(R.id.homeUserLocationContainer).isShown }
        assertEquals("127.0.0.1", page.text(R.id.homeUserLocation))
    }

    @Test
    fun tapOpensSignInShowsRestrictionAsksConsentOrConnects() {
        val page = open()
        // With no sign-in the tap opens the login screen.
        page.tap()
        assertEquals("com.nortazo.booster.login.LoginActivity", shadowOf(page).nextStartedActivity.component!!.className)

        signIn(restricted = true)
        // Once refresh picks up the restricted account, the tap shows the restriction dialog
        // instead of connecting.
        AccountTier.refresh()
        page.tap()
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(page.getString(R.string.homeConnRestricted), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())

        signIn()
        AccountTier.refresh()
        // Waits for the unrestricted profile, because refresh finishes asynchronously.
        awaitUntil(20_000) { AccountTier.profile()?.restricted == false }
        val consent = Intent("consent")
        // A non-null prepare result means VPN consent is still needed, so the tap starts that
        // intent. With null, consent counts as granted and the tap sends the connect command to
        // the service.
        ShadowVpnService.setPrepareResult(consent)
        page.tap()
        assertEquals("consent", shadowOf(page).nextStartedActivity.action)

        ShadowVpnService.setPrepareResult(null)
        page.tap()
        val command = shadowOf(page.application as Application).nextStartedService
        assertEquals("com.nortazo.booster.vpn.VpnConnManService.ACTION_CONNECT", command.action)
    }

    @Test
    fun connectedStateShowsServerAndSettingChangesOfferReconnect() {
        val page = open()
        // The connection is set first so that the Connected state has a server name to show.
        VpnBackend.connection = VpnConnection("tokyo-1", VpnProtocol.VpnProtocolCode1)
        VpnBackend.publish(VpnState.Connected)
        idle()
        assertEquals(page.getString(R.string.homeConnStateConnected), page.text(R.id.homeConnState))
        assertEquals("tokyo-1", page.text(R.id.homeConnServerName))

        // Automatic selection was already on: nothing changes.
        EventBus.getDefault().post(SettingEvent("1", null))
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        // A different setting value while connected shows a dialog that offers to reconnect.
        EventBus.getDefault().post(SettingEvent("2", null))
        idle()
        assertEquals(true, ShadowDialog.getLatestDialog()?.isShowing)
    }
}
