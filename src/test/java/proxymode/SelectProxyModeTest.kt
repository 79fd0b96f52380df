/*
 * Exercises the proxy mode screen. A mode card click stores the mode in AppPreferences, and a
 * rebuilt screen shows it checked. The app card lists installed packages, and a search box filters
 * that list. Packages are added through Robolectric's shadow PackageManager before the screen
 * opens. In the second test the test object subscribes itself to EventBus to collect the
 * SettingEvent types posted when the screen is left, and tearDown unregisters it after each test.
 */
package proxymode

import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.nortazo.booster.R
import com.nortazo.booster.home.SelectProxyModeActivity
import event.SettingEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.AppPreferences
import testing.SignedApp
import testing.awaitUntil

@RunWith(RobolectricTestRunner::class)
class SelectProxyModeTest {
    @get:Rule(order = 0) val host = SignedApp()

    private val events = mutableListOf<String>()
    /**
     * Only the event type is recorded, so assertions compare lists of type strings.
     */
    @Subscribe fun on(event: SettingEvent) { events += event.type }

    @After fun tearDown() = EventBus.getDefault().unregister(this)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * setup takes the activity through resume; the looper is then drained so work posted during
     * creation has run before views are read.
     */
    private fun open() = Robolectric.buildActivity(SelectProxyModeActivity::class.java).setup().also { idle() }

    private fun rows(page: SelectProxyModeActivity) = page.findViewById<RecyclerView>(R.id.modeAppRecycler)

    private fun install(vararg names: String) = names.forEach { name ->
        val app = android.content.pm.ApplicationInfo().apply { packageName = name; nonLocalizedLabel = name }
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>().packageManager)
            .installPackage(PackageInfo().apply { packageName = name; applicationInfo = app })
    }

    @Test
    fun modeChoiceIsStoredAndRestored() {
        val page = open().get()
        val model = ViewModelProvider(page)[ProxyModeViewModel::class.java]
        // The app card is clicked first, which starts the app list loading; the intel card then
        // sets the mode under test.
        page.findViewById<View>(R.id.modeAppCard).performClick()
        page.findViewById<View>(R.id.modeIntelCard).performClick()
        // The wait runs until the view model's initial selection is loaded, so that load is done
        // before the preference is read and the screen is rebuilt.
        awaitUntil(20_000) { idle(); model.initialSelectedApps != null }  // the app list loaded late
        assertEquals("INTEL_MODE", AppPreferences.get().getString("vpnProxyMode", null))
        val again = open().get()
        assertTrue(again.findViewById<RadioButton>(R.id.modeIntelRadio).isChecked)
    }

    @Test
    fun selectedAppsAreStoredSearchNarrows() {
        install("org.alpha.maps", "org.beta.mail")
        EventBus.getDefault().register(this)
        val page = open().get()
        page.findViewById<View>(R.id.modeAppCard).performClick()
        // After the search leaves one app there are three rows, the header and footer still
        // included.
        awaitUntil(20_000) { idle(); rows(page).adapter!!.itemCount == 4 }  // header, two apps, footer
        page.findViewById<EditText>(R.id.appListSearch).setText("beta")
        awaitUntil(20_000) { idle(); rows(page).adapter!!.itemCount == 3 }
        // Position 1 is the one app left after the header. Clicking it stores that package as the
        // whole selected set.
        rows(page).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals(setOf("org.beta.mail"), AppPreferences.get().getStringSet("selectedApps", null))
        page.onBackPressedDispatcher.onBackPressed()
        awaitUntil(20_000) { idle(); page.isFinishing }
        // Exactly one event, of type "3", is posted during the back press.
        assertEquals(listOf("3"), events)  // back posts the changed selection
    }
}
