/*
 * Defines the barcode sign-in client types as singleton subclasses of a shared open class, each
 * holding a fixed integer code that the overridden code property exposes; ClientTypeSerializer
 * handles its serialization.
 */
package com.nortazo.booster.home.barcode

import androidx.annotation.Keep
import common.Enum
import kotlinx.serialization.Serializable
import signin.ClientTypeSerializer

@Keep
@Serializable(with = ClientTypeSerializer::class)
open class BarcodeSignInClientType(private val clientCode: Int) : Enum() {

    object UnspecifiedType : BarcodeSignInClientType(0)

    object Code1Type : BarcodeSignInClientType(1)

    object Code10Type : BarcodeSignInClientType(10)

    object Code11Type : BarcodeSignInClientType(11)

    object Code12Type : BarcodeSignInClientType(12)

    object Code13Type : BarcodeSignInClientType(13)

    object Code14Type : BarcodeSignInClientType(14)

    object Code20Type : BarcodeSignInClientType(20)

    object Code21Type : BarcodeSignInClientType(21)

    object Code22Type : BarcodeSignInClientType(22)

    /**
     * Always non-null here, even though the Enum base declares the property nullable.
     */
    override val code: Int?
        get() = clientCode
}
