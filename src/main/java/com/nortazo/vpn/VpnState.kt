/*
 * A closed set of VPN connection states, each flagged isEstablishingConnection. The flag is true
 * for the in-progress states and for Error and Message. It is false for Disabled, Connected,
 * Disconnecting and ErrorMessage.
 */
package com.nortazo.vpn

import androidx.annotation.Keep

import errors.VpnErrorType

@Keep
sealed class VpnState(
    val isEstablishingConnection: Boolean,
) {

    /**
     * The uppercased simple class name, e.g. "CONNECTINGSERVER", which toString returns.
     */
    val name = this::class.java.simpleName.uppercase()

    @Keep
    object Disabled : VpnState(false)

    @Keep
    object CheckingAvailability : VpnState(true)

    @Keep
    object WaitingForNetwork : VpnState(true)

    @Keep
    object Authenticating : VpnState(true)

    @Keep
    object ScanningPorts : VpnState(true)

    @Keep
    object Connecting : VpnState(true)

    @Keep
    object Reconnecting : VpnState(true)

    @Keep
    object Connected : VpnState(false)

    @Keep
    object Disconnecting : VpnState(false)

    @Keep
    object ConnectingServer : VpnState(true)

    @Keep
    data class Error(
        val type: VpnErrorType,
        val description: String? = null,
    ) : VpnState(true) {
        // Prints e.g. "ERROR(type): text". The suffix is dropped when description is null.
        override fun toString() = "$name($type)" + (description?.let { ": $it" }.orEmpty())
    }

    @Keep
    class Message(
        val value: String,
    ) : VpnState(true)

    @Keep
    class ErrorMessage(
        val value: String,
    ) : VpnState(false)

    override fun toString() = name
}
