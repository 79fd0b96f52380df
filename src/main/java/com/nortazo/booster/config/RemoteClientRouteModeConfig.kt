/*
 * Route set for one mode: separate IPv4 and IPv6 global-route flags, included and excluded route
 * lists for each, plus DNS entries; none of the seven fields has a default, so every key is
 * required.
 */
package com.nortazo.booster.config

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class RemoteClientRouteModeConfig(
    @SerialName("use_global_route")
    val useGlobalRoutes: Boolean,
    @SerialName("routes")
    val routes: List<String>,
    @SerialName("routes_excluded")
    val excludedRoutes: List<String>,
    @SerialName("use_global_route_v6")
    val useGlobalRoutesIpv6: Boolean,
    @SerialName("routes_v6")
    val routesIpv6: List<String>,
    @SerialName("routes_excluded_v6")
    val excludedRoutesIpv6: List<String>,
    val dns: List<String>
)
