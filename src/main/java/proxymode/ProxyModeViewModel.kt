/*
 * Holds the full installed-app list, the search query and the filtered list the screen shows;
 * every change to the query or the selection refilters through show(). The apps load once, when
 * updateMode first gets a mode other than NONE. Each selection change saves the whole selected set
 * through the repository at once. appListRepository must be assigned before either of these
 * happens.
 */
package proxymode

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/** The proxy-mode screen: the per-app direction shown, and the installed apps with their selection. */
class ProxyModeViewModel : ViewModel() {
    enum class Mode { PROXY, NON_PROXY, NONE }

    lateinit var appListRepository: Lazy<AppListRepository>
    val repository: AppListRepository get() = appListRepository.value

    /** The selected packages recorded when per-app mode was first shown. */
    var initialSelectedApps: HashSet<String>? = null

    private val mode = MutableLiveData<Mode>()
    val modeLiveData: LiveData<Mode> get() = mode

    private var apps: List<AppItem>? = null
    private var query = ""
    private val shown = MutableStateFlow<List<AppItem>>(emptyList())
    val appListFlow: StateFlow<List<AppItem>> get() = shown

    fun entryProxyMode(): Mode = mode.value ?: Mode.NONE

    fun updateMode(mode: Mode) {
        this.mode.value = mode
        if (mode != Mode.NONE && apps == null) viewModelScope.launch { apps = repository.installedApps(); show() }
    }

    fun search(input: String?) {
        query = input.orEmpty().trim()
        show()
    }

    /** Selects or unselects the app shown at [position]. */
    fun setAppChecked(isChecked: Boolean, position: Int) {
        // position indexes the filtered list, so it is first turned into a package name; an
        // out-of-range position such as -1 does nothing.
        val name = shown.value.getOrNull(position)?.packageName ?: return
        select { if (it.packageName == name) isChecked else it.checked }
    }

    fun fillSelected() = select { true }

    fun cleanSelected() = select { false }

    /**
     * While initialSelectedApps is null, this is always true.
     */
    suspend fun selectionChanged(apps: List<AppItem>): Boolean = apps.mapTo(HashSet()) { it.packageName } != initialSelectedApps

    private fun select(checked: (AppItem) -> Boolean) {
        apps = apps?.map { it.copy(checked = checked(it)) }
        show()
        // Before the apps load, nothing is saved.
        val selected = apps?.filter { it.checked }?.mapTo(HashSet()) { it.packageName } ?: return
        repository.save(selected)
    }

    private fun show() {
        // An empty query shows every app; otherwise the label or package name must contain the
        // query, ignoring case.
        shown.value = apps.orEmpty().filter { query.isEmpty() || it.label.contains(query, true) || it.packageName.contains(query, true) }
    }
}
