/*
 * Integer-coded plan duration handled by SimplePlanDurationSerializer, with singleton objects for
 * codes 1 to 4.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import base.BaseCode
import kotlinx.serialization.Serializable
import serializers.SimplePlanDurationSerializer

@Serializable(with = SimplePlanDurationSerializer::class)
@Keep
open class SimplePlanDuration(override val code: Int) : BaseCode<Int>(), Comparable<SimplePlanDuration> {
    object One : SimplePlanDuration(code = 1)
    object Two : SimplePlanDuration(code = 2)
    object Three : SimplePlanDuration(code = 3)
    object Four : SimplePlanDuration(code = 4)
    /**
     * Compares by code only, so One sorts before Four and equal codes give 0.
     */
    override fun compareTo(other: SimplePlanDuration): Int {
        return code.compareTo(other.code)
    }
}
