package settings

import android.widget.CompoundButton
import androidx.core.content.edit
import com.nortazo.booster.mine.settings.TransProtocolSettingActivity
import prefs.AppPreferences

/** Stores the checked button's protocol (its tag) under "connProtocol". */
internal class ProtocolCheckedListener(private val activity: TransProtocolSettingActivity) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (!isChecked) return
        val protocol = button.tag as String
        if (protocol == AppPreferences.get().getString("connProtocol", "auto")) return
        AppPreferences.get().edit { putString("connProtocol", protocol) }
    }
}
