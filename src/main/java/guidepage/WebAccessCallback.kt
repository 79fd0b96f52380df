package guidepage

import android.widget.Toast
import com.nortazo.booster.R
import com.nortazo.booster.guide.GuidePageActivity

/** Tells the user when the network is lost while the guide is open. */
class WebAccessCallback(private val activity: GuidePageActivity) : (Boolean) -> Unit {
    override fun invoke(available: Boolean) {
        if (!available) Toast.makeText(activity, R.string.guideNoNetwork, Toast.LENGTH_SHORT).show()
    }
}
