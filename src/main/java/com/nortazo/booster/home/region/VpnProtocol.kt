/*
 * Represents VPN protocols by integer code, serialized through VpnProtocolSerializer, with
 * singleton objects for codes 1, 2 and 3.
 */
package com.nortazo.booster.home.region

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import model.BaseProtocol
import serializers.VpnProtocolSerializer

/**
 * The class is open so that the singleton objects below can extend it.
 */
@Keep
@Serializable(VpnProtocolSerializer::class)
open class VpnProtocol(override val code: Int) : BaseProtocol() {
    object VpnProtocolCode1 : VpnProtocol(1)

    object VpnProtocolCode2 : VpnProtocol(2)

    object VpnProtocolCode3 : VpnProtocol(3)

    companion object
}
