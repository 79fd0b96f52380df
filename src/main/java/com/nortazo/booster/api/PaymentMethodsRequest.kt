/*
 * A request wrapping one nullable currency id, serialized under the key currency_id.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class PaymentMethodsRequest(@SerialName("currency_id") val currencyId: Int?)
