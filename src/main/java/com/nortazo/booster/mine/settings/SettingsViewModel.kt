/*
 * Exposes the settings state as a flow and signs the user out. Signing out clears the stored
 * sign-in, sets the shared account state to a not-signed-in error, and then broadcasts SignedOut
 * on the app event bus.
 */
package com.nortazo.booster.mine.settings

import account.AccountRepository
import account.AccountState
import account.NotSignedInError
import account.SignInCache
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import events.AppEvent
import events.AppEvents
import kotlinx.coroutines.launch
import repository.SettingsRepository

class SettingsViewModel : ViewModel() {
    /**
     * Each view model creates its own SettingsRepository and keeps its flow.
     */
    val state = SettingsRepository().stateFlow()

    /** Forgets the stored account and tells the open screens. */
    fun signOut() {
        // The cache is cleared first, so nothing can read the old account once the state changes.
        SignInCache.clear()
        // Screens that observe the account state see the error at once, before the event is sent.
        AccountRepository.state.value = AccountState.Error(NotSignedInError())
        // The emit is launched, so signOut returns before listeners receive SignedOut.
        viewModelScope.launch { AppEvents.events.emit(AppEvent.SignedOut) }
    }
}
