package common

import com.nortazo.booster.login.EmailSignInActivity
import signin.PoliciesRowToggle

/** The e-mail form's policies row on TV. */
class ActivityClickListener(@Suppress("UNUSED_PARAMETER") activity: EmailSignInActivity, @Suppress("UNUSED_PARAMETER") variant: Int) : PoliciesRowToggle()
