/*
 * Names order payment kinds as singleton subclasses, each fixed to one integer code;
 * SubOrderPaymentTypeSerializer handles serialization.
 */
package com.nortazo.booster.sub.data

import androidx.annotation.Keep
import enums.CodedEnum
import serializers.SubOrderPaymentTypeSerializer
import kotlinx.serialization.Serializable

@Serializable(with = SubOrderPaymentTypeSerializer::class)
@Keep
open class SubOrderPaymentType(override val code: Int) : CodedEnum() {

    object Start: SubOrderPaymentType(1)
    object Renewal: SubOrderPaymentType(11)
    object Upgrade: SubOrderPaymentType(12)
    object ServerResource: SubOrderPaymentType(101)
    object Puzzle: SubOrderPaymentType(102)
    object TrailPlan:SubOrderPaymentType(1001)
}
