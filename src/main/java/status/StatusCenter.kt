package status

import com.nortazo.booster.data.user.RemoteGeoLocation
import kotlinx.coroutines.flow.MutableStateFlow

/** App-wide status: where the server sees the user coming from, once it has answered. */
object StatusCenter {
    val status = MutableStateFlow<RemoteGeoLocation?>(null)
}
