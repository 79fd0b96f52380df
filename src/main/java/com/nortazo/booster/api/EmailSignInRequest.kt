/*
 * Serializable request body with an email and a code, plus nullable referer_id, agent_id and
 * channel fields.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class EmailSignInRequest(
    val email: String,
    val code: String,
    @SerialName("referer_id")
    val refererId: Int?,
    @SerialName("agent_id")
    val agentId: Int?,
    val channel: String?,
)
