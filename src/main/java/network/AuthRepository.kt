package network

import com.nortazo.booster.api.SignInRequest
import com.nortazo.booster.data.authentication.Provider
import com.nortazo.booster.home.barcode.RemoteSignInResult
import kotlinx.serialization.json.JsonObject
import response.unwrap

/** The sign-in calls; the caller stores a result with account.SignInCache. */
object AuthRepository {
    /** The sign-in providers the server is configured with. */
    suspend fun fetchProviders(): Result<List<Provider>> = Api.service.getProviders(JsonObject(emptyMap())).unwrap()

    /** Signs in with a provider's authorization code. */
    suspend fun signIn(request: SignInRequest): Result<RemoteSignInResult> = Api.service.signIn(request).unwrap()
}
