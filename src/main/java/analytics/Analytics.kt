package analytics

import settings.AppSettings
import com.microsoft.appcenter.analytics.Analytics as AppCenterAnalytics

/** The app's analytics events, sent through App Center when it is configured. */
object Analytics {
    fun logEvent(name: String) {
        if (AppSettings.getInstance().isAnalyticsEnabled()) {
            AppCenterAnalytics.trackEvent(name)
        }
    }
}
