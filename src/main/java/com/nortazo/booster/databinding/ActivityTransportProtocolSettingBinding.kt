/*
 * Inflates activity_transport_protocol_setting without a parent and finds the toolbar, the radio
 * group and the four choices: automatic, WireGuard, TCP and UDP. All lookups run in declaration
 * order when the binding is built. A root other than LinearLayout fails the cast in inflate.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.RadioGroup
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.radiobutton.MaterialRadioButton
import com.nortazo.booster.R

/** Binding of layout activity_transport_protocol_setting. */
class ActivityTransportProtocolSettingBinding(val root: LinearLayout) {
    val transProtocolToolbar: MaterialToolbar = root.findViewById(R.id.transProtocolToolbar)
    val transProtocolItems: RadioGroup = root.findViewById(R.id.transProtocolItems)
    val transProtocolAuto: MaterialRadioButton = root.findViewById(R.id.transProtocolAuto)
    val transProtocolWireGuard: MaterialRadioButton = root.findViewById(R.id.transProtocolWireGuard)
    val transProtocolTcp: MaterialRadioButton = root.findViewById(R.id.transProtocolTcp)
    val transProtocolUdp: MaterialRadioButton = root.findViewById(R.id.transProtocolUdp)

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityTransportProtocolSettingBinding(
            inflater.inflate(R.layout.activity_transport_protocol_setting, null, false) as LinearLayout
        )
    }
}
