/*
 * Serializable request body that holds only an email address string.
 */
package com.nortazo.booster.api

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
class EmailVerifyCodeRequest(val email: String)
