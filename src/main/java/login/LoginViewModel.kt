package login

import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/** Whether the user has accepted the terms of service and the privacy policy. */
class PoliciesState(val accepted: Boolean)

/** The sign-in chooser's state: the terms checkbox, which gates every sign-in. */
class LoginViewModel : ViewModel() {
    private val policies = MutableStateFlow(PoliciesState(false))
    val policiesState: StateFlow<PoliciesState> get() = policies

    fun setPoliciesAccepted(accepted: Boolean) {
        policies.value = PoliciesState(accepted)
    }
}
