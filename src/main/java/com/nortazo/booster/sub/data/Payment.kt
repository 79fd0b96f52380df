/*
 * Serializable payment option; JSON keys description and currency_id map to desc and currencyId,
 * which, like channel, may be null.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class Payment(
    val id: Int,
    val code: String,
    val name: String,
    @SerialName("description")
    val desc: String?,
    @SerialName("currency_id")
    val currencyId: Int?,
    val method: SubPaymentMethodType,
    val channel: SubPaymentChannel?
)
