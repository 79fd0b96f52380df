/*
 * Serializable request body pairing a protocol number with the client's public key, encoded as
 * client_public_key.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class ConnectRequest(
    val protocol: Int,
    @SerialName("client_public_key")
    val clientPublicKey: String,
)
