/*
 * A sign-in request by mobile number and code, where the referer id, agent id and channel may each
 * be null.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class MobileSignInRequest(val mobile: String, val code: String, @SerialName("referer_id") val refererId: Int?, @SerialName("agent_id") val agentId: Int?, val channel: String?)
