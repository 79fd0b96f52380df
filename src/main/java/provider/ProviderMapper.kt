/*
 * Maps each server Provider, in order, to a LoginProvider with the same id, type, client id and
 * redirect URI, plus the OAuth endpoint for its type.
 */
package provider

import com.nortazo.booster.data.authentication.LoginProvider
import com.nortazo.booster.data.authentication.LoginProviderType
import com.nortazo.booster.data.authentication.Provider
import ui.OAuthEndpoint

/** Turns the server's provider list into the providers the sign-in screens use. */
object ProviderMapper {
    fun toList(providers: List<Provider>): List<LoginProvider> = providers.map {
        LoginProvider(it.id, it.type, it.clientId, it.redirectUri, endpointOf(it.type))
    }

    /**
     * Any other type, including ones decoded from unknown codes, gets no endpoint.
     */
    private fun endpointOf(type: LoginProviderType): OAuthEndpoint? = when (type) {
        LoginProviderType.Google -> OAuthEndpoint.Google
        LoginProviderType.Twitter -> OAuthEndpoint.Twitter
        LoginProviderType.Microsoft -> OAuthEndpoint.Microsoft
        LoginProviderType.Facebook -> OAuthEndpoint.Facebook
        else -> null
    }
}
