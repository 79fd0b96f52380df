/*
 * Inflates activity_webpage without a parent and finds the toolbar and WebView once, at
 * construction; the root must be a LinearLayout for the cast.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.LinearLayout
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/** Binding of layout activity_webpage (toolbar over a WebView), shared by the web-page screens. */
class ActivityWebpageBinding(val root: LinearLayout) {
    val webpageToolbar: MaterialToolbar = root.findViewById(R.id.webpageToolbar)
    val webpageWebView: WebView = root.findViewById(R.id.webpageWebView)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityWebpageBinding(inflater.inflate(R.layout.activity_webpage, null, false) as LinearLayout)
    }
}
