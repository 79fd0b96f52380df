/*
 * Shows a web page in a WebView whose URL, title and DOM-storage flag come from intent extras.
 * handleIntent reads these extras both at creation and when a new intent reaches the running
 * activity. viewBinding is the shared state: it stays null if inflation fails, and the other
 * methods read the WebView through it.
 */
package com.nortazo.booster.main

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import base.BaseActivity
import androidx.core.view.updatePadding
import com.nortazo.booster.databinding.ActivityWebpageBinding
import logging.AppLog
import webpage.WebpageClient

/**
 * 加载网页的Activity
 */
@SuppressLint("SetJavaScriptEnabled")
class WebpageActivity: BaseActivity() {
    var viewBinding: ActivityWebpageBinding? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On inflation failure the error is logged and the activity finishes with viewBinding
        // still null, which onDestroy checks for.
        viewBinding = try {
            ActivityWebpageBinding.inflate(layoutInflater)
        } catch (e: Exception) {
            e.printStackTrace()
            AppLog.e("WebpageActivity", Log.getStackTraceString(e), null)
            finish()
            return
        }
        setContentView(viewBinding!!.root)

        setupToolbar(viewBinding!!.webpageToolbar)
        applyWindowInsets { viewBinding?.webpageToolbar?.updatePadding(top = it.top); viewBinding?.webpageWebView?.updatePadding(bottom = it.bottom) }

        viewBinding!!.webpageWebView.apply {
            settings.javaScriptEnabled = true
            webViewClient = WebpageClient(this@WebpageActivity)
        }

        handleIntent(intent)
    }

    override fun onDestroy() {
        val binding = viewBinding
        if (binding == null) {
            // onCreate 中加载布局失败时没有 WebView 需要释放
            super.onDestroy()
            return
        }
        // The WebView is held locally so it can be taken out of its parent and destroyed after the
        // binding is cleared and super.onDestroy has run.
        val webView = binding.webpageWebView
        viewBinding = null
        super.onDestroy()

        (webView.parent as? ViewGroup)?.removeView(webView)
        webView.destroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back walks the WebView's own history first; only when there is no earlier page does the
        // key get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && viewBinding!!.webpageWebView.canGoBack()) {
            viewBinding!!.webpageWebView.goBack()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    fun handleIntent(intent: Intent?) {
        if (intent == null) return

        // An intent without extras changes nothing, so the current page and title stay.
        val extras = intent.extras ?: return
        // A missing flag reads as false, so each new intent without it turns DOM storage off; it
        // is set before loadUrl so the loaded page gets the value.
        val domStorageEnabled = extras.getBoolean("argSettingEnableDomStorage", false)
        viewBinding!!.webpageWebView.settings.domStorageEnabled = domStorageEnabled

        extras.getString("argUrl")?.let { url ->
            viewBinding!!.webpageWebView.loadUrl(url)
        }

        extras.getString("argTitle")?.let { title ->
            this@WebpageActivity.title = title
        }
    }
}
