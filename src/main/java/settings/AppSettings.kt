package settings

import com.microsoft.appcenter.AppCenter
import com.nortazo.booster.utils.HaiGuiMyApplication

/** App-wide settings; built with the Application, so the constructor touches no context. */
class AppSettings {
    var supportLink: String? = null

    fun isAnalyticsEnabled(): Boolean = AppCenter.isConfigured()

    companion object {
        fun getInstance(): AppSettings = HaiGuiMyApplication.instance.settings
    }
}
