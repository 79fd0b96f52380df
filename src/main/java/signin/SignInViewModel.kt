package signin

import com.nortazo.booster.api.UsernameSignInRequest
import kotlinx.coroutines.flow.StateFlow
import network.Api
import prefs.AppPreferences
import response.unwrap

/** The username form: the password the account has set signs in; the username is offered again next time. */
class SignInViewModel : SignInFormViewModel() {
    val uiState: StateFlow<SignInFormState> get() = formState

    val signInUsernameAutofill: String? get() = AppPreferences.get().getString(AUTOFILL, null)

    override suspend fun requestSignIn(identifier: String, secret: String, channel: Map<String, String?>) =
        Api.service.usernameSignIn(
            UsernameSignInRequest(identifier, secret, channel["referer"]?.toIntOrNull(), channel["agent"]?.toIntOrNull(), channel["channel"])
        ).unwrap().onSuccess { AppPreferences.get().edit().putString(AUTOFILL, identifier).apply() }

    companion object {
        const val AUTOFILL = "signInUsernameAutofill"
    }
}
