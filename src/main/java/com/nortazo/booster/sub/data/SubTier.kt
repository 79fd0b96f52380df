/*
 * Defines subscription tiers as coded singletons that can also be ordered and passed through an
 * Android Parcel. Ordering compares codes, so Tier1 sorts before Tier4, and a parcel carries only
 * the code.
 */
package com.nortazo.booster.sub.data

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import enums.CodedEnum
import serializers.SubTierSerializer
import kotlinx.serialization.Serializable

@Serializable(with = SubTierSerializer::class)
@Keep
open class SubTier(override val code: Int) : CodedEnum(), Parcelable, Comparable<SubTier> {

    object Tier1 : SubTier(1)

    object Tier2 : SubTier(2)

    object Tier3 : SubTier(3)

    object Tier4 : SubTier(4)

    override fun compareTo(other: SubTier): Int = this.code.compareTo(other.code)

    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(code)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<SubTier> {
            override fun createFromParcel(parcel: Parcel): SubTier {
                // Builds a plain SubTier from the code instead of returning the matching object,
                // so a parceled Tier2 comes back as a new instance with code 2.
                return SubTier(parcel.readInt())
            }

            override fun newArray(size: Int): Array<SubTier?> {
                return arrayOfNulls(size)
            }
        }
    }

}
