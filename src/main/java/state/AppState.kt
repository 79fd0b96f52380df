package state

import com.nortazo.booster.config.RemoteClientConfig
import com.nortazo.booster.config.RemoteClientRouteConfig

/** The remote config loaded at start, for the VPN code. */
object AppState {
    var clientConfig: RemoteClientConfig? = null
    var routeConfig: RemoteClientRouteConfig? = null
}
