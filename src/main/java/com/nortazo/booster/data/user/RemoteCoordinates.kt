/*
 * Carries a latitude and longitude pair as Float values, serialized under keys of the same names.
 */
package com.nortazo.booster.data.user

import androidx.annotation.Keep

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class RemoteCoordinates(
    @SerialName("latitude") val latitude: Float,
    @SerialName("longitude") val longitude: Float
) {
    companion object
}
