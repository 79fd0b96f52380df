/*
 * Drives the theme, language, about and log screens under Robolectric with the SignedApp rule. It
 * checks that each choice is stored, applied and shown checked when the screen is built again. The
 * theme test clears AppCompat's static set of activity delegates before and after its work,
 * because changing the default night mode recreates every activity in that set, including ones
 * left by earlier tests. Afterwards it re-applies theme value 11, so later tests start from that
 * value. The log test writes lines through AppLog and polls the main looper until the log screen's
 * list holds them.
 */
package mine

import android.app.LocaleManager
import android.os.Looper
import android.widget.RadioButton
import androidx.collection.ArraySet
import androidx.appcompat.app.AppCompatDelegate
import com.nortazo.booster.R
import com.nortazo.booster.mine.AboutUsActivity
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
import theme.ThemeManager
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MineScreensTest {
    @get:Rule val host = SignedApp()

    // Night mode recreates every activity AppCompat knows, earlier tests' too.
    private fun forgetEarlierActivities() =
        ReflectionHelpers.getStaticField<ArraySet<*>>(AppCompatDelegate::class.java, "sActivityDelegates").clear()

    @Test
    fun themeChoiceIsStoredAppliedAndCheckedOnReopen() {
        forgetEarlierActivities()
        val first = Robolectric.buildActivity(ThemeSettingActivity::class.java).setup().get()
        // On a fresh preference store the dark option is the one checked before any click.
        assertTrue(first.mBinding.prefThemeDark.isChecked)
        first.mBinding.prefThemeLight.performClick()
        // The single light click both stores 12 under "darkTheme" and switches AppCompat to
        // MODE_NIGHT_NO.
        assertEquals(12, AppPreferences.get().getInt("darkTheme", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
        val again = Robolectric.buildActivity(ThemeSettingActivity::class.java).setup().get()
        assertTrue(again.mBinding.prefThemeLight.isChecked)
        // Cleared again before re-applying the theme, so that change does not recreate the two
        // activities built in this test.
        forgetEarlierActivities()
        ThemeManager.applyDarkTheme(11)
    }

    @Test
    fun languageChoiceIsKeptAppliedAndCheckedOnReopen() {
        val first = Robolectric.buildActivity(LanguageSettingActivity::class.java).setup().get()
        // With no locale chosen, auto is checked. Picking English sets the app locales through the
        // system LocaleManager, and picking auto again empties them.
        assertTrue(first.findViewById<RadioButton>(R.id.prefLangAuto).isChecked)
        first.findViewById<RadioButton>(R.id.prefLangEn).performClick()
        val manager = host.app.getSystemService(LocaleManager::class.java)
        assertEquals("en", manager.applicationLocales.toLanguageTags())
        val again = Robolectric.buildActivity(LanguageSettingActivity::class.java).setup().get()
        assertTrue(again.findViewById<RadioButton>(R.id.prefLangEn).isChecked)
        again.findViewById<RadioButton>(R.id.prefLangAuto).performClick()
        assertTrue(manager.applicationLocales.isEmpty)
    }

    @Test
    fun aboutShowsTheVersionAndTermsAndOpensTheChosenRow() {
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        // Both texts are compared as literal strings, so any change to the version or to the terms
        // wording in the resources breaks this test.
        assertEquals("Version 1.5.2 (206)", activity.mBinding.aboutVersion.text.toString())
        assertEquals("Terms of Service and Privacy Policy", activity.mBinding.tvUserPermission.text.toString())
        activity.mBinding.aboutOptionFacebook.performClick()
        // Robolectric records the started intent instead of launching it, and the row's web
        // address is read from its data.
        assertEquals("https://www.facebook.com/", shadowOf(activity).nextStartedActivity.dataString)
    }

    @Test
    fun logScreenShowsTheLinesWrittenThroughAppLog() {
        AppLog.log("LogTest", "first line", null)
        AppLog.e("LogTest", "second line", null)
        val activity = Robolectric.buildActivity(LogActivity::class.java).setup().get()
        // Log lines reach the adapter asynchronously, so each poll drains the main looper first.
        // Once the second line is present, the first is checked without waiting.
        awaitUntil(20_000) {
            shadowOf(Looper.getMainLooper()).idle()
            activity.adapter.currentList.any { it.endsWith("LogTest: second line") }
        }
        assertTrue(activity.adapter.currentList.any { it.endsWith("LogTest: first line") })
    }
}
