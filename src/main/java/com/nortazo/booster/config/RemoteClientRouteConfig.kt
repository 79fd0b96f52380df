/*
 * Route settings holding a version and two required mode configs, read from the JSON keys default
 * and intelligent_mode.
 */
package com.nortazo.booster.config

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class RemoteClientRouteConfig(
    val version: Int,
    @SerialName("default")
    val default: RemoteClientRouteModeConfig,
    @SerialName("intelligent_mode")
    val intelligentMode: RemoteClientRouteModeConfig,
)
