/*
 * Four private flows, each exposed read-only, are filled by four server calls. refresh runs the
 * calls one after another in a single viewModelScope coroutine. A failed call is only logged and
 * leaves its flow at the previous value, so the later calls still run. Loading starts on creation
 * and again whenever refresh is called.
 */
package promotion

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nortazo.booster.mine.promo.Info
import com.nortazo.booster.mine.promo.PromotionsM
import com.nortazo.booster.mine.promo.Reward
import com.nortazo.booster.mine.promo.RewardHistory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import logging.AppLog
import network.Api
import response.unwrap

/** The user's points, the current promotion, the rewards to redeem and what was redeemed so far. */
class PromotionViewModel : ViewModel() {
    private val points = MutableStateFlow<Info?>(null)
    private val promotion = MutableStateFlow<PromotionsM?>(null)
    private val rewards = MutableStateFlow<List<Reward>>(emptyList())
    private val history = MutableStateFlow<RewardHistory?>(null)
    val pointsState: StateFlow<Info?> get() = points
    val promoUuidState: StateFlow<PromotionsM?> get() = promotion
    val coupons: StateFlow<List<Reward>> get() = rewards
    val pointsTotal: StateFlow<RewardHistory?> get() = history

    init {
        refresh()
    }

    fun refresh() {
        viewModelScope.launch {
            // All four requests send an empty JSON object.
            val none = JsonObject(emptyMap())
            Api.service.getPromoInfo(none).unwrap().onSuccess { points.value = it }.onFailure(::log)
            // Only the first promotion is kept; an empty list sets null.
            Api.service.getPromotions(none).unwrap().onSuccess { promotion.value = it.promotions.firstOrNull() }.onFailure(::log)
            Api.service.getRewards(none).unwrap().onSuccess { rewards.value = it }.onFailure(::log)
            Api.service.getRewardHistory(none).unwrap().onSuccess { history.value = it }.onFailure(::log)
        }
    }

    private fun log(error: Throwable) = AppLog.e("Promotion", "load failed: ${error.message}", null)
}
