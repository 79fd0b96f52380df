/*
 * Checks the account and configuration layer against the Stub server without any activities,
 * calling the repositories directly inside runBlocking. A sign-in result is stored with
 * SignInCache. SignInRepository.sync then sets AccountRepository.accountState, which is read back
 * as SignedIn or as Error. Refusals come back as Result failures or Error states that carry a
 * ServerError or HttpException with its code; they are not thrown to the test.
 */
package network

import account.AccountRepository
import account.AccountState
import account.NotSignedInError
import account.SignInCache
import account.SignInRepository
import com.nortazo.booster.api.SignInRequest
import com.nortazo.booster.data.authentication.LoginProviderType
import com.nortazo.booster.home.barcode.RemoteSignInResult
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import prefs.AppPreferences
import remote.ConfigLoader
import response.ServerError
import retrofit2.HttpException
import testing.SignedApp
import testing.Stub

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()

    @Test
    fun startWithNothingStoredIsNotSignedIn() {
        // With nothing cached, the state is already an Error holding NotSignedInError before any
        // sync.
        val state = AccountRepository.accountState.value
        assertTrue(state is AccountState.Error && state.error is NotSignedInError)
    }

    @Test
    fun providerSignInIsStoredAndSyncReadsTheSignedInProfile() = runBlocking {
        val providers = AuthRepository.fetchProviders().getOrThrow()
        // The four provider types must arrive in exactly this order, and the first provider's id
        // is used for the sign-in below.
        assertEquals(
            listOf(LoginProviderType.Google, LoginProviderType.Facebook, LoginProviderType.Microsoft, LoginProviderType.Phone),
            providers.map { it.type },
        )
        val request = SignInRequest(providers[0].id, "auth-code", "verifier", null, null, null, null)
        val result = AuthRepository.signIn(request).getOrThrow()
        SignInCache.save(result)
        SignInRepository.sync()
        val state = AccountRepository.accountState.value as AccountState.SignedIn
        // The signed-in profile must be the account the server bound to the returned token.
        assertEquals(stub.server.tokens.getValue(result.token).id, state.profile.id)
    }

    @Test
    fun refusalsAndHttpErrorsComeBackAsFailures() = runBlocking {
        val unknown = SignInRequest(999, "auth-code", null, null, null, null, null)
        // An unknown provider id, 999, is answered with server error code 1001.
        assertEquals(1001, (AuthRepository.signIn(unknown).exceptionOrNull() as ServerError).code)

        // A token the server never issued makes sync end in an Error with HTTP code 401, not an
        // exception.
        SignInCache.save(RemoteSignInResult("stale-token"))
        SignInRepository.sync()
        val state = AccountRepository.accountState.value as AccountState.Error
        assertEquals(401, (state.error as ServerError).code)

        // commit writes synchronously, so the new ConfigLoader already uses the base URL with no
        // config behind it and gets 404.
        AppPreferences.get().edit().putString("apiBaseUrl", stub.server.baseUrl + "nothing/").commit()
        assertEquals(404, (ConfigLoader().loadClientConfig().exceptionOrNull() as HttpException).code())
    }

    @Test
    fun routeConfigIsTheVersionTheClientConfigNames() = runBlocking {
        val loader = ConfigLoader()
        val conf = loader.loadClientConfig().getOrThrow()
        // The route config fetched through the client config must carry the version that the
        // client config names.
        assertEquals(conf.routesVersion, loader.loadRouteConfig(conf).getOrThrow().version)
    }
}
