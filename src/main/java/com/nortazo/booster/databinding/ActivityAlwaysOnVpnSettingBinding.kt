/*
 * Inflates activity_always_on_vpn_setting with no parent. It finds the toolbar, illustration
 * pager, step tabs and settings view once, when the binding is built. The cast fails with
 * ClassCastException if the layout's root is not a LinearLayout.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.tabs.TabLayout
import com.nortazo.booster.R

/** Binding of layout activity_always_on_vpn_setting. */
class ActivityAlwaysOnVpnSettingBinding(val root: LinearLayout) {
    val alwaysOnVpnToolbar: MaterialToolbar = root.findViewById(R.id.alwaysOnVpnToolbar)
    val alwaysOnVpnIll: ViewPager2 = root.findViewById(R.id.alwaysOnVpnIll)
    val alwaysOnVpnStepIndicator: TabLayout = root.findViewById(R.id.alwaysOnVpnStepIndicator)
    val alwaysOnVpnSettings: View = root.findViewById(R.id.alwaysOnVpnSettings)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityAlwaysOnVpnSettingBinding(
            inflater.inflate(R.layout.activity_always_on_vpn_setting, null, false) as LinearLayout
        )
    }
}
