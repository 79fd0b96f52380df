package config

import prefs.getSps

/** How the tunnel routes traffic; its name is stored under the "vpnProxyMode" preference. */
enum class VpnProxyMode { GLOBAL_MODE, INTEL_MODE, APPLICATION_MODE }

/** The stored proxy mode, null while none is stored. */
fun vpnProxyMode(): VpnProxyMode? = VpnProxyMode.entries.find { it.name == getSps().getString("vpnProxyMode", null) }
