/*
 * Holds one subscription plan for kotlinx.serialization; the serialized names description and
 * period_count map onto the properties desc and periodCount.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class Subscription(
    val id: Int,
    val code: String,
    val name: String,
    @SerialName("description")
    val desc: String,
    val period: SimplePlanDuration,
    @SerialName("period_count")
    val periodCount: Int,
    val price: Float,
)
