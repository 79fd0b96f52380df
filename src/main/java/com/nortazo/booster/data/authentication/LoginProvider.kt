package com.nortazo.booster.data.authentication

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import ui.OAuthEndpoint

/**
 * A sign-in provider the server offers, as the sign-in screens use it. [providerId] is the server's
 * provider id (sent as SignInRequest.providerId); [endpoint] is null for providers without a web flow.
 */
@Parcelize
class LoginProvider(
    val providerId: Int,
    val type: LoginProviderType,
    val clientId: String,
    val redirectUri: String,
    val endpoint: OAuthEndpoint?,
) : Parcelable {
    /** Google's server client id is the provider's client id. */
    val serverClientId: String get() = clientId
}
