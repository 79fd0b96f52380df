/*
 * Represents the server-reported state of a barcode sign-in as four singleton values with integer
 * codes from -1 to 2, serialized through StatusSerializer. The is-properties compare against these
 * singletons by equality.
 */
package com.nortazo.booster.home.barcode

import androidx.annotation.Keep
import common.Enum
import kotlinx.serialization.Serializable
import signin.StatusSerializer

@Keep
@Serializable(with = StatusSerializer::class)
open class BarcodeSignInStatus(private val statusCode: Int) : Enum() {

    object Expired : BarcodeSignInStatus(-1)

    object Waiting : BarcodeSignInStatus(0)

    object Scanned : BarcodeSignInStatus(1)

    object Confirmed : BarcodeSignInStatus(2)

    override val code: Int?
        get() = statusCode

    /**
     * Equality against the object, so this holds only for the Expired singleton itself.
     */
    val isExpired: Boolean
        get() = this == Expired

    val isScanned: Boolean
        get() = this == Scanned

    val isConfirmed: Boolean
        get() = this == Confirmed

    val isWaiting: Boolean
        get() = this == Waiting
}
