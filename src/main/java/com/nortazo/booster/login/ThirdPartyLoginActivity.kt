/*
 * Runs an OAuth authorization-code sign-in for a login provider passed in the intent extras, and
 * returns the outcome to the caller as this activity's result. handleIntent builds an AppAuth
 * request from the provider's endpoints and then takes one of three paths. The first is an in-app
 * WebView that loads the request URL and hands the redirect to completeAuthorization. The second
 * is a redirect URI arriving back in the intent, and the third is a Custom Tab launched by
 * AppAuth. Each path ends in an activity result launcher that copies the result code and data,
 * then finishes. onNewIntent reruns handleIntent, so state from an earlier intent is kept when a
 * later one carries no provider.
 */
package com.nortazo.booster.login

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toUri
import base.BaseActivity
import com.nortazo.booster.R
import com.nortazo.booster.data.authentication.LoginProvider
import com.nortazo.booster.data.authentication.LoginProviderType
import com.nortazo.booster.databinding.ActivityWebpageBinding
import logging.AppLog
import net.openid.appauth.AuthorizationManagementActivity
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration
import net.openid.appauth.ResponseTypeValues
import ui.OAuthEndpoint
import java.util.regex.Pattern

class ThirdPartyLoginActivity : BaseActivity() {

    private var loginProvider: LoginProvider? = null

    private var authRequest: AuthorizationRequest? = null

    private var viewBinding: ActivityWebpageBinding? = null

    /**
     * 是否在内部认证
     */
    private var internalAuth = false

    // The Custom Tab path's AppAuth service, disposed on destroy.
    private var authService: AuthorizationService? = null

