/*
 * Holds the list of default port numbers decoded from the serialized field named default_ports.
 */
package com.nortazo.booster.config

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
class RemoteProtocolConfig(
    @SerialName("default_ports") val defaultPorts: List<Int>,
) {
    companion object
}
