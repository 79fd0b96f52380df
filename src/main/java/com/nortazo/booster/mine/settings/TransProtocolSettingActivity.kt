/*
 * Shows a radio list of four transport protocols, checks the one stored under "connProtocol" in
 * shared preferences, and keeps the check mark in step with protocol values from the settings
 * repository's state flow. Each ProtocolItem pairs a protocol key with its radio button, and the
 * map keyed by protocol is the one lookup used both for the first selection and for flow updates.
 * Each button gets its protocol key as its tag and all of them share one change listener. The flow
 * is collected on the default dispatcher, so button updates switch back to the main thread.
 */
package com.nortazo.booster.mine.settings

import android.content.Context
import android.os.Bundle
import android.widget.RadioButton
import androidx.core.view.forEach
import androidx.core.view.updatePadding
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import base.BaseActivity
import com.google.android.material.radiobutton.MaterialRadioButton
import com.nortazo.booster.databinding.ActivityTransportProtocolSettingBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.plus
import kotlinx.coroutines.withContext
import prefs.AppPreferences
import repository.SettingsRepository
import settings.ProtocolCheckedListener
import ui.FocusEffect
import appcontext.AppContext

internal class TransProtocolSettingActivity : BaseActivity() {

    /**
     * Pairs a protocol key with its button; the constructor takes a MaterialRadioButton but
     * exposes it only as a plain RadioButton.
     */
    class ProtocolItem(
        val protocol: String,
        button: MaterialRadioButton,
    ) {
        val button: RadioButton = button
    }

    private var binding: ActivityTransportProtocolSettingBinding? = null
    /**
     * Set in onCreate before any read; its keys are exactly "auto", "WireGuard", "OpenVpnTCP" and
     * "OpenVpnUDP".
     */
    private lateinit var itemBindings: HashMap<String, ProtocolItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding =
            ActivityTransportProtocolSettingBinding.inflate(layoutInflater).also {
                this.binding = it
            }
        setContentView(binding.root)
        itemBindings =
            HashMap<String, ProtocolItem>(4).apply {
                arrayOf(
                    ProtocolItem("auto", binding.transProtocolAuto),
                    ProtocolItem("WireGuard", binding.transProtocolWireGuard),
                    ProtocolItem("OpenVpnTCP", binding.transProtocolTcp),
                    ProtocolItem("OpenVpnUDP", binding.transProtocolUdp),
                ).forEach { put(it.protocol, it) }
            }
        setupToolbar(binding.transProtocolToolbar)
        applyWindowInsets { binding.transProtocolToolbar.updatePadding(top = it.top) }
        // The shared preferences are opened on first use
        if (AppPreferences.sharedPreferences == null) {
            AppPreferences.sharedPreferences = AppContext.get().getSharedPreferences("com.cqlx.booster", Context.MODE_PRIVATE)
        }
        // A missing value falls back to "auto"; a stored string that is not one of the four keys
        // finds no item, so every button stays unchecked.
        val protocol = AppPreferences.sharedPreferences!!.getString("connProtocol", null) ?: "auto"
        // This runs before any listener is attached, so the first check does not reach
        // ProtocolCheckedListener.
        itemBindings[protocol]?.button?.isChecked = true
        val listener = ProtocolCheckedListener(this)
        itemBindings.values.forEach {
            // The tag is set before the listener is attached, so every button already carries its
            // protocol key when the first change event can fire.
            it.button.tag = it.protocol
            it.button.setOnCheckedChangeListener(listener)
        }
        binding.transProtocolItems.forEach(FocusEffect::apply)
        // Collect state updates only while the screen's lifecycle is active
        SettingsRepository().stateFlow().flowWithLifecycle(lifecycle).map { it.protocol }
            .onEach { withContext(Dispatchers.Main) { itemBindings[it]?.button?.isChecked = true } }
            .launchIn(lifecycleScope + Dispatchers.Default)
    }

    override fun onDestroy() {
        // Drops the activity's reference to the binding.
        this.binding = null
        super.onDestroy()
    }
}
