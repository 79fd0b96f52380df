/*
 * Serializable payload that carries the platform credit value, read from the JSON key
 * platform_credit.
 */
package com.nortazo.booster.mine.promo

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class Info(
    @SerialName(value = "platform_credit")
    val platformCredit: Float,
)
