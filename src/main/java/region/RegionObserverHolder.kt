/*
 * Constructing the holder is enough. When the host fragment is created, its observer reads the
 * "historyNode" preference (null when unset), has the fragment-scoped HomeViewModel load that
 * node, and stores the result in selectedNodeFlow.
 */
package region

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import home.HomeViewModel
import home.NodeRequest
import home.RegionObserverHost
import kotlinx.coroutines.launch
import prefs.AppPreferences

/** Loads the stored region choice into the home page's view model when the page is created. */
class RegionObserverHolder(host: RegionObserverHost) {
    init {
        val fragment = host.getFragment()
        // An observer added after the fragment was created still gets onCreate, because Lifecycle
        // replays past states to new observers.
        fragment.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                val viewModel = ViewModelProvider(fragment)[HomeViewModel::class.java]
                fragment.lifecycleScope.launch {
                    viewModel.selectedNodeFlow.value =
                        viewModel.loadNode(NodeRequest(AppPreferences.get().getString("historyNode", null)))
                }
            }
        })
    }
}
