package prefs

import androidx.core.content.edit

/** Typed settings kept in the app's preferences file. */
object Settings {
    /** When the user last agreed to the terms notice, in milliseconds; 0 means never. */
    var lastTermsNoticeConsentTime: Long
        get() = AppPreferences.get().getLong("lastTermsNoticeConsentTime", 0)
        set(value) = AppPreferences.get().edit { putLong("lastTermsNoticeConsentTime", value) }

    var firstEntryLoginActivity: Boolean
        get() = AppPreferences.get().getBoolean("firstEntryLoginActivity", false)
        set(value) = AppPreferences.get().edit { putBoolean("firstEntryLoginActivity", value) }
}
