/*
 * Serializable advertisement configuration carrying its units as one plain string.
 */
package com.nortazo.booster.config

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Serializable
@Keep
class AdvertisementConfig(
    val units: String
)
