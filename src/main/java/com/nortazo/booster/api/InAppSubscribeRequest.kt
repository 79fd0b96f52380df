/*
 * A subscription request pairing a subscription code and count with a nested in-app payment,
 * serialized under the key payment.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class InAppSubscribeRequest(
        @SerialName("subscription_code") val subscriptionCode: String,
        val count: Int,
        @SerialName("payment") val paymentMethod: InAppPaymentMethod

)
