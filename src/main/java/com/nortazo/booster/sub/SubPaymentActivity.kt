package com.nortazo.booster.sub

import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import base.BaseActivity
import androidx.core.view.updatePadding
import com.nortazo.booster.databinding.ActivityWebpageBinding as rn0
import com.google.android.material.appbar.MaterialToolbar
import logging.AppLog
import subscription.PaymentWebViewClient

/**
 * 订阅界面
 */
class SubPaymentActivity : BaseActivity() {

    private var binding: rn0? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If inflation fails, the error is reported and the activity finishes with the binding
        // left null.
        this.binding = try {
            rn0.a(layoutInflater)
        } catch (e: Exception) {
            e.printStackTrace()
            val errorMessage = Log.getStackTraceString(e)
            AppLog.e(
                tag = "SubPaymentActivity",
                message = errorMessage,
                extra = null
            )
            return finish()
        }
        setContentView(binding!!.a as LinearLayout)
        setupToolbar(binding!!.c as MaterialToolbar)
        applyWindowInsets { binding?.c?.updatePadding(top = it.top); binding?.d?.updatePadding(bottom = it.bottom) }
        val url = intent.getStringExtra("argUrl")
        if (!url.isNullOrBlank()) {
            // Text that matches as a web URL is opened. Anything else is rendered as inline HTML.
            val validString = Patterns.WEB_URL.matcher(url).matches()
            val observe = intent.getBooleanExtra("argObserve", false)
            val client = PaymentWebViewClient(this, observe)
            (binding!!.d as WebView).run {
                settings.javaScriptEnabled = true
                webViewClient = client
                if (validString) {
                    loadUrl(url)
                } else {
                    loadData(url, "text/html", "UTF-8")
                }
            }
        }
    }

    override fun onDestroy() {
        // There is no binding when inflating the layout failed in onCreate
        val subPaymentView = binding?.d as WebView? ?: return super.onDestroy()
        // The WebView is detached from its parent before destroy() is called, as WebView requires.
        this.binding = null
        super.onDestroy()
        (subPaymentView.parent as? ViewGroup)?.removeView(subPaymentView)
        subPaymentView.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key first steps back through the page history. Only when no history is left
        // does it fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && (binding!!.d as WebView).canGoBack()) {
            (binding!!.d as WebView).goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
