package com.nortazo.booster.home.barcode

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The server's answer to every kind of sign-in: the token later calls carry. */
@Keep
@Serializable
class RemoteSignInResult(
    @SerialName("token") val token: String,
)
