/*
 * Shows a subscription payment page in a WebView. If inflating the layout fails, the error is
 * logged and the activity finishes. Otherwise "argUrl" is loaded as a URL when it matches
 * Patterns.WEB_URL, or rendered as inline HTML when it does not, and "argObserve" is passed to
 * PaymentWebViewClient. The back key steps through the WebView's history first, and on destroy the
 * WebView is detached and destroyed.
 */
package com.nortazo.booster.sub

import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import base.BaseActivity
import androidx.core.view.updatePadding
import com.nortazo.booster.databinding.ActivityWebpageBinding
import logging.AppLog
import subscription.PaymentWebViewClient

/**
 * 订阅界面
 */
class SubPaymentActivity : BaseActivity() {

    private var binding: ActivityWebpageBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.binding = try {
            ActivityWebpageBinding.inflate(layoutInflater)
        } catch (e: Exception) {
            e.printStackTrace()
            val errorMessage = Log.getStackTraceString(e)
            AppLog.e(
                tag = "SubPaymentActivity",
                message = errorMessage,
                extra = null
            )
            // finish() returns Unit, so this leaves onCreate with binding still null and none of
            // the setup below runs.
            return finish()
        }
        setContentView(binding!!.root)
        setupToolbar(binding!!.webpageToolbar)
        // Safe calls are used because the binding can be null when an insets pass arrives.
        applyWindowInsets { binding?.webpageToolbar?.updatePadding(top = it.top); binding?.webpageWebView?.updatePadding(bottom = it.bottom) }
        val url = intent.getStringExtra("argUrl")
        if (!url.isNullOrBlank()) {
            // For example, an http address matches and is loaded as a URL, while a string of HTML
            // markup does not match and is rendered as a page.
            val isWebUrl = Patterns.WEB_URL.matcher(url).matches()
            val observe = intent.getBooleanExtra("argObserve", false)
            val client = PaymentWebViewClient(this, observe)
            binding!!.webpageWebView.run {
                settings.javaScriptEnabled = true
                webViewClient = client
                if (isWebUrl) {
                    loadUrl(url)
                } else {
                    loadData(url, "text/html", "UTF-8")
                }
            }
        }
    }

    override fun onDestroy() {
        // There is no binding when inflating the layout failed in onCreate
        val subPaymentView = binding?.webpageWebView ?: return super.onDestroy()
        this.binding = null
        super.onDestroy()
        (subPaymentView.parent as? ViewGroup)?.removeView(subPaymentView)
        // The WebView has already been removed from its parent on the line above, so it is
        // destroyed only after it is detached.
        subPaymentView.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // While the WebView has history, back goes to the previous page and consumes the key;
        // otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && binding!!.webpageWebView.canGoBack()) {
            binding!!.webpageWebView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
