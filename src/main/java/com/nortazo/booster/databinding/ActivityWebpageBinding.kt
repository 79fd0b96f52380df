package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.LinearLayout
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/**
 * Binding of layout activity_webpage (toolbar over a WebView), shared by the web-page screens. The
 * callers spell it `rn0`: `a(inflater)` inflates, `a` is the root, `c` the toolbar, `d` the WebView.
 */
class ActivityWebpageBinding(val a: LinearLayout) {
    val c: MaterialToolbar = a.findViewById(R.id.webpageToolbar)
    val d: WebView = a.findViewById(R.id.webpageWebView)

    companion object {
        fun a(inflater: LayoutInflater) =
            ActivityWebpageBinding(inflater.inflate(R.layout.activity_webpage, null, false) as LinearLayout)
    }
}
