package com.nortazo.booster.mine.settings

import android.annotation.TargetApi
import android.os.Build
import android.os.Bundle
import c4.AlwaysOnVpnTabConfigurator
import com.google.android.material.tabs.TabLayoutMediator
import e5.AlwaysOnVpnBackListener
import e5.AlwaysOnVpnButtonListener
import e5.AlwaysOnVpnPagerAdapter
import g4.BaseActivity
import k4.ActivityAlwaysOnVpnSettingBinding

/**
 * Always-on VPN needs API 24 (N). SettingsActivity hides its entry row below that.
 */
@TargetApi(Build.VERSION_CODES.N)
class AlwaysOnVpnSettingActivity : BaseActivity() {
    companion object {
        const val INITIAL_INDEX = 0
    }

    /**
     * Nullable so onDestroy can drop the binding and the views it holds.
     */
    private var viewBinding: ActivityAlwaysOnVpnSettingBinding? = null

    private lateinit var pagerAdapter: AlwaysOnVpnPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivityAlwaysOnVpnSettingBinding.inflate(layoutInflater)
        viewBinding = binding
        setContentView(binding.root)

        s(binding.alwaysOnVpnToolbar)
        t(AlwaysOnVpnBackListener(binding, this))

        pagerAdapter = AlwaysOnVpnPagerAdapter(this)
        val pager = binding.alwaysOnVpnIll
        pager.adapter = pagerAdapter
        val dots = binding.alwaysOnVpnStepIndicator
        // The adapter must be set before attach(), which throws if the ViewPager2 has none.
        TabLayoutMediator(dots, pager, AlwaysOnVpnTabConfigurator()).attach()
        binding.alwaysOnVpnSettings.setOnClickListener(AlwaysOnVpnButtonListener(this))
    }

    override fun onDestroy() {
        viewBinding = null
        super.onDestroy()
    }
}
