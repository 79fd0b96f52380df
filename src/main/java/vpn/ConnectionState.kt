package vpn

/** The OpenVPN engine's connection levels. */
enum class ConnectionState { CONNECTING, CONNECTED, PAUSED, AUTH_FAILED, NOT_CONNECTED }
