package guidepage

import android.os.Bundle
import androidx.fragment.app.FragmentResultListener
import com.nortazo.booster.guide.GuidePageActivity
import prefs.Settings

/** Keeps the time of consent, so the notice is asked once; without consent the app closes. */
class TermsResultListener(private val activity: GuidePageActivity) : FragmentResultListener {
    override fun onFragmentResult(requestKey: String, result: Bundle) {
        if (result.getBoolean("agreed")) {
            Settings.lastTermsNoticeConsentTime = System.currentTimeMillis()
        } else {
            activity.finish()
        }
    }
}
