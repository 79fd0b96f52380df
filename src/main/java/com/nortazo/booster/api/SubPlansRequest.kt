/*
 * Pairs a currency id with a tier, which is serialized under the key "plan" rather than "tier".
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class SubPlansRequest(
    @SerialName("currency_id")
    val currencyId: Int,
    @SerialName("plan")
    val tier: Int,
)
