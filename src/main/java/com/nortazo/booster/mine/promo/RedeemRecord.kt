/*
 * RedeemRecord is a serializable order entry holding the order and reward ids, reward name,
 * status, count and price, using snake_case JSON keys.
 */
package com.nortazo.booster.mine.promo

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class RedeemRecord(
    @SerialName(value = "order_id") val orderId: Int,
    val status: Int,
    @SerialName(value = "reward_id") val rewardId: Int,
    @SerialName(value = "reward_name") val rewardName: String,
    val count: Int,
    val price: Float,
)
