/*
 * Inflates activity_select_proxy_mode without a parent. It finds the toolbar, one card and one
 * radio button per mode (global, intel, app), the proxy and non-proxy texts, the app-list progress
 * and the app list.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.nortazo.booster.R

/** Binding of layout activity_select_proxy_mode; the app list is a RecyclerView, a leanback grid on television. */
class ActivitySelectProxyModeBinding(
    val root: View,
    val homeProxyModeToolbar: Toolbar,
    val modeGlobalCard: View,
    val modeIntelCard: View,
    val modeAppCard: View,
    val rbGlobalMode: RadioButton,
    val modeIntelRadio: RadioButton,
    val rbApplicationMode: RadioButton,
    val homeProxyModeProxy: TextView,
    val homeProxyModeNonProxy: TextView,
    val homeProxyModeAppListProgress: View,
    val modeAppRecycler: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySelectProxyModeBinding {
            val v = inflater.inflate(R.layout.activity_select_proxy_mode, null, false)
            // Twelve positional arguments in constructor order: the three cards come before the
            // three radio buttons. Swapping two of the same type still compiles but binds the
            // wrong view.
            return ActivitySelectProxyModeBinding(
                v, v.findViewById(R.id.homeProxyModeToolbar), v.findViewById(R.id.modeGlobalCard),
                v.findViewById(R.id.modeIntelCard), v.findViewById(R.id.modeAppCard), v.findViewById(R.id.rbGlobalMode),
                v.findViewById(R.id.modeIntelRadio), v.findViewById(R.id.rbApplicationMode),
                v.findViewById(R.id.homeProxyModeProxy), v.findViewById(R.id.homeProxyModeNonProxy),
                v.findViewById(R.id.homeProxyModeAppListProgress), v.findViewById(R.id.modeAppRecycler),
            )
        }
    }
}
