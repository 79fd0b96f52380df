package com.nortazo.booster.mine.settings

import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import com.google.android.gms.internal.ads.vw
import e5.SettingsBackListener
import e5.SettingsEventCollector
import e5.SettingsStateCollector
import e5.SettingsTransProtocolListener
import e5.SettingsViewModel
import g4.BaseActivity
import k4.ActivitySettingsBinding
import l5.collectFlow
import n4.SettingsAlwaysOnListener
import n4.SettingsLogOutListener
import p4.SettingsLogListener
import w4.AppEvents

class SettingsActivity : BaseActivity() {
    companion object {
        const val INITIAL_INDEX = 0
    }

    private var viewBinding: ActivitySettingsBinding? = null

    /**
     * Created lazily on first access and kept across configuration changes.
     */
    private val viewModel : SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySettingsBinding.inflate(layoutInflater)
        viewBinding = binding
        setContentView(binding.root)

        s(binding.settingsToolbar)
        t(SettingsBackListener(this))

        binding.settingsTransProtocol.setOnClickListener(SettingsTransProtocolListener(this))
        // The always-on VPN system setting exists only from API 24, so older devices lose the row
        // entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.settingsAlwaysOn.setOnClickListener(SettingsAlwaysOnListener(1, this))
        } else {
            binding.settingsAlwaysOn.visibility = View.GONE
        }
        binding.settingsLogOut.setOnClickListener(SettingsLogOutListener(this, this, 1))
        binding.settingsLog.setOnClickListener(SettingsLogListener(2, this))

        // Applies to every direct child of the option container. An empty container skips the
        // loop.
        for(index in 0.until(binding.settingsOptionContainer.childCount)) {
            vw.k(binding.settingsOptionContainer.getChildAt(index))
        }

        // The state flow and the app-wide event flow are collected separately, each with its own
        // collector.
        this.collectFlow(viewModel.state, SettingsStateCollector(this, null))
        this.collectFlow(AppEvents.events, SettingsEventCollector(this, null))
    }

    override fun onDestroy() {
        viewBinding = null
        super.onDestroy()
    }

}
