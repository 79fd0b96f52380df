package mine

import android.app.LocaleManager
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import com.nortazo.booster.R
import com.nortazo.booster.mine.LanguageSettingActivity
import com.nortazo.booster.mine.ThemeSettingActivity
import com.nortazo.booster.mine.about.LogActivity
import logging.AppLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import prefs.AppPreferences
import testing.SignedApp
import testing.awaitUntil
import android.widget.RadioButton

@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    @get:Rule val host = SignedApp()

    @Test
    fun themeChoiceIsStoredAppliedAndCheckedOnReopen() {
        val first = Robolectric.buildActivity(ThemeSettingActivity::class.java).setup().get()
        assertTrue(first.mBinding.prefThemeDark.isChecked) // nothing stored: dark
        first.mBinding.prefThemeLight.performClick()
        assertEquals(12, AppPreferences.get().getInt("darkTheme", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        val again = Robolectric.buildActivity(ThemeSettingActivity::class.java).setup().get()
        assertTrue(again.mBinding.prefThemeLight.isChecked)
    }

    @Test
    fun languageChoiceIsKeptAppliedAndCheckedOnReopen() {
        val first = Robolectric.buildActivity(LanguageSettingActivity::class.java).setup().get()
        assertTrue(first.findViewById<RadioButton>(R.id.prefLangAuto).isChecked)
        first.findViewById<RadioButton>(R.id.prefLangZhCn).performClick()
        val manager = host.app.getSystemService(LocaleManager::class.java)
        assertEquals("zh-CN", manager.applicationLocales.toLanguageTags())
        val again = Robolectric.buildActivity(LanguageSettingActivity::class.java).setup().get()
        assertTrue(again.findViewById<RadioButton>(R.id.prefLangZhCn).isChecked)
        again.findViewById<RadioButton>(R.id.prefLangAuto).performClick()
        assertTrue(manager.applicationLocales.isEmpty)
    }

    @Test
    fun logScreenShowsTheLinesWrittenThroughAppLog() {
        AppLog.log("LogTest", "first line", null)
        AppLog.e("LogTest", "second line", null)
        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        awaitUntil(5_000) {
            shadowOf(Looper.getMainLooper()).idle()
            activity.adapter.currentList.any { it.endsWith("LogTest: second line") }
        }
        assertTrue(activity.adapter.currentList.any { it.endsWith("LogTest: first line") })
    }
}
