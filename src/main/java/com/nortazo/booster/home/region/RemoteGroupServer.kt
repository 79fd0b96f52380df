/*
 * Holds one server entry decoded from JSON, where @SerialName maps the snake_case keys; region,
 * city, port and both connection fields accept null.
 */
package com.nortazo.booster.home.region

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class RemoteGroupServer(
        val id: Int,  // Serialized as number.
        val type: GroupServerType,
        val name: String,
        @SerialName("country_code")
        val countryCode: String,
        val country: String,
        val region: String?,
        val city: String?,
        val domain: String,
        val ip: String,
        val port: Int?,
        val connection: Int?,
        @SerialName("connection_limit")
        val connectionLimit: Int?
) {

}
