/*
 * RedeemResponse is the serializable result of a redeem, holding the order id and status.
 */
package com.nortazo.booster.mine.promo

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class RedeemResponse(
    @SerialName(value = "order_id") val orderId: Int,
    val status: Int
)
