/*
 * Caches the preferences handle together with the application context it was opened from, so a
 * different application instance opens the file again instead of reusing the old handle.
 */
package prefs

import android.content.Context
import android.content.SharedPreferences
import appcontext.AppContext

/** The app's preferences file "com.cqlx.booster", opened once per application instance. */
object AppPreferences {
    private var owner: Context? = null
    private var preferences: SharedPreferences? = null

    var sharedPreferences: SharedPreferences?
        get() = preferences.takeIf { owner === AppContext.get() }
        set(value) {
            preferences = value
            owner = AppContext.get()
        }

    fun get(): SharedPreferences = sharedPreferences
        ?: AppContext.get().getSharedPreferences("com.cqlx.booster", Context.MODE_PRIVATE).also { sharedPreferences = it }
}
