/*
 * Wraps one non-null refresh token, serialized under the key "refresh_token".
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class TokenRefreshRequest(
    @SerialName("refresh_token")
    val refreshToken: String,
)
