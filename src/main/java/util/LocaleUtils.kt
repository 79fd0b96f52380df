package util

import android.app.LocaleManager
import android.content.Context
import android.os.Build
import android.os.LocaleList
import androidx.core.content.edit
import appcontext.AppContext
import java.util.Locale
import prefs.AppPreferences

/** The app's language: a tag such as "en" or "en_US" kept in "appLanguage"; "auto" follows the system. */
object LocaleUtils {
    /** The chosen locales, or null when the app follows the system. */
    fun getLocales(): List<Locale>? {
        val tag = AppPreferences.get().getString("appLanguage", "auto")!!
        if (tag == "auto") return null
        val parts = tag.split("_")
        return listOf(Locale(parts[0], parts.getOrElse(1) { "" }))
    }

    /** The locale the app shows: the chosen one, else the system's. */
    fun currentLocale(): Locale = getLocales()?.firstOrNull() ?: Locale.getDefault()

    fun setLanguage(context: Context, tag: String) {
        AppPreferences.get().edit { putString("appLanguage", tag) }
        val locales = getLocales()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The system keeps a per-app language and applies it at every start.
            context.getSystemService(LocaleManager::class.java).applicationLocales =
                locales?.let { LocaleList(*it.toTypedArray()) } ?: LocaleList.getEmptyLocaleList()
        } else {
            val locale = locales?.first() ?: Locale.getDefault()
            val resources = AppContext.get().resources
            val config = resources.configuration.apply { setLocale(locale) }
            @Suppress("DEPRECATION")
            resources.updateConfiguration(config, resources.displayMetrics)
        }
    }
}
