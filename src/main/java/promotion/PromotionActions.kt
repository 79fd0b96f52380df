/*
 * Helpers for the promotion screen: two suspend calls to the server, and four FlowCollector
 * factories that write view-model state into the activity's views. A redeem's Result goes out on
 * RedeemEvents.redeemed. When collectRedeemed collects that flow, it shows a toast and has the
 * activity's PromotionViewModel reload.
 */
package promotion

import android.content.ClipData
import android.content.ClipboardManager
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.R
import com.nortazo.booster.api.RedeemRequest
import com.nortazo.booster.mine.promo.CouponAdapter
import com.nortazo.booster.mine.promo.Info
import com.nortazo.booster.mine.promo.PromotionActivity
import com.nortazo.booster.mine.promo.RedeemResponse
import com.nortazo.booster.mine.promo.Reward
import com.nortazo.booster.mine.promo.RewardHistory
import events.RedeemEvents
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import network.Api
import response.unwrap

/** Redeems one of [coupon]; the outcome goes out through [RedeemEvents]. */
suspend fun redeemCoupon(coupon: Reward, activity: PromotionActivity) {
    // Success and failure are both emitted, because unwrap turns any error into a failed Result.
    RedeemEvents.redeemed.emit(Api.service.redeem(RedeemRequest(coupon.id, 1)).unwrap())
}

/** Copies the user's link to the promotion [uuid]. */
suspend fun fetchPromoUrl(uuid: String, activity: PromotionActivity) {
    Api.service.getPromoLink(buildJsonObject { put("uuid", uuid) }).unwrap().onSuccess {
        // The "url" key must be in the answer; without it, !! throws inside onSuccess, where the
        // Result no longer catches it.
        val url = it["url"]!!.jsonPrimitive.content
        activity.getSystemService(ClipboardManager::class.java).setPrimaryClip(ClipData.newPlainText("url", url))
        Toast.makeText(activity, R.string.promoLinkCopied, Toast.LENGTH_SHORT).show()
    }.onFailure { Toast.makeText(activity, it.message, Toast.LENGTH_SHORT).show() }
}

fun collectPoints(activity: PromotionActivity) = FlowCollector<Info?> {
    // Before the info loads, the value is null and 0 points are shown.
    activity.findViewById<TextView>(R.id.promoPoints).text = activity.getString(R.string.promoPoints, it?.platformCredit ?: 0f)
}

fun collectCoupons(activity: PromotionActivity) = FlowCollector<List<Reward>> {
    (activity.findViewById<RecyclerView>(R.id.promoCouponRecycler).adapter as CouponAdapter).submitList(it)
}

fun collectTotal(activity: PromotionActivity) = FlowCollector<RewardHistory?> {
    // A null history shows a count of 0.
    activity.findViewById<TextView>(R.id.promoTotal).text = activity.getString(R.string.promoRedeemed, it?.count ?: 0)
}

/** Tells how a redeem went and reloads the points and history. */
fun collectRedeemed(activity: PromotionActivity) = FlowCollector<Result<RedeemResponse>> { result ->
    val message = result.fold({ activity.getString(R.string.promoRedeemDone) }, { it.message })
    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    // ViewModelProvider on the activity returns the activity's existing PromotionViewModel, so
    // this reloads the state the screen already collects.
    ViewModelProvider(activity)[PromotionViewModel::class.java].refresh()
}
