package errors

/** Why a connection attempt failed, carried by VpnState.Error. */
enum class VpnErrorType { NoServers, ServersUnavailable, ConnectFailed }
