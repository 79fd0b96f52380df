package vpn

import com.nortazo.vpn.openvpn.OpenVPNWrapperService
import core.VpnEvents
import logging.AppLog

/** Writes the OpenVPN engine's log lines to the app log under the service's name. */
class VpnLogListener(private val service: OpenVPNWrapperService) : VpnEvents.LogListener {
    override fun newLog(message: String) {
        AppLog.log(service.javaClass.simpleName, message, null)
    }
}
