package home

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nortazo.booster.vpn.VpnManager
import com.nortazo.vpn.VpnState
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import network.Api
import prefs.AppPreferences
import response.unwrap
import status.StatusCenter

/** The stored region key ("historyNode") to resolve. */
class NodeRequest(val key: String?)

/** A chosen region node; [id] is the name the region screen stores. */
class Node(val id: String)

/** The proxy mode in force (the "vpnProxyMode" preference). */
enum class RegionState { Global, Intel, App }

/** What the page shows of the connection: state, server, speeds and totals in bytes, time connected. */
class ConnectState(val state: VpnState, val server: String?, val traffic: Traffic)

class Traffic(val rxSpeed: Long, val txSpeed: Long, val rxTotal: Long, val txTotal: Long, val seconds: Long)

class HomeViewModel : ViewModel() {
    private val vpnManager = VpnManager()

    var countryCode: String? = null

    val selectedNodeFlow = MutableStateFlow<Node?>(null)
    val selectedNode: StateFlow<Node?> get() = selectedNodeFlow

    val autoSelect = MutableStateFlow<Boolean?>(null)
    val autoSelectState: StateFlow<Boolean?> get() = autoSelect

    private val region = MutableStateFlow(RegionState.Global)
    val regionState: StateFlow<RegionState> get() = region

    private val traffic = MutableStateFlow(Traffic(0, 0, 0, 0, 0))
    private var connectedAt: Long? = null

    val connectState: Flow<ConnectState> = combine(vpnManager.backend.states(), traffic) { state, traffic ->
        ConnectState(state, vpnManager.backend.connection?.serverName, traffic)
    }

    /** The tunnel's messages and errors, null while there is nothing to tell. */
    val notice: Flow<String?> = vpnManager.backend.states().map {
        when (it) {
            is VpnState.Message -> it.value
            is VpnState.ErrorMessage -> it.value
            is VpnState.Error -> it.description
            else -> null
        }
    }

    suspend fun loadNode(req: NodeRequest): Node? = req.key?.let(::Node)

    /** Reads the stored proxy mode now and asks the server where the user is. */
    fun refresh() {
        region.value = when (AppPreferences.get().getString("vpnProxyMode", null)) {
            "APPLICATION_MODE" -> RegionState.App
            "INTEL_MODE" -> RegionState.Intel
            else -> RegionState.Global
        }
        viewModelScope.launch {
            Api.service.getLocation(JsonObject(emptyMap())).unwrap().onSuccess { StatusCenter.status.value = it }
        }
    }

    /** Polls the tunnel's byte counters each second until cancelled. */
    suspend fun refreshTraffic() {
        val backend = vpnManager.backend
        var rx = backend.rxBytes
        var tx = backend.txBytes
        while (true) {
            delay(1000)
            val connected = backend.states().value == VpnState.Connected
            if (!connected) connectedAt = null else if (connectedAt == null) connectedAt = System.currentTimeMillis()
            val seconds = connectedAt?.let { (System.currentTimeMillis() - it) / 1000 } ?: 0
            traffic.value = Traffic(backend.rxBytes - rx, backend.txBytes - tx, backend.rxBytes, backend.txBytes, seconds)
            rx = backend.rxBytes
            tx = backend.txBytes
        }
    }
}
