package signin

import account.SignInCache
import account.SignInRepository
import android.content.Context
import android.widget.Toast
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import channel.ChannelInfo
import com.nortazo.booster.R
import com.nortazo.booster.home.barcode.RemoteSignInResult
import com.nortazo.booster.login.RemoteVerifyCodeInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/** What a sign-in form shows: seconds until another code may be sent, a running request, the server's last refusal, success. */
data class SignInFormState(
    val countdown: Int = 0,
    val busy: Boolean = false,
    val error: String? = null,
    val signedIn: Boolean = false,
)

/**
 * The form behind the phone, e-mail and username sign-ins: an identifier and a code (or password)
 * as typed, the policies box, and the calls; a signed-in result is stored and the account read.
 */
abstract class SignInFormViewModel : ViewModel() {
    var identifier = ""
    var secret = ""
    var policiesAccepted = false

    protected val form = MutableStateFlow(SignInFormState())
    val formState: StateFlow<SignInFormState> get() = form

    /** Asks the server to send a code to [identifier]. */
    protected open suspend fun requestCode(identifier: String): Result<RemoteVerifyCodeInfo> =
        Result.failure(UnsupportedOperationException())

    /** Signs in with [secret]; [channel] is the install attribution of [ChannelInfo]. */
    protected abstract suspend fun requestSignIn(identifier: String, secret: String, channel: Map<String, String?>): Result<RemoteSignInResult>

    /** Returns true when the policies are accepted; else tells the user to accept them first. */
    fun checkPolicies(context: Context): Boolean = policiesAccepted.also {
        if (!it) Toast.makeText(context, R.string.loginPoliciesNotice, Toast.LENGTH_SHORT).show()
    }

    fun sendCode() {
        if (form.value.busy || form.value.countdown > 0) return
        form.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            requestCode(identifier.trim()).fold({ info ->
                form.update { it.copy(busy = false) }
                for (left in info.resend downTo 0) {
                    form.update { it.copy(countdown = left) }
                    if (left > 0) delay(1000)
                }
            }, { e -> form.update { it.copy(busy = false, error = e.message) } })
        }
    }

    fun signIn(context: Context) {
        if (form.value.busy) return
        val channel = ChannelInfo.collect(context)
        form.update { it.copy(busy = true, error = null) }
        viewModelScope.launch {
            requestSignIn(identifier.trim(), secret, channel).fold({ result ->
                SignInCache.save(result)
                SignInRepository.sync()
                form.update { it.copy(busy = false, signedIn = true) }
            }, { e -> form.update { it.copy(busy = false, error = e.message) } })
        }
    }

    /** The refusal has been shown; it is not shown again after a rotation. */
    fun errorShown() = form.update { it.copy(error = null) }
}
