/*
 * Wraps a count and the list of redeem records that are decoded from the JSON key histories.
 */
package com.nortazo.booster.mine.promo

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class RewardHistory(
    val count: Int,
    @SerialName("histories")
    val records: List<RedeemRecord>
)
