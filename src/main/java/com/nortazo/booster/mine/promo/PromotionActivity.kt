/*
 * PromotionActivity inflates the promo layout and sets up a CouponAdapter. The adapter's listener
 * reads the current points from PromotionViewModel and starts redeemCoupon on the IO dispatcher.
 * The recycler becomes a leanback grid on TV and a vertical list elsewhere. The copy-URL button
 * calls fetchPromoUrl only after the promotion UUID has loaded. Once the view is built, four flows
 * are handed to launchCollect, each with a collector made from this activity. The binding is held
 * from onCreate until onDestroy.
 */
package com.nortazo.booster.mine.promo

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.leanback.widget.BaseGridView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import base.BaseActivity
import com.nortazo.booster.databinding.ActivityPromoteBinding
import events.RedeemEvents
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import promotion.PromotionViewModel
import promotion.collectCoupons
import promotion.collectPoints
import promotion.collectRedeemed
import promotion.collectTotal
import promotion.fetchPromoUrl
import androidx.core.view.updatePadding
import promotion.redeemCoupon
import util.launchCollect

class PromotionActivity : BaseActivity() {
    private var binding: ActivityPromoteBinding? = null

    private val viewModel: PromotionViewModel by viewModels()

    private lateinit var couponAdapter: CouponAdapter

    companion object {
        internal const val initialFlag = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityPromoteBinding.inflate(layoutInflater, null, false).also {
            setContentView(it.root)

            couponAdapter = CouponAdapter(this, object : CouponAdapter.Listener {
                // The points are read each time the adapter asks; until pointsState has a value,
                // this returns 0f.
                override fun getPoints(): Float = viewModel.pointsState.value?.platformCredit ?: 0f
                override fun onRedeem(coupon: Reward) {
                    // The call runs inside lifecycleScope, so it is cancelled if the activity is
                    // destroyed mid-redeem.
                    lifecycleScope.launch(Dispatchers.IO) { redeemCoupon(coupon, this@PromotionActivity) }
                }
            })
            // The recycler view is a leanback grid in the TV layout
            (it.promoCouponRecycler as RecyclerView).apply {
                // Only the UI mode type bits are compared, so the BaseGridView cast is made only
                // on TV. Other devices get a LinearLayoutManager instead.
                if ((this@PromotionActivity.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
                    (this as BaseGridView).setWindowAlignment(BaseGridView.WINDOW_ALIGN_LOW_EDGE)
                } else {
                    layoutManager = LinearLayoutManager(this@PromotionActivity, LinearLayoutManager.VERTICAL, false)
                }
                adapter = couponAdapter
            }

            it.btnClickCopyUrl?.setOnClickListener {
                // Does nothing until the promotion has loaded.
                val promotion = viewModel.promoUuidState.value ?: return@setOnClickListener
                // The UUID is captured before launching, so the call uses the promotion loaded at
                // click time.
                lifecycleScope.launch(Dispatchers.Main) { fetchPromoUrl(promotion.uuid, this@PromotionActivity) }
            }

            setSupportActionBar(it.promoToolbar)
            // The toolbar is padded down by the top inset, and the list by the bottom inset, so
            // neither sits under system bars.
            applyWindowInsets { insets -> it.promoToolbar.updatePadding(top = insets.top); it.promoCouponRecycler.updatePadding(bottom = insets.bottom) }
        }

        launchCollect(viewModel.pointsState, collectPoints(this))
        launchCollect(viewModel.coupons, collectCoupons(this))
        launchCollect(viewModel.pointsTotal, collectTotal(this))
        // The redeem events come from the shared RedeemEvents object, not from the view model.
        launchCollect(RedeemEvents.redeemed, collectRedeemed(this))
    }

    override fun onDestroy() {
        // Clearing the binding drops this activity's reference to the view hierarchy before
        // teardown.
        binding = null
        super.onDestroy()
    }
}
