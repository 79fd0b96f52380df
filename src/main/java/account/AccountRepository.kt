package account

import com.nortazo.booster.data.user.ProfileData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/** The signed-in account as last read by [SignInRepository.sync]. */
object AccountRepository {
    internal val state = MutableStateFlow<AccountState>(AccountState.Loading)
    val accountState: StateFlow<AccountState> = state.asStateFlow()
}

sealed class AccountState {
    /** Not read yet. */
    object Loading : AccountState()
    data class SignedIn(val profile: ProfileData) : AccountState()
    /** [NotSignedInError] when no sign-in is stored; else why the profile could not be read. */
    data class Error(val error: Throwable) : AccountState()
}

class NotSignedInError : Exception("not signed in")
