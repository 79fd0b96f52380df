/*
 * Top-level client settings decoded by kotlinx.serialization; the JSON key route_version fills
 * routesVersion, and both protocol sections are required because neither has a default.
 */
package com.nortazo.booster.config

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@Keep
class RemoteClientConfig(
    @SerialName("route_version")
    val routesVersion: Int,
    @SerialName("support_link")
    val supportLink: String,
    @SerialName("open_vpn")
    val openVpn: RemoteProtocolConfig,
    @SerialName("wire_guard")
    val wireGuard: RemoteProtocolConfig,
)
