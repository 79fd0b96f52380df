package region

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nortazo.booster.home.region.RemoteServerGroup
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import network.Api
import response.unwrap

/** The server groups of the region screen, loaded from the server when the screen opens and on each pull. */
class RegionViewModel : ViewModel() {
    private val groupList = MutableStateFlow<List<RemoteServerGroup>>(emptyList())
    val groups: StateFlow<List<RemoteServerGroup>> get() = groupList

    private val loaded = MutableSharedFlow<Result<List<RemoteServerGroup>>>(replay = 1)
    /** One result for each finished load. */
    val events: SharedFlow<Result<List<RemoteServerGroup>>> get() = loaded

    init {
        load()
    }

    fun load() {
        viewModelScope.launch {
            val result = Api.service.getServerGroups(JsonObject(emptyMap())).unwrap()
            result.onSuccess { groupList.value = it }
            loaded.emit(result)
        }
    }
}
