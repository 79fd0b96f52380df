/*
 * Inflates activity_settings without a parent and finds each view once, at construction: the
 * toolbar, the option container, the transport-protocol row with its value text, and the
 * always-on, log and log-out rows. Rows are plain Views; only the value text is a TextView.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/** Binding of layout activity_settings. */
class ActivitySettingsBinding(val root: LinearLayout) {
    val settingsToolbar: MaterialToolbar = root.findViewById(R.id.settingsToolbar)
    val settingsOptionContainer: LinearLayout = root.findViewById(R.id.settingsOptionContainer)
    val settingsTransProtocol: View = root.findViewById(R.id.settingsTransProtocol)
    val settingsTransProtocolValue: TextView = root.findViewById(R.id.settingsTransProtocolValue)
    val settingsAlwaysOn: View = root.findViewById(R.id.settingsAlwaysOn)
    val settingsLog: View = root.findViewById(R.id.settingsLog)
    val settingsLogOut: View = root.findViewById(R.id.settingsLogOut)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivitySettingsBinding(inflater.inflate(R.layout.activity_settings, null, false) as LinearLayout)
    }
}
