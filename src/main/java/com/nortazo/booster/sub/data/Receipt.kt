/*
 * Serializable receipt pairing a payment type with its string content.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
class Receipt(
    val type: SubOrderPaymentType,
    val content: String
)
