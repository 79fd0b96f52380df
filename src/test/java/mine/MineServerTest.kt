/*
 * Runs the bulletin and promotion screens against the Stub server, which the rules create after
 * SignedApp (order 0, then 1). Each test seeds the server through extension helpers, builds the
 * activity and waits with settle. settle drains the main looper and polls a condition for up to
 * ten seconds. Rows are reached by forcing a measure and layout on the RecyclerView so that view
 * holders exist. The bulletin test shows that a tapped item stays read on a newly built list. The
 * promotion test follows a points balance through one accepted and one refused redemption.
 */
package mine

import android.content.ClipboardManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import account.SignInCache
import com.nortazo.booster.R
import com.nortazo.booster.home.barcode.RemoteSignInResult
import com.nortazo.booster.mine.bulletin.BulletinActivity
import com.nortazo.booster.mine.bulletin.BulletinInfoActivity
import com.nortazo.booster.mine.promo.PromotionActivity
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.addPromotion
import stubs.server.addReward
import stubs.server.announce
import stubs.server.grantPoints
import testing.SignedApp
import testing.Stub
import testing.awaitUntil

@RunWith(RobolectricTestRunner::class)
class MineServerTest {
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()

    /**
     * Posted callbacks and adapter updates run during the idle, before the condition is read.
     */
    private fun settle(until: () -> Boolean) = awaitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); until() }

    private fun RecyclerView.row(position: Int): View {
        // Robolectric does not lay views out on its own. Measuring and laying out at a fixed 1080
        // by 1920 creates the holders, and the !! fails if the position has no holder within that
        // area.
        measure(0, 0)
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun bulletinsListTheServersAndATapOpensTheDetailAndStaysRead() {
        stub.server.announce("Maintenance", "Servers restart at noon", 1_700_000_000)
        // Announced with no time argument. The list places it at position 0 and Maintenance at
        // position 1.
        stub.server.announce("Welcome", "Hello")
        val list = Robolectric.buildActivity(BulletinActivity::class.java).setup().get()
        settle { list.itemAdapter.itemCount == 2 }
        val recycler = list.findViewById<RecyclerView>(R.id.bulletinRecycler)
        val row = recycler.row(1)
        assertEquals("Maintenance", row.findViewById<TextView>(R.id.bulletinItemTitle).text)
        row.performClick()

        // The detail screen is built from the intent the tapped row started, so the row's extras
        // decide what the detail shows.
        val detail = Robolectric.buildActivity(BulletinInfoActivity::class.java, shadowOf(list).nextStartedActivity).setup().get()
        assertEquals("Servers restart at noon", detail.findViewById<TextView>(R.id.bulletinInfoContent).text.toString())
        // Only the prefix of the formatted time is compared; the rest of it is left unchecked.
        assertTrue(detail.findViewById<TextView>(R.id.bulletinInfoTime).text.startsWith("2023.11."))

        val again = Robolectric.buildActivity(BulletinActivity::class.java).setup().get()
        settle { again.itemAdapter.itemCount == 2 }
        val rows = again.findViewById<RecyclerView>(R.id.bulletinRecycler)
        // On the rebuilt list, the read item's dot is INVISIBLE while the untapped item's dot
        // stays VISIBLE.
        assertEquals(View.INVISIBLE, rows.row(1).findViewById<View>(R.id.bulletinItemDot).visibility)
        assertEquals(View.VISIBLE, rows.row(0).findViewById<View>(R.id.bulletinItemDot).visibility)
    }

    @Test
    fun redeemLowersThePointsAndAnUncoveredRewardIsRefused() {
        // The token from the JSON returned by the server's signIn is cached, so the promotion
        // screen's requests run as account p1.
        SignInCache.save(RemoteSignInResult(stub.server.signIn("p1")["token"]!!.jsonPrimitive.content))
        stub.server.grantPoints("p1", 100f)
        stub.server.addReward("One week", 60f)
        stub.server.addReward("One year", 500f)
        stub.server.addPromotion("Invite a friend", "Both get points")
        val activity = Robolectric.buildActivity(PromotionActivity::class.java).setup().get()
        val points = activity.findViewById<TextView>(R.id.promoPoints)
        val recycler = activity.findViewById<RecyclerView>(R.id.promoCouponRecycler)
        // The account has 100 points and the rewards cost 60 and 500. Redeeming row 0 leaves 100 -
        // 60 = 40, which the next wait checks.
        settle { points.text == "Points: 100" && recycler.adapter!!.itemCount == 2 }

        recycler.row(0).findViewById<View>(R.id.couponRedeem).performClick()
        settle { points.text == "Points: 40" }
        assertEquals("Redeemed", ShadowToast.getTextOfLatestToast())
        settle { activity.findViewById<TextView>(R.id.promoTotal).text == "Redeemed: 1" }

        recycler.row(1).findViewById<View>(R.id.couponRedeem).performClick()
        // Checked straight after the click with no settle, so the refusal toast comes from the
        // click itself: 500 is more than the 40 left.
        assertEquals("Not enough points", ShadowToast.getTextOfLatestToast())

        activity.findViewById<View>(R.id.btn_click_copy_url).performClick()
        val clipboard = activity.getSystemService(ClipboardManager::class.java)
        // Only the ending of the copied invite link is matched, so the base part of the address
        // does not matter.
        settle { clipboard.primaryClip?.getItemAt(0)?.text?.endsWith("p/1?ref=1") == true }
    }
}
