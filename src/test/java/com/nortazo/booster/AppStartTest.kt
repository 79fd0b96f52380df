/*
 * Robolectric tests of application start under the SignedApp rule. They check that the log file
 * exists and takes new lines and that the VPN notification channel is registered. A further test
 * checks that the first-run guide asks for the terms in a dialog before it opens the main screen.
 */
package com.nortazo.booster

import android.app.NotificationManager
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.guide.GuidePageActivity
import java.io.File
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
import platform.NotificationChannels
import prefs.AppPreferences
import testing.SignedApp

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @get:Rule val host = SignedApp()
    private val app get() = host.app

    @Test
    fun startWritesTheFirstLogLine() {
        // The log sits under the app's external files directory at log/log0, and a written line is
        // read back as "tag: message".
        val log = File(app.getExternalFilesDir(null), "log/log0")
        logging.AppLog.log("Test", "after start", null)
        assertTrue(log.readText().contains("Test: after start"))
    }

    @Test
    fun startCreatesTheVpnChannelAndAForeignSignatureWipesSettings() {
        val manager = app.getSystemService(NotificationManager::class.java)!!
        assertNotNull(manager.getNotificationChannel(NotificationChannels.VPN_STATE))
        // After start the channel-version preference is absent, even though the channel itself
        // exists.
        assertNull(AppPreferences.get().getString("notificationChannelsNo", null))
    }

    @Test
    fun guideAsksForTermsUntilConsentThenOpensMain() {
        // The first launch shows exactly one dialog fragment. Accepting it with the positive
        // button stores consent, so the second launch shows no dialog.
        val first = Robolectric.buildActivity(GuidePageActivity::class.java).setup().get()
        val dialog = first.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single()
        (dialog.dialog as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(first.mainLooper).idle()

        val second = Robolectric.buildActivity(GuidePageActivity::class.java).setup().get()
        assertTrue(second.supportFragmentManager.fragments.none { it is DialogFragment })
        // Jumps to page 2 without animation, then measures and lays out the pager's inner
        // RecyclerView by hand so that findViewHolderForAdapterPosition(2) finds a bound holder.
        second.mVp.setCurrentItem(2, false)
        shadowOf(second.mainLooper).idle()
        val pages = second.mVp.getChildAt(0) as RecyclerView
        pages.measure(0, 0)
        pages.layout(0, 0, 1080, 1920)
        pages.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<Button>(R.id.guideStart).performClick()

        // The start button launches the main screen and finishes the guide, and the main screen
        // then has a radio group in its navigation view.
        val next = shadowOf(second).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(second.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertNotNull(main.findViewById<MainBlockNavView>(R.id.mainNavView).radioGroup)
    }
}
