package actions

import android.content.Context
import android.view.View
import com.nortazo.booster.login.UsernameSignInActivity

/** Sign in: once the policies are accepted, signs in with the username and password. */
class ActionListener(
    private val activity: UsernameSignInActivity,
    variant: Int,
    private val context: Context,
) : View.OnClickListener {
    override fun onClick(v: View) {
        if (activity.viewModel.checkPolicies(context)) activity.viewModel.signIn(context)
    }
}
