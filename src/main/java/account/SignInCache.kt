/*
 * Keeps one sign-in result as JSON in the app preferences under a single key. result() decodes it
 * on every call, and token() reads through result(). After clear(), both return null.
 */
package account

import com.nortazo.booster.home.barcode.RemoteSignInResult
import network.AppJson
import prefs.AppPreferences

/** The stored sign-in result; its token goes with every later call. */
object SignInCache {
    private const val KEY = "signInResult"

    fun save(result: RemoteSignInResult) {
        AppPreferences.get().edit().putString(KEY, AppJson.encodeToString(RemoteSignInResult.serializer(), result)).apply()
    }

    fun result(): RemoteSignInResult? = AppPreferences.get().getString(KEY, null)
        ?.let { AppJson.decodeFromString(RemoteSignInResult.serializer(), it) }

    fun token(): String? = result()?.token

    fun clear() {
        AppPreferences.get().edit().remove(KEY).apply()
    }
}
