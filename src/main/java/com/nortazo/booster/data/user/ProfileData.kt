/*
 * Holds a user's profile, decoded with kotlinx.serialization, where each property is bound to a
 * snake_case JSON key through SerialName.
 */
package com.nortazo.booster.data.user

import androidx.annotation.Keep

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * No property has a default, so with default Json settings every key must be present when
 * decoding; only the four String? fields may carry null.
 */
@Serializable
@Keep
data class ProfileData(
    @SerialName("email_verified") val emailVerified: Boolean,
    @SerialName("mobile_verified") val mobileVerified: Boolean,
    @SerialName("vpn") val vpn: Vpn,
    @SerialName("mobile") val mobile: String?,
    @SerialName("real_name") val realName: String?,
    @SerialName("id") val id: Int,
    @SerialName("avatar_uri") val avatarUri: String?,
    @SerialName("email") val email: String?,
    @SerialName("username") val username: String,
    @SerialName("restricted") val restricted: Boolean,
    @SerialName("password_set") val isPasswordSet: Boolean
) {
    companion object
}
