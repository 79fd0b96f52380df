package com.nortazo.booster.home.barcode

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nortazo.booster.api.BarcodeSignInRequest
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import network.Api
import response.unwrap

/** What the barcode sign-in page reacts to. */
sealed class BarcodeUiEvent {
    /** A new sign-in session: its code is shown and its status polled. */
    class Ready(val request: BarcodeSignInRequest) : BarcodeUiEvent()
    object Reset : BarcodeUiEvent()
    class Waiting(val status: RemoteBarcodeSignInStatus) : BarcodeUiEvent()
    class Scanned(val status: RemoteBarcodeSignInStatus) : BarcodeUiEvent()
}

/** Asks the server for a sign-in session at start and whenever the shown one expires. */
class BarcodeSignInViewModel : ViewModel() {
    // The last event is kept for a page that starts collecting later; the buffer lets emit return
    // at once, so the poll that emits Reset still reaches refreshExpired.
    private val _events = MutableSharedFlow<BarcodeUiEvent>(replay = 1, extraBufferCapacity = 8)
    val events: SharedFlow<BarcodeUiEvent> = _events

    init {
        refreshExpired()
    }

    suspend fun emit(event: BarcodeUiEvent) = _events.emit(event)

    /** Requests a new session, retrying every 3 s while the server can't be reached. */
    fun refreshExpired() {
        viewModelScope.launch {
            while (true) {
                Api.service.createBarcodeSignIn(JsonObject(emptyMap())).unwrap()
                    .onSuccess { return@launch emit(BarcodeUiEvent.Ready(it)) }
                delay(3000L)
            }
        }
    }
}
