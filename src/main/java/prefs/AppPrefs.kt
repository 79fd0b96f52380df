package prefs

import android.content.SharedPreferences

/** Typed writes and reads on the app's preferences ([AppPreferences]), committed at once. */
object AppPrefs {
    fun getBoolean(key: String): Boolean = AppPreferences.get().getBoolean(key, false)

    fun put(key: String, value: Boolean) = putBoolean(key, value)

    fun putBoolean(key: String, value: Boolean) = AppPreferences.get().edit().putBoolean(key, value).commit()

    fun putString(key: String, value: String?) = AppPreferences.get().edit().putString(key, value).commit()
}

/** The app's preferences file "com.cqlx.booster". */
fun getSps(): SharedPreferences = AppPreferences.get()
