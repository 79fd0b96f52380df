/*
 * Integer-coded external payment method type handled by SubExternalPaymentMethodTypeSerializer;
 * Two, with code 2, is its only predefined instance.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import base.BaseCode
import kotlinx.serialization.Serializable
import serializers.SubExternalPaymentMethodTypeSerializer

@Serializable(with = SubExternalPaymentMethodTypeSerializer::class)
@Keep
open class SubExternalPaymentMethodType(override val code: Int) : BaseCode<Int>() {
    object Two : SubExternalPaymentMethodType(2)
}
