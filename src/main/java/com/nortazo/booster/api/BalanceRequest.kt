/*
 * Serializable request body carrying one currency id, encoded under the JSON key currency_id.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class BalanceRequest(
    @SerialName("currency_id")
    val currencyId: Int,
)
