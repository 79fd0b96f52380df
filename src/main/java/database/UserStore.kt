package database

import android.content.Context
import android.content.SharedPreferences

/** The user's stored choices; [nodeStore] holds the apps that per-app proxy mode routes. */
class UserStore private constructor(private val preferences: SharedPreferences) {
    fun nodeStore(): NodeStore = NodeStore(preferences)

    companion object {
        fun get(context: Context) = UserStore(context.getSharedPreferences("com.cqlx.booster", Context.MODE_PRIVATE))
    }
}

/** The package names selected for per-app proxy mode, under the "selectedApps" preference. */
class NodeStore(private val preferences: SharedPreferences) {
    fun selectedApps(): Set<String> = preferences.getStringSet("selectedApps", null).orEmpty()

    fun save(apps: Set<String>) = preferences.edit().putStringSet("selectedApps", apps).commit()
}
