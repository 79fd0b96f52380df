/*
 * Wraps one mobile string; with no @SerialName, its property name is the key.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
class VerifyCodeRequest(
    val mobile: String,
)
