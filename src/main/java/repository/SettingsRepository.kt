package repository

import account.SignInCache
import android.content.SharedPreferences
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import prefs.AppPreferences

/** What the settings screens show: the chosen connection protocol and whether an account is signed in. */
data class SettingsState(val protocol: String, val signedIn: Boolean)

/** Settings state read from the preferences file, emitted again whenever the file changes. */
class SettingsRepository {
    fun stateFlow(): Flow<SettingsState> = callbackFlow {
        val prefs = AppPreferences.get()
        val read = { SettingsState(prefs.getString("connProtocol", null) ?: "auto", SignInCache.token() != null) }
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> trySend(read()) }
        prefs.registerOnSharedPreferenceChangeListener(listener)
        send(read())
        awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
    }.distinctUntilChanged()
}
