/*
 * Carries a provider id and code plus five nullable fields in serializable form; @SerialName maps
 * camelCase properties to snake_case keys.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class SignInRequest(
    @SerialName("provider_id")
    val providerId: Int,
    val code: String,
    @SerialName("code_verifier")
    val codeVerifier: String?,
    val nonce: String?,
    @SerialName("referer_id")
    val refererId: Int?,
    @SerialName("agent_id")
    val agentId: Int?,
    val channel: String?,
)
