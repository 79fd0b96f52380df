package settings

import android.widget.CompoundButton
import androidx.core.content.edit
import com.nortazo.booster.mine.settings.TransProtocolSettingActivity
import event.SettingEvent
import org.greenrobot.eventbus.EventBus
import prefs.AppPreferences

/**
 * Stores the checked button's protocol (its tag) under "connProtocol" and tells the home page,
 * which offers to reconnect when the tunnel is up.
 */
internal class ProtocolCheckedListener(private val activity: TransProtocolSettingActivity) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (!isChecked) return
        val protocol = button.tag as String
        if (protocol == AppPreferences.get().getString("connProtocol", "auto")) return
        AppPreferences.get().edit { putString("connProtocol", protocol) }
        EventBus.getDefault().post(SettingEvent("3", null))
    }
}
