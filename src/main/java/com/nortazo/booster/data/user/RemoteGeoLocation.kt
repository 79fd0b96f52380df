/*
 * Holds a geolocation record read through kotlinx.serialization, where @SerialName maps snake_case
 * JSON keys such as "coordinate" onto the properties, and only ip and type are non-nullable.
 */
package com.nortazo.booster.data.user

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class RemoteGeoLocation(
    val ip: String,
    val type: IpAddressType,
    @SerialName("continent_code") val continentCode: String?,
    val continent: String?,
    @SerialName("country_code") val countryCode: String?,
    val country: String?,
    @SerialName("region_code") val regionCode: String?,
    val region: String?,
    @SerialName("city_code") val cityCode: String?,
    val city: String?,
    @SerialName("isp_code") val ispCode: String?,
    val isp: String?,
    @SerialName("coordinate") val coordinates: RemoteCoordinates?
)
