package login

import android.content.Context
import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.nortazo.booster.R
import com.nortazo.booster.main.WebpageActivity

/** A link in a text that runs [action] and is drawn in [color] without an underline. */
class ColoredClickableSpan(private val action: View.OnClickListener, private val color: Int) : ClickableSpan() {
    override fun onClick(widget: View) = action.onClick(widget)

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = false
    }
}

/** Opens a page of the app in WebpageActivity. */
open class OpenPageAction(private val context: Context, private val urlId: Int, private val titleId: Int) :
    View.OnClickListener {
    override fun onClick(v: View) {
        context.startActivity(
            Intent(context, WebpageActivity::class.java)
                .putExtra("argUrl", context.getString(urlId))
                .putExtra("argTitle", context.getString(titleId)),
        )
    }
}

class OpenTermsAction(context: Context) : OpenPageAction(context, R.string.loginTermsUrl, R.string.aboutTerms)

class OpenPrivacyAction(context: Context) : OpenPageAction(context, R.string.loginPrivacyUrl, R.string.aboutPrivacyPolicy)
