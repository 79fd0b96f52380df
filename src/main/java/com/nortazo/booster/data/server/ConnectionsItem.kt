/*
 * Holds one connection record decoded from snake_case fields: server and group ids and names, the
 * client's address, port and type, and time and traffic values.
 */
package com.nortazo.booster.data.server

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class ConnectionsItem(
    val duration: Int,
    @SerialName("server_name") val serverName: String,
    @SerialName("client_port") val clientPort: Int,
    @SerialName("server_group_name") val serverGroupName: String,
    @SerialName("connect_time") val connectTime: Int,
    @SerialName("bytes_received") val bytesReceived: Int,
    @SerialName("server_group_id") val serverGroupId: Int,
    @SerialName("client_ip") val clientIp: String,
    @SerialName("client_type") val clientType: Int,
    @SerialName("server_id") val serverId: Int,
    @SerialName("bytes_sent") val bytesSent: Int,
) {
    companion object
}
