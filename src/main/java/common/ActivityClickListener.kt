package common

import com.nortazo.booster.login.EmailSignInActivity
import signin.PoliciesRowToggle

/** The e-mail form's policies row on TV. */
class ActivityClickListener(activity: EmailSignInActivity, variant: Int) : PoliciesRowToggle()