    /**
     * Receives the result of the Custom Tab flow, and the returned code and data become this
     * activity's result unchanged.
     */
    private val authLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            setResult(result.resultCode, result.data)
            finish()
        }

    /**
     * Receives the outcome of AppAuth's management activity for the WebView and redirect paths,
     * and passes it on the same way.
     */
    private val resultLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            setResult(result.resultCode, result.data)
            finish()
        }

    /**
     * 将WebView中拿到的回调地址交给AppAuth处理
     */
    fun completeAuthorization(url: String) {
        // With no built request, nothing is launched. Otherwise the callback URI goes to AppAuth's
        // management activity along with the extras of a start intent created for this request and
        // the authStarted flag, so it arrives tied to that request.
        val uri = Uri.parse(url)
        authRequest?.let { request ->
            val startIntent =
                AuthorizationManagementActivity.createStartForResultIntent(this, request, null)
            val responseIntent = Intent(this, AuthorizationManagementActivity::class.java)
            responseIntent.data = uri
            responseIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            responseIntent.putExtras(startIntent)
            responseIntent.putExtra("authStarted", true)
            resultLauncher.launch(responseIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleIntent(intent)
    }

    override fun onDestroy() {
        authService?.dispose()
        // 先从父布局移除再销毁WebView
        if (viewBinding != null) {
            val webView = viewBinding!!.webpageWebView
            viewBinding = null
            super.onDestroy()
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.destroy()
        } else
            super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only in WebView mode does Back step through page history. On the first page it falls
        // through to the default key handling.
        if (internalAuth && keyCode == KeyEvent.KEYCODE_BACK) {
            val webView = viewBinding!!.webpageWebView
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * An intent without extras is ignored. A provider in the extras replaces the stored provider
     * and request; if its endpoint is null, the request becomes null and the WebView and Custom
     * Tab paths then launch nothing.
     */
    fun handleIntent(intent: Intent?) {
        intent ?: return
        val bundle = intent.extras ?: return
        val provider = bundle.getParcelable<LoginProvider>("authLoginProvider")
        if (provider != null) {
            loginProvider = provider
            authRequest = provider.endpoint?.let {
                val serviceConfiguration =
                    AuthorizationServiceConfiguration(
                        Uri.parse(it.authorizationEndpoint),
                        Uri.parse(it.tokenEndpoint),
                        null,
                        null
                    )

                val redirectUri = Uri.parse(provider.redirectUri)
                val scope =
                    // 仅Facebook使用public_profile
                    if (it == OAuthEndpoint.Facebook) "public_profile" else "profile"

                // Builds an authorization-code request with the openid and email scopes, the
                // account-chooser prompt, and access_type=offline as an extra query parameter.
                AuthorizationRequest.Builder(
                    serviceConfiguration,
                    provider.clientId,
                    ResponseTypeValues.CODE,
                    redirectUri
                )
                    .setScopes("openid", scope, "email")
                    .setPrompt("select_account")
                    .setAdditionalParameters(
                        mapOf(
                            "access_type" to "offline"
                        )
                    )
                    .build()
            }
        }

        // The flags decide the path: the internal flag wins, then authResult, and otherwise the
        // Custom Tab flow runs.
        internalAuth = bundle.getBoolean(AUTH_INTERNAL, false)
        when {
            internalAuth -> {
                try {
                    viewBinding = ActivityWebpageBinding.inflate(layoutInflater)
                } catch (e: Exception) {
                    e.printStackTrace()
                    AppLog.log(
                        "ThirdPartyLoginActivity",
                        Log.getStackTraceString(e),
                        null
                    )
                    // Without a layout there is no WebView to use, so the activity ends without
                    // calling setResult, which leaves the default canceled result.
                    finish()
                    return
                }
                setContentView(viewBinding!!.root)
                setSupportActionBar(viewBinding!!.webpageToolbar)
                viewBinding!!.webpageToolbar.setTitle(R.string.loginThirdPartyLogin)
                setBackPressedHandler { finish() }

                val url = authRequest?.toUri()?.toString()
                if (url != null) {
                    // 开始内部认证
                    val webView = viewBinding!!.webpageWebView
                    // 开启JavaScript支持
                    webView.settings.javaScriptEnabled = true

                    // The pattern drops a trailing "; wv" before the closing parenthesis. For
                    // example, "Mozilla/5.0 (Linux; Android 13; wv)" becomes "Mozilla/5.0 (Linux;
                    // Android 13)", and agents without that marker stay unchanged.
                    if (loginProvider?.type == LoginProviderType.Code1Type) {
                        // 去掉UA中的wv标识
                        val pattern = Pattern.compile("(Mozilla/[\\d.\\s]+\\(.+)(;\\s*wv)\\)")
                        webView.settings.userAgentString =
                            pattern.matcher(webView.settings.userAgentString).replaceAll("$1)")
                    }

                    // 设置WebView的客户端
                    webView.webViewClient = object : WebViewClient() {
                        // Returning true keeps the WebView from loading the URL. The checks run in
                        // order, and each runs only if no earlier one has handled the URL.
                        override fun shouldOverrideUrlLoading(
                            view: WebView,
                            url: String
                        ): Boolean {

                            var handled = false
                            // Links with this prefix are opened in another app. If no activity can
                            // take them, handled stays false and the later checks decide.
                            if (url.startsWith("weixin://wap/pay?")) {
                                handled = try {
                                    startActivity(
                                        Intent(Intent.ACTION_VIEW).apply {
                                            data = Uri.parse(url)
                                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                        }
                                    )
                                    true
                                } catch (e: Exception) {
                                    false
                                }
                            }

                            // 回调地址交给AppAuth处理
                            if (!handled && url.toUri().scheme.equals(
                                    "gamebooster",
                                    ignoreCase = true
                                )
                            ) {
                                // Only the scheme is compared, ignoring case, so any path or query
                                // under it counts as the redirect.
                                completeAuthorization(url)
                                handled = true
                            }

                            // 处理intent scheme
                            if (!handled && url.startsWith("intent://") && url.contains("scheme=")) {
                                runCatching {
                                    val appIntent = Intent.parseUri(
                                        url,
                                        Intent.URI_INTENT_SCHEME
                                    )
                                    // Adding BROWSABLE and clearing the component and selector
                                    // means the parsed intent is resolved by its action, data and
                                    // categories rather than sent to a component named in the URL.
                                    appIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                                    appIntent.component = null
                                    appIntent.selector = null
                                    startActivity(appIntent)
                                    handled = true
                                }.getOrElse {
                                    handled = url.endsWith(".apk")
                                }
                            }

                            // 其余非http(s)链接不交给WebView加载
                            if (!handled)
                                // Only http and https pages load in the WebView. For example,
                                // about:blank yields true here and is not loaded.
                                handled = !url.startsWith("http://")
                                        && !url.startsWith("https://")

                            return handled
                        }
                    }

                    viewBinding!!.webpageWebView.loadUrl(url)
                }
            }
            // A redirect delivered back to this activity with authResult set is passed to
            // AppAuth's management activity. Without intent data, nothing happens.
            bundle.getBoolean("authResult", false) -> {
                val data: Uri? = intent.data
                if (data != null) {
                    val responseIntent = Intent(this, AuthorizationManagementActivity::class.java)
                    responseIntent.data = data
                    responseIntent.flags =
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                    resultLauncher.launch(responseIntent)
                }
            }
            else -> {
                authRequest?.also {
                    // The service is kept in a field so that onDestroy can dispose of it.
                    val authService = AuthorizationService(this)
                    this.authService = authService
                    val customTabsIntent = authService.createCustomTabsIntentBuilder().build()
                    val requestIntent = authService.getAuthorizationRequestIntent(
                        it,
                        customTabsIntent
                    )
                    authLauncher.launch(requestIntent)
                }
            }
        }
    }

    companion object {
        /**
         * Extra key that selects the in-app WebView flow in handleIntent.
         */
        const val AUTH_INTERNAL = "authInternal"
    }
}
