/*
 * Fetches the announcement list once, when the view model is created, into a StateFlow; a failed
 * fetch is logged and the list stays empty. Read marks are a set of id strings in the app
 * preferences, shared by every instance.
 */
package bulletins

import androidx.core.content.edit
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nortazo.booster.mine.bulletin.RemoteAnnouncement
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonObject
import logging.AppLog
import network.Api
import prefs.AppPreferences
import response.unwrap

/** The server's announcements; which of them the user has read is kept on the device. */
class BulletinViewModel : ViewModel() {
    private val list = MutableStateFlow<List<RemoteAnnouncement>>(emptyList())
    val bulletins: StateFlow<List<RemoteAnnouncement>> get() = list

    init {
        viewModelScope.launch {
            Api.service.getAnnouncements(JsonObject(emptyMap())).unwrap()
                .onSuccess { list.value = it }
                .onFailure { AppLog.e("Bulletin", "list failed: ${it.message}", null) }
        }
    }

    fun updateRead(bulletin: RemoteAnnouncement) {
        // Builds a new set rather than changing the stored one; marking the same id twice leaves
        // one entry.
        val read = readIds() + bulletin.id.toString()
        AppPreferences.get().edit { putStringSet("readBulletins", read) }
    }

    companion object {
        /**
         * With nothing stored, orEmpty gives an empty set, so no bulletin counts as read.
         */
        fun readIds(): Set<String> = AppPreferences.get().getStringSet("readBulletins", null).orEmpty()
        fun isRead(bulletin: RemoteAnnouncement) = bulletin.id.toString() in readIds()
    }
}
