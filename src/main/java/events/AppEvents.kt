package events

import kotlinx.coroutines.flow.MutableSharedFlow

enum class AppEvent { SignedOut }

/** App-wide events, seen by the screens that collect them while they are started. */
object AppEvents {
    val events = MutableSharedFlow<AppEvent>(extraBufferCapacity = 4)
}
