package proxymode

import android.content.Context
import android.content.pm.PackageInfo
import database.NodeStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** An installed app; [checked] when it is selected for per-app mode. */
data class AppItem(val packageName: String, val label: String, val info: PackageInfo, val checked: Boolean)

/** The installed apps and the ones selected for per-app proxy mode, kept in [dao]. */
class AppListRepository(private val context: Context, private val dao: NodeStore) {
    suspend fun installedApps(): List<AppItem> = withContext(Dispatchers.IO) {
        val pm = context.packageManager
        val selected = dao.selectedApps()
        pm.getInstalledPackages(0).filter { it.packageName != context.packageName && it.applicationInfo != null }
            .map { AppItem(it.packageName, it.applicationInfo!!.loadLabel(pm).toString(), it, it.packageName in selected) }
            .sortedBy { it.label.lowercase() }
    }

    suspend fun loadSelectedApps(): List<AppItem> = installedApps().filter { it.checked }

    fun save(apps: Set<String>) = dao.save(apps)
}
