/*
 * Serializable holder for two float amounts; the JSON key platform_credit fills platformCredit.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class Balance(
    @SerialName("platform_credit")
    val platformCredit: Float,
    val credit: Float
)
