/*
 * With no stored sign-in, sets the account state to an error without a network call; otherwise it
 * fetches the profile with an empty JSON body and stores success or failure.
 */
package account

import kotlinx.serialization.json.JsonObject
import network.Api
import response.unwrap

object SignInRepository {
    /** Reads the signed-in account's profile into [AccountRepository.accountState]. */
    suspend fun sync() {
        AccountRepository.state.value = if (SignInCache.result() == null) {
            AccountState.Error(NotSignedInError())
        } else {
            Api.service.getProfile(JsonObject(emptyMap())).unwrap()
                .fold({ AccountState.SignedIn(it) }, { AccountState.Error(it) })
        }
    }
}
