/*
 * Identifies a sign-in provider by an integer code that passes through kotlinx serialization via a
 * custom serializer and through Android Parcels as a single int. Nested singleton objects cover
 * codes 1 to 8, and the companion maps five provider names onto the first five. Unparcelling
 * always builds a new plain LoginProviderType from the code it reads, so a restored value is never
 * one of the nested objects.
 */
package com.nortazo.booster.data.authentication

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import base.LoginProviderBase
import kotlinx.serialization.Serializable
import serializers.LoginProviderTypeSerializer

@Keep
@Serializable(with = LoginProviderTypeSerializer::class)
open class LoginProviderType(
    override val code: Int,
) : LoginProviderBase(), Parcelable {
    object Code1Type : LoginProviderType(1)
    object Code2Type : LoginProviderType(2)
    object Code3Type : LoginProviderType(3)
    object Code4Type : LoginProviderType(4)
    object Code5Type : LoginProviderType(5)
    /**
     * Codes 6 to 8 have no named alias in the companion object below.
     */
    object Code6Type : LoginProviderType(6)
    object Code7Type : LoginProviderType(7)
    object Code8Type : LoginProviderType(8)

    override fun describeContents() = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        // The code is the only state written, so createFromParcel must read exactly one int back,
        // in the same order.
        out.writeInt(code)
    }

    class LoginProviderTypeCreator : Parcelable.Creator<LoginProviderType> {
        override fun createFromParcel(parcel: Parcel) =
            LoginProviderType(code = parcel.readInt())

        override fun newArray(size: Int): Array<LoginProviderType?> = arrayOfNulls(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<LoginProviderType> = LoginProviderTypeCreator()

        // The providers the sign-in screens name, by their codes; the server's Provider.type uses the same.
        val Google: LoginProviderType get() = Code1Type
        val Facebook: LoginProviderType get() = Code2Type
        val Twitter: LoginProviderType get() = Code3Type
        val Microsoft: LoginProviderType get() = Code4Type
        val Phone: LoginProviderType get() = Code5Type
    }
}
