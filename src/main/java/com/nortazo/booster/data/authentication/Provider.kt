/*
 * Carries one sign-in provider entry decoded from serialized data, pairing its LoginProviderType
 * with the client_id and redirect_uri strings for that provider.
 */
package com.nortazo.booster.data.authentication

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class Provider(
    val id: Int,
    val name: String,
    val type: LoginProviderType,
    @SerialName("client_id") val clientId: String,
    @SerialName("redirect_uri") val redirectUri: String,
) {
    companion object
}
