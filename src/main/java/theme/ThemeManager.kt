package theme

import androidx.appcompat.app.AppCompatDelegate

/** Night mode by the stored "darkTheme" code: 10 follows the system, 11 dark, 12 light. */
object ThemeManager {
    fun applyDarkTheme(code: Int) {
        AppCompatDelegate.setDefaultNightMode(
            when (code) {
                10 -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                12 -> AppCompatDelegate.MODE_NIGHT_NO
                else -> AppCompatDelegate.MODE_NIGHT_YES
            },
        )
    }
}
