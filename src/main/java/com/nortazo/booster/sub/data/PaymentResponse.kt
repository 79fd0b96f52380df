/*
 * Serializable payment result with an order_id, a Status and a Receipt that may be null.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class PaymentResponse(
    @SerialName("order_id")
    val orderId: Int,
    val status: Status,
    val receipt: Receipt?
)
