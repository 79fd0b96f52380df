/*
 * Serializes a subscription id, count and payment method; PaymentMethod needs its own serializer
 * and is written under the key "payment".
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class SubscribeRequest(
    @SerialName("subscription_id")
    val subscriptionId: Int,
    val count: Int,
    @SerialName("payment")
    val paymentMethod: PaymentMethod,
)
