package ui

import appcontext.AppContext
import com.nortazo.booster.R
import prefs.AppPreferences

/**
 * The OAuth 2.0 authorization and token endpoints of the web sign-in providers. The "oauthBaseUrl"
 * preference, else the `oauth_base_url` resource, when not empty, points them at
 * `<base>oauth/<provider>/authorize|token` (the stand-in in stubs/server plays the providers there).
 */
enum class OAuthEndpoint(private val authorization: String, private val token: String) {
    Google("https://accounts.google.com/o/oauth2/v2/auth", "https://oauth2.googleapis.com/token"),
    Twitter("https://twitter.com/i/oauth2/authorize", "https://api.twitter.com/2/oauth2/token"),
    Microsoft(
        "https://login.microsoftonline.com/common/oauth2/v2.0/authorize",
        "https://login.microsoftonline.com/common/oauth2/v2.0/token",
    ),
    Facebook("https://www.facebook.com/dialog/oauth", "https://graph.facebook.com/oauth/access_token");

    private val base: String?
        get() = (AppPreferences.get().getString("oauthBaseUrl", null)
            ?: AppContext.get().getString(R.string.oauth_base_url)).ifEmpty { null }

    val authorizationEndpoint: String get() = base?.let { "${it}oauth/${name.lowercase()}/authorize" } ?: authorization
    val tokenEndpoint: String get() = base?.let { "${it}oauth/${name.lowercase()}/token" } ?: token
}
