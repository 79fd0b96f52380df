/*
 * Holds the resend and expiry integers read from the JSON keys "resend" and "expire_in".
 */
package com.nortazo.booster.login

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class RemoteVerifyCodeInfo(@SerialName("resend") val resend: Int, @SerialName("expire_in") val expire: Int)
