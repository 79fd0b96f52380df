/*
 * Covers the settings screens without the Stub server. Each settings row starts its own screen.
 * Sign-out, once the dialog is confirmed, clears the cached sign-in and finishes. The protocol
 * screen shows the stored protocol checked and stores a new choice. The always-on screen opens the
 * system VPN settings. Started activities are read from Robolectric's record of intents rather
 * than launched. The nested Events class collects SettingEvent objects for the protocol test.
 */
package settings

import account.AccountRepository
import account.AccountState
import account.SignInCache
import android.content.DialogInterface
import android.os.Looper
import android.provider.Settings
import android.widget.RadioButton
import androidx.appcompat.app.AlertDialog
import com.nortazo.booster.R
import com.nortazo.booster.home.barcode.RemoteSignInResult
import com.nortazo.booster.mine.about.LogActivity
import com.nortazo.booster.mine.settings.AlwaysOnVpnSettingActivity
import com.nortazo.booster.mine.settings.SettingsActivity
import com.nortazo.booster.mine.settings.TransProtocolSettingActivity
import event.SettingEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import prefs.AppPreferences
import testing.SignedApp
import testing.awaitUntil

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {
    @get:Rule val host = SignedApp()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun eachRowOpensItsScreen() {
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // Each row id maps to the class name its click must start. nextStartedActivity removes the
        // intent it returns, so each click is checked against its own intent.
        val rows = mapOf(
            R.id.settingsTransProtocol to TransProtocolSettingActivity::class.java.name,
            R.id.settingsAlwaysOn to AlwaysOnVpnSettingActivity::class.java.name,
            R.id.settingsLog to LogActivity::class.java.name,
        )
        rows.forEach { (row, screen) ->
            activity.findViewById<android.view.View>(row).performClick()
            assertEquals(screen, shadowOf(activity).nextStartedActivity.component!!.className)
        }
    }

    @Test
    fun signOutAfterConfirmationClearsTheAccount() {
        // Any cached token counts as signed in here; the wait below lets the sign-out row become
        // shown before it is clicked.
        SignInCache.save(RemoteSignInResult("token"))
        val activity = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val logOut = activity.findViewById<android.view.View>(R.id.settingsLogOut)
        awaitUntil(20_000) { idle(); logOut.isShown }
        logOut.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        awaitUntil(20_000) { idle(); activity.isFinishing }
        // After confirming, the cache holds no result and the account state is an Error.
        assertNull(SignInCache.result())
        assertTrue(AccountRepository.accountState.value is AccountState.Error)
    }

    @Test
    fun storedProtocolIsCheckedAndANewChoiceIsStored() {
        // commit writes before the screen is built, so the screen reads OpenVpnTCP when it is
        // created.
        AppPreferences.get().edit().putString("connProtocol", "OpenVpnTCP").commit()
        val activity = Robolectric.buildActivity(TransProtocolSettingActivity::class.java).setup().get()
        assertTrue(activity.findViewById<RadioButton>(R.id.transProtocolTcp).isChecked)
        // Registered after the screen is built and unregistered right after the click, so only
        // events from that click are collected.
        val events = Events().also { EventBus.getDefault().register(it) }
        activity.findViewById<RadioButton>(R.id.transProtocolWireGuard).performClick()
        EventBus.getDefault().unregister(events)
        assertEquals("WireGuard", AppPreferences.get().getString("connProtocol", null))
        // The new choice posts one event, of type "3".
        assertEquals(listOf("3"), events.got.map { it.type })
        // Checking WireGuard must also uncheck the TCP option.
        assertTrue(!activity.findViewById<RadioButton>(R.id.transProtocolTcp).isChecked)
    }

    /**
     * A separate subscriber object, so only the protocol test registers anything with EventBus.
     */
    class Events {
        val got = mutableListOf<SettingEvent>()
        @Subscribe fun on(event: SettingEvent) { got += event }
    }

    @Test
    fun alwaysOnButtonOpensTheSystemVpnSettings() {
        val activity = Robolectric.buildActivity(AlwaysOnVpnSettingActivity::class.java).setup().get()
        activity.findViewById<android.view.View>(R.id.alwaysOnVpnSettings).performClick()
        // Only the intent's action is compared; the screen is expected to open the system VPN
        // settings.
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }
}
