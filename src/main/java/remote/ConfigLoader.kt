package remote

import com.nortazo.booster.config.RemoteClientConfig
import com.nortazo.booster.config.RemoteClientRouteConfig

// Placeholder until the network client lands (issue 3): every load fails quietly.
class ConfigLoader {
    suspend fun loadClientConfig(): Result<RemoteClientConfig> = Result.failure(UnsupportedOperationException())

    suspend fun loadRouteConfig(config: RemoteClientConfig): Result<RemoteClientRouteConfig> =
        Result.failure(UnsupportedOperationException())
}
