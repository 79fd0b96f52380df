package settings

import android.widget.CompoundButton
import com.nortazo.booster.mine.LanguageSettingActivity
import util.LocaleUtils

/** Keeps and applies the checked button's locale tag ("auto", "en", "zh_CN"), then redraws the screen in it. */
class LanguageCheckedListener(private val activity: LanguageSettingActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (!isChecked) return
        LocaleUtils.setLanguage(activity, button.tag as String)
        activity.recreate()
    }
}
