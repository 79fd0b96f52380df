/*
 * Describes a server group decoded from JSON, carrying its location, tier and load plus the
 * RemoteGroupServer entries nested under its servers key.
 */
package com.nortazo.booster.home.region

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Non-null fields such as tier and loadPercent are required to decode.
 */
@Keep
@Serializable
class RemoteServerGroup(
        val id: Int,  // Serialized as number.
        val name: String,
        @SerialName("country_code")
        val countryCode: String,
        val country: String,
        val region: String?,
        val city: String?,
        val tier: Int,
        @SerialName("load_percent")
        val loadPercent: Float,
        val servers: List<RemoteGroupServer>
) {

}
