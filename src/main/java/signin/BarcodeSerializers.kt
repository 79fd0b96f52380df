/*
 * Declares the coded serializers for the barcode sign-in client type and status, each from a
 * serial name, a lambda returning the known values, and a constructor reference to the type.
 */
package signin

import com.nortazo.booster.home.barcode.BarcodeSignInClientType
import com.nortazo.booster.home.barcode.BarcodeSignInStatus
import serializers.CodedSerializer

/**
 * The values sit inside a lambda, so the list is built only when CodedSerializer calls it, not
 * when this object is created.
 */
object ClientTypeSerializer : CodedSerializer<BarcodeSignInClientType>("BarcodeSignInClientType", {
    listOf(BarcodeSignInClientType.UnspecifiedType, BarcodeSignInClientType.Code1Type, BarcodeSignInClientType.Code10Type, BarcodeSignInClientType.Code11Type, BarcodeSignInClientType.Code12Type, BarcodeSignInClientType.Code13Type, BarcodeSignInClientType.Code14Type, BarcodeSignInClientType.Code20Type, BarcodeSignInClientType.Code21Type, BarcodeSignInClientType.Code22Type)
}, ::BarcodeSignInClientType)

object StatusSerializer : CodedSerializer<BarcodeSignInStatus>("BarcodeSignInStatus", {
    listOf(BarcodeSignInStatus.Expired, BarcodeSignInStatus.Waiting, BarcodeSignInStatus.Scanned, BarcodeSignInStatus.Confirmed)
}, ::BarcodeSignInStatus)
