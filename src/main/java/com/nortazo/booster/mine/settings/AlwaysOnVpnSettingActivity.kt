/*
 * Shows a pager linked to a dot indicator, plus a button that opens the system VPN settings
 * screen. onCreate inflates the binding and fits the views to the window insets. onDestroy drops
 * the binding reference.
 */
package com.nortazo.booster.mine.settings

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.core.view.updatePadding
import base.BaseActivity
import com.google.android.material.tabs.TabLayoutMediator
import com.nortazo.booster.databinding.ActivityAlwaysOnVpnSettingBinding

/**
 * The class needs API 24, and SettingsActivity only opens it on that level or higher.
 */
@TargetApi(Build.VERSION_CODES.N)
class AlwaysOnVpnSettingActivity : BaseActivity() {
    companion object {
        const val INITIAL_INDEX = 0
    }

    private var viewBinding: ActivityAlwaysOnVpnSettingBinding? = null

    private lateinit var pagerAdapter: AlwaysOnVpnPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAlwaysOnVpnSettingBinding.inflate(layoutInflater)
        viewBinding = binding
        setContentView(binding.root)

        setupToolbar(binding.alwaysOnVpnToolbar)
        // The toolbar takes the top inset and the root takes the bottom inset, so content clears
        // the system bars.
        applyWindowInsets { binding.alwaysOnVpnToolbar.updatePadding(top = it.top); binding.root.updatePadding(bottom = it.bottom) }

        pagerAdapter = AlwaysOnVpnPagerAdapter(this)
        val pager = binding.alwaysOnVpnIll
        pager.adapter = pagerAdapter
        val dots = binding.alwaysOnVpnStepIndicator
        // The empty tab callback leaves every tab blank, so the TabLayout serves only as page
        // dots.
        TabLayoutMediator(dots, pager) { _, _ -> }.attach()
        // runCatching swallows the failure if no activity handles this intent.
        binding.alwaysOnVpnSettings.setOnClickListener { runCatching { startActivity(Intent(Settings.ACTION_VPN_SETTINGS)) } }
    }

    override fun onDestroy() {
        viewBinding = null
        super.onDestroy()
    }
}
