/*
 * Carries an in-app payment's method code, purchase receipt and a signature that may be null.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class InAppPaymentMethod(val method: Int, val receipt: String, @SerialName("receipt_signature") val receiptSignature: String?)
