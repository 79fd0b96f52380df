/*
 * Runs the settings screen. Its rows open the transport protocol, always-on VPN and log screens,
 * and a sign-out action asks for confirmation first. The SettingsViewModel state drives the
 * protocol label and whether the log-out row is visible. An app-wide SignedOut event closes the
 * screen.
 */
package com.nortazo.booster.mine.settings

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import base.BaseActivity
import com.nortazo.booster.R
import com.nortazo.booster.databinding.ActivitySettingsBinding
import com.nortazo.booster.mine.about.LogActivity
import events.AppEvent
import events.AppEvents
import ui.FocusEffect
import util.launchCollect

class SettingsActivity : BaseActivity() {
    companion object {
        const val INITIAL_INDEX = 0
    }

    private var viewBinding: ActivitySettingsBinding? = null

    private val viewModel : SettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySettingsBinding.inflate(layoutInflater)
        viewBinding = binding
        setContentView(binding.root)

        setupToolbar(binding.settingsToolbar)
        applyWindowInsets { binding.settingsToolbar.updatePadding(top = it.top) }

        binding.settingsTransProtocol.setOnClickListener { open(TransProtocolSettingActivity::class.java) }
        // Always-on VPN settings need API 24, so the row is hidden on older devices rather than
        // opening an activity that targets N.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            binding.settingsAlwaysOn.setOnClickListener { open(AlwaysOnVpnSettingActivity::class.java) }
        } else {
            binding.settingsAlwaysOn.visibility = View.GONE
        }
        binding.settingsLogOut.setOnClickListener { confirmSignOut() }
        binding.settingsLog.setOnClickListener { open(LogActivity::class.java) }

        // Applies the focus effect to each direct child of the option container; views nested
        // deeper are not visited.
        for(index in 0.until(binding.settingsOptionContainer.childCount)) {
            FocusEffect.apply(binding.settingsOptionContainer.getChildAt(index))
        }

        // Re-renders on every state emission; for example, signedIn false hides the log-out row.
        launchCollect(viewModel.state) { state ->
            binding.settingsTransProtocolValue.setText(protocolLabel(state.protocol))
            binding.settingsLogOut.isVisible = state.signedIn
        }
        // Finishes this screen whenever a SignedOut event arrives, whatever part of the app raised
        // it.
        launchCollect(AppEvents.events) { if (it == AppEvent.SignedOut) finish() }
    }

    override fun onDestroy() {
        // Cleared so that the destroyed activity keeps no reference to its views.
        viewBinding = null
        super.onDestroy()
    }

    private fun open(activity: Class<*>) = startActivity(Intent(this, activity))

    /**
     * Maps the protocol name to a string resource. Matching is exact and case-sensitive, so
     * "wireguard" or any unknown name falls back to the Auto label.
     */
    private fun protocolLabel(protocol: String) = when (protocol) {
        "WireGuard" -> R.string.transProtocolWireGuard
        "OpenVpnTCP" -> R.string.transProtocolTcp
        "OpenVpnUDP" -> R.string.transProtocolUdp
        else -> R.string.transProtocolAuto
    }

    /**
     * Only the OK button calls viewModel.signOut; Cancel passes a null listener and just dismisses
     * the dialog.
     */
    private fun confirmSignOut() {
        AlertDialog.Builder(this).setMessage(R.string.settingsLogOutConfirm)
            .setPositiveButton(android.R.string.ok) { _, _ -> viewModel.signOut() }
            .setNegativeButton(android.R.string.cancel, null)
            .show()
    }
}
