package login

import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CompoundButton
import com.nortazo.booster.MainActivity
import com.nortazo.booster.data.authentication.LoginProviderType
import com.nortazo.booster.login.LoginActivity
import com.nortazo.booster.utils.controller.DialogUtils

/** The terms checkbox feeds the view model. */
class PoliciesCheckedListener(private val activity: LoginActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) =
        activity.viewModel.setPoliciesAccepted(isChecked)
}

/** A session that is still valid needs no new sign-in: go on to the main screen. */
class SessionCallback(private val activity: LoginActivity) : (Boolean) -> Unit {
    override fun invoke(signedIn: Boolean) {
        if (!signedIn) return
        activity.startActivity(Intent(activity, MainActivity::class.java))
        activity.setResult(android.app.Activity.RESULT_OK)
        activity.finish()
    }
}

/** Signs in again with the last Google account, which is kept (no forced sign-out). */
class LastAccountClickListener(private val activity: LoginActivity, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val provider = activity.providers[LoginProviderType.Google] ?: return
        activity.checkPoliciesAccepted(activity) ?: return
        DialogUtils.setShown(activity.supportFragmentManager, true)
        activity.startProviderLogin(provider, false)
    }
}

/** The retry of the failed provider fetch. */
class RetryClickListener(private val activity: LoginActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.getProviderList()
    }
}

/** Without providers no sign-in can start: leave the screen. */
class CancelClickListener(private val activity: LoginActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
