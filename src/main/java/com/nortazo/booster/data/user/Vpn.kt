package com.nortazo.booster.data.user

import androidx.annotation.Keep
import com.nortazo.booster.sub.data.SubTier
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The "vpn" block of the profile: the subscription tier the account connects with. */
@Serializable
@Keep
data class Vpn(
    @SerialName("tier") val tier: SubTier,
)
