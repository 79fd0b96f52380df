/*
 * Integer-coded status handled by StatusSerializer, with singleton objects for codes -1, 0 and 1.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import base.BaseCode
import kotlinx.serialization.Serializable
import serializers.StatusSerializer

@Serializable(with = StatusSerializer::class)
@Keep
open class Status(override val code: Int) : BaseCode<Int>() {
    object NegativeOne : Status(-1)
    object Zero : Status(0)
    object One : Status(1)
}
