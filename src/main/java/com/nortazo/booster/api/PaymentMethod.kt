/*
 * Pairs a payment method code with a channel number that may be null.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
class PaymentMethod(val method: Int, val channel: Int?)
