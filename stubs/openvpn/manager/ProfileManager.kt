// Stand-in for the OpenVPN engine's profile store (outside code that can't be had).
package manager

import model.ConnectionProfile

object ProfileManager {
    /** The profile last handed to the engine. */
    lateinit var lastConnectedVpnIgnoreFixedServer: ConnectionProfile
}
