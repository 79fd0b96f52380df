/*
 * Lists payment channels as singleton subclasses carrying integer codes, serialized through
 * SubPaymentChannelSerializer; @Keep stops code shrinking from removing the class.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import enums.CodedEnum
import serializers.SubPaymentChannelSerializer
import kotlinx.serialization.Serializable

@Serializable(with = SubPaymentChannelSerializer::class)
@Keep
open class SubPaymentChannel(override val code: Int) : CodedEnum() {

    object Channel201 : SubPaymentChannel(201)

    object Channel202 : SubPaymentChannel(202)

    object Channel301 : SubPaymentChannel(301)

}
