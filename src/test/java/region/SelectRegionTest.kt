/*
 * Tests the region screen against Stub server entries. On first entry automatic node selection is
 * turned on. Tapping a node stores it and finishes the screen with RESULT_OK. The automatic card
 * clears a stored node. Pulling to refresh shows a region added afterwards. open signs a new
 * account in, caches its token, registers the test for SettingEvent and builds the activity, so
 * each test unregisters at its end. The rows sit inside regionListViewPager, and findRows walks
 * the view tree to reach them.
 */
package region

import account.SignInCache
import android.app.Activity
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.R
import com.nortazo.booster.home.SelectRegionActivity
import com.nortazo.booster.home.barcode.RemoteSignInResult
import event.SettingEvent
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import kotlinx.serialization.json.jsonPrimitive
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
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
import prefs.AppPreferences
import stubs.server.addServer
import testing.SignedApp
import testing.Stub
import testing.awaitUntil

@RunWith(RobolectricTestRunner::class)
class SelectRegionTest {
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()

    private val events = mutableListOf<String>()
    @Subscribe fun on(event: SettingEvent) { events += event.type }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    /**
     * A getter, so each read fetches AppPreferences.get() again instead of keeping one instance.
     */
    private val prefs get() = AppPreferences.get()

    private fun open(): SelectRegionActivity {
        SignInCache.save(RemoteSignInResult(stub.server.signIn("r")["token"]!!.jsonPrimitive.content))
        // Registering here pairs with the unregister call at the end of each test.
        EventBus.getDefault().register(this)
        return Robolectric.buildActivity(SelectRegionActivity::class.java).setup().get().also { idle() }
    }

    @Test
    fun firstVisitChecksAutomaticAndPickingANodeStoresIt() {
        stub.server.addServer("Tokyo", "JP", "tk1")
        // tier = 2 keeps Paris out of the basic tab's list.
        stub.server.addServer("Paris", "FR", "pa1", tier = 2)
        val page = open()
        assertTrue(page.findViewById<android.widget.RadioButton>(R.id.homeRegionAutoRadio).isChecked)
        assertTrue(prefs.getBoolean("automaticNodeSelection", false))
        var rows: RecyclerView? = null
        // The lambda assigns rows so the list found in the last poll can be used after the wait.
        awaitUntil(20_000) { idle(); rows = findRows(page); (rows?.childCount ?: 0) > 0 }
        assertEquals(1, rows!!.adapter!!.itemCount)  // the basic tab holds only the tier-1 group
        rows!!.getChildAt(0).performClick()
        idle()
        assertEquals("Tokyo", prefs.getString("historyNode", null))
        assertFalse(prefs.getBoolean("automaticNodeSelection", true))
        // Picking a node posts one event of type "2"; the automatic card in the next test posts
        // "1".
        assertEquals(listOf("2"), events)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertTrue(page.isFinishing)
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun automaticCardClearsStoredNode() {
        // With this flag true, automatic selection off and Tokyo stored, the screen opens with the
        // auto radio unchecked.
        prefs.edit().putBoolean("IS_FIRST_ENTER_Region_ACTIVITY_KEY", true).putBoolean("automaticNodeSelection", false)
            .putString("historyNode", "Tokyo").commit()
        val page = open()
        assertFalse(page.findViewById<android.widget.RadioButton>(R.id.homeRegionAutoRadio).isChecked)
        page.findViewById<View>(R.id.homeRegionAutoCard).performClick()
        assertNull(prefs.getString("historyNode", null))
        assertTrue(prefs.getBoolean("automaticNodeSelection", false))
        assertEquals(listOf("1"), events)
        assertTrue(page.isFinishing)
        EventBus.getDefault().unregister(this)
    }

    @Test
    fun pullShowsARegionAddedOnTheServer() {
        stub.server.addServer("Tokyo", "JP", "tk1")
        val page = open()
        // The wait for the first region to show comes before the second is added, so only the
        // refresh can bring the second one in.
        awaitUntil(20_000) { idle(); findRows(page)?.adapter?.itemCount == 1 }
        stub.server.addServer("Paris", "FR", "pa1")
        val refresh = page.findViewById<SmartRefreshLayout>(R.id.regionListRefresh)
        refresh.autoRefresh()
        // The pull's animation and the indicator's close run on the clock.
        awaitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); findRows(page)?.adapter?.itemCount == 2 }
        // The refresh must also end, so the clock keeps running in 100 ms steps until isRefreshing
        // turns false.
        awaitUntil(20_000) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); !refresh.isRefreshing }
        EventBus.getDefault().unregister(this)
    }

    /**
     * A RecyclerView with no id is taken as the region list, while one with an id is followed into
     * its first child. Other groups are searched child by child and the first list found is
     * returned. Views that are not groups give null.
     */
    private fun findRows(v: View): RecyclerView? = when (v) {
        is RecyclerView -> if (v.id == View.NO_ID) v else findRows(v.getChildAt(0))
        is android.view.ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { findRows(v.getChildAt(it)) }
        else -> null
    }

    /**
     * The search starts at the view pager, so lists outside it are never returned.
     */
    private fun findRows(a: Activity) = findRows(a.findViewById<View>(R.id.regionListViewPager))
}
