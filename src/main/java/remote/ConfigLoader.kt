package remote

import com.nortazo.booster.config.RemoteClientConfig
import com.nortazo.booster.config.RemoteClientRouteConfig
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import network.Api
import response.unwrap

/** Loads the client config, then the route config of the version it names; failures come back as Result. */
class ConfigLoader {
    suspend fun loadClientConfig(): Result<RemoteClientConfig> = Api.service.getClientConfig(JsonObject(emptyMap())).unwrap()

    suspend fun loadRouteConfig(config: RemoteClientConfig): Result<RemoteClientRouteConfig> =
        Api.service.getRouteConfig(buildJsonObject { put("version", config.routesVersion) }).unwrap()
}
