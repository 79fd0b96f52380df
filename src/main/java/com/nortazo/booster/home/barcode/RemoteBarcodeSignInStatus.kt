/*
 * Holds the barcode sign-in status payload as deserialized by kotlinx.serialization under the JSON
 * names given in each SerialName. Only status is required; every other field is nullable.
 */
package com.nortazo.booster.home.barcode

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class RemoteBarcodeSignInStatus(
    @SerialName("status") val status: BarcodeSignInStatus,
    @SerialName("expir") val expireSeconds: Int?,
    @SerialName("login_result") val result: RemoteSignInResult?,
    @SerialName("client_type") val clientType: BarcodeSignInClientType?,
    @SerialName("client_ip") val clientIp: String?,
    @SerialName("client_ip_description") val clientIpDesc: String?,
    @SerialName("client_ua") val clientUserAgent: String?
)
