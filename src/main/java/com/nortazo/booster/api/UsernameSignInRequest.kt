package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Username sign-in with the password the account has set. */
@Serializable
@Keep
class UsernameSignInRequest(
    val username: String,
    val password: String,
    @SerialName("referer_id")
    val refererId: Int?,
    @SerialName("agent_id")
    val agentId: Int?,
    val channel: String?,
)
