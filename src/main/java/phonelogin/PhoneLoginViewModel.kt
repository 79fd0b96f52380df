/*
 * Both requests, sending a code and signing in, go out with the number that mobile() builds from
 * callingCode and the typed digits. state exposes the base class's formState read-only.
 */
package phonelogin

import com.nortazo.booster.api.MobileSignInRequest
import com.nortazo.booster.api.VerifyCodeRequest
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import network.Api
import response.unwrap
import signin.CallingCode
import signin.SignInFormState
import signin.SignInFormViewModel

/** The phone form: the number goes out with the chosen calling code, e.g. +8613800000000. */
class PhoneLoginViewModel : SignInFormViewModel() {
    val callingCode = MutableStateFlow<CallingCode?>(null)
    val state: StateFlow<SignInFormState> get() = formState

    /**
     * Non-digits are dropped: a code of 86 and "138 0000 0000" give "+8613800000000"; with no code
     * chosen, only "+" precedes the digits.
     */
    private fun mobile(number: String) = "+${callingCode.value?.code ?: ""}${number.filter(Char::isDigit)}"

    override suspend fun requestCode(identifier: String) =
        Api.service.sendMobileCode(VerifyCodeRequest(mobile(identifier))).unwrap()

    override suspend fun requestSignIn(identifier: String, secret: String, channel: Map<String, String?>) =
        Api.service.mobileSignIn(
            MobileSignInRequest(mobile(identifier), secret, channel["referer"]?.toIntOrNull(), channel["agent"]?.toIntOrNull(), channel["channel"])
        ).unwrap()
}
