package com.nortazo.booster.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Sets the signed-in account's password; the current one is needed once a password is set. */
@Serializable
class SetPasswordRequest(
    @SerialName("current_password")
    val currentPassword: String?,
    val password: String,
)
