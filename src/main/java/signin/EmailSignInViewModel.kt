/*
 * Supplies the e-mail endpoints to the shared form; SignInFormViewModel's sendCode and signIn call
 * these overrides with the trimmed identifier and set formState from their results.
 */
package signin

import com.nortazo.booster.api.EmailSignInRequest
import com.nortazo.booster.api.EmailVerifyCodeRequest
import kotlinx.coroutines.flow.StateFlow
import network.Api
import response.unwrap

/** The e-mail form: a code sent to the address signs in. */
class EmailSignInViewModel : SignInFormViewModel() {
    val codeState: StateFlow<SignInFormState> get() = formState

    override suspend fun requestCode(identifier: String) =
        Api.service.sendEmailCode(EmailVerifyCodeRequest(identifier)).unwrap()

    /**
     * A referer or agent that is missing or not a number is sent as null rather than failing the
     * request.
     */
    override suspend fun requestSignIn(identifier: String, secret: String, channel: Map<String, String?>) =
        Api.service.emailSignIn(
            EmailSignInRequest(identifier, secret, channel["referer"]?.toIntOrNull(), channel["agent"]?.toIntOrNull(), channel["channel"])
        ).unwrap()
}
