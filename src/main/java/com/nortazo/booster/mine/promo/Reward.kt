/*
 * Describes one reward decoded from JSON with kotlinx.serialization.
 */
package com.nortazo.booster.mine.promo

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class Reward(
    val id: Int,
    val code: String,
    val name: String,
    @SerialName("description")
    val desc: String,
    val type: Int,
    @SerialName("subscription_plan")
    val subPlan: Int,
    @SerialName("subscription_period")
    val subPeriod: Int,
    @SerialName("subscription_period_count")
    val subPeriodCount: Int,
    val price: Float
)
