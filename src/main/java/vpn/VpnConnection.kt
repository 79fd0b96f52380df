package vpn

import com.nortazo.booster.home.region.VpnProtocol

/** The connection the tunnel runs: the server's name and the protocol. */
class VpnConnection(val serverName: String, val protocol: VpnProtocol)
