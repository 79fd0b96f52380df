package subscription

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.nortazo.booster.sub.SubPaymentActivity
import webpage.WebpageClient

/**
 * The payment page's client. When [observe] is set, reaching the payment's return address
 * (a path ending in "pay/return") ends the screen: RESULT_OK when its "status" is 1, else
 * RESULT_CANCELED, with the address as the result's data.
 */
class PaymentWebViewClient(private val activity: SubPaymentActivity, private val observe: Boolean) : WebpageClient(activity) {
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        if (observe && uri.path.orEmpty().endsWith("pay/return")) {
            val paid = uri.getQueryParameter("status") == "1"
            activity.setResult(if (paid) Activity.RESULT_OK else Activity.RESULT_CANCELED, Intent().setData(uri))
            activity.finish()
            return true
        }
        return super.shouldOverrideUrlLoading(view, url)
    }
}
