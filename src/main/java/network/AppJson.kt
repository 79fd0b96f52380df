package network

import kotlinx.serialization.json.Json

/**
 * The app's one Json configuration: the server omits null keys and may send keys the app does
 * not know.
 */
val AppJson = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
}
