/*
 * Acts only on the button that becomes checked: maps its view id to a theme code, saves the code,
 * then applies it.
 */
package settings

import android.widget.CompoundButton
import androidx.core.content.edit
import com.nortazo.booster.R
import com.nortazo.booster.mine.ThemeSettingActivity
import prefs.AppPreferences
import theme.ThemeManager

/** Stores the checked theme as "darkTheme" (10 system, 11 dark, 12 light) and applies it. */
class ThemeCheckedListener(private val activity: ThemeSettingActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        if (!isChecked) return
        // Any button other than the system and light ones maps to 11, so the dark option needs no
        // id of its own.
        val code = when (button.id) {
            R.id.prefThemeSystem -> 10
            R.id.prefThemeLight -> 12
            else -> 11
        }
        AppPreferences.get().edit { putInt("darkTheme", code) }
        ThemeManager.applyDarkTheme(code)
    }
}
