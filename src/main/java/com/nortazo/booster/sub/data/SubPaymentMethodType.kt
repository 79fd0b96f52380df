/*
 * Lists payment method types as singleton subclasses with integer codes, serialized through
 * SubPaymentMethodTypeSerializer.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import enums.CodedEnum
import serializers.SubPaymentMethodTypeSerializer
import kotlinx.serialization.Serializable

@Serializable(with = SubPaymentMethodTypeSerializer::class)
@Keep
open class SubPaymentMethodType(override val code: Int) : CodedEnum() {

    object Method1 : SubPaymentMethodType(1)

    object Method101 : SubPaymentMethodType(101)

    object Method1001 : SubPaymentMethodType(1001)

    object Method1002 : SubPaymentMethodType(1002)

    object Method10001 : SubPaymentMethodType(10001)

    /**
     * Declared after Method10001 although its code is lower; only the code value, not declaration
     * position, identifies each member.
     */
    object Method102 : SubPaymentMethodType(102)
}
