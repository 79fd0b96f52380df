package repository

import android.content.Context
import database.NodeStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads the apps currently selected for per-app proxy mode. */
class NodeRepository(private val context: Context, private val store: NodeStore) {
    suspend fun fetch(): Collection<String> = withContext(Dispatchers.IO) { store.selectedApps() }
}
