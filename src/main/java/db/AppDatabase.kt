package db

import android.content.Context
import database.NodeStore
import database.UserStore

/** The store of the apps chosen for per-app proxy mode: the same "selectedApps" set the home page reads. */
class AppDatabase private constructor(private val store: UserStore) {
    fun appListDao(): NodeStore = store.nodeStore()

    companion object {
        fun getInstance(context: Context) = AppDatabase(UserStore.get(context))
    }
}
