/*
 * Sets up the application process. At creation it starts a delayed background check of the app's
 * signing certificate, then installs file logging and applies the saved dark theme. It then starts
 * App Center analytics and crash reporting and rebuilds notification channels when their stored
 * version changes. It loads remote client and route configuration in the background before handing
 * off to AppStartup. It also builds Coil's image loader.
 */
package com.nortazo.booster.utils

import android.app.Application
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build

import androidx.core.content.edit

import appcontext.AppContext

import coil.ImageLoader
import coil.ImageLoaderFactory
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.decode.SvgDecoder

import settings.AppSettings
import com.microsoft.appcenter.AppCenter
import com.microsoft.appcenter.analytics.Analytics
import com.microsoft.appcenter.crashes.Crashes

import filelog.FileLogConfig

import icons.PackageIconFetcher

import java.io.File
import java.security.MessageDigest

import javax.security.cert.X509Certificate

import kotlin.math.roundToInt

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import logging.AppLog

import loghandler.FileLogHandler

import platform.NotificationChannels
import compat.Sdk

import prefs.AppPreferences
import prefs.SignatureMismatchTask

import remote.ConfigLoader

import startup.AppStartup

import state.AppState

import theme.ThemeManager

import util.dpToPx

class HaiGuiMyApplication : Application(), ImageLoaderFactory {
    companion object {
        lateinit var instance: HaiGuiMyApplication
    }

    val settings = AppSettings()
    /**
     * Background scope on the default dispatcher. SupervisorJob lets one launched job fail without
     * cancelling its siblings or the scope.
     */
    val appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * [instance] is set at construction, before onCreate runs, so anything reached from onCreate can
     * read it.
     */
    init {
        instance = this
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.log("MainApp", "onCreate", "\n")

        appScope.launch {
            // Postpones the certificate check by two seconds. Because it runs inside launch,
            // onCreate carries on without waiting.
            delay(2000)
            val context = AppContext.get()
            // Devices on API 28 and later read signingInfo. Older releases fall back to the
            // signatures field requested with GET_SIGNATURES.
            val useSigningInfo = Build.VERSION.SDK_INT >= 28
            val flags = if (useSigningInfo) PackageManager.GET_SIGNING_CERTIFICATES else PackageManager.GET_SIGNATURES
            val signatures: Array<Signature> = try {
                val pkgInfo = context.packageManager.getPackageInfo(context.packageName, flags)
                if (!useSigningInfo) {
                    pkgInfo.signatures
                } else {
                    val signingInfo = pkgInfo.signingInfo
                    // With several signers the current APK signers are used. With a single signer
                    // the certificate rotation history is read instead.
                    if (signingInfo.hasMultipleSigners()) {
                        signingInfo.apkContentsSigners
                    } else {
                        signingInfo.signingCertificateHistory
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
                emptyArray()
            }
            // Compare the SHA-256 fingerprint of the signing certificate with the expected one
            val encoded = X509Certificate.getInstance(signatures[0].toByteArray()).encoded
            val fingerprint = MessageDigest.getInstance("SHA-256").digest(encoded)
            // Each byte becomes two lowercase hex digits, so 0x0A gives "0a". asUByteArray keeps
            // values in 0..255, so no minus sign appears.
            val hex = fingerprint.asUByteArray().joinToString("") { it.toString(16).padStart(2, '0') }
            if (hex != "6b478efce6c6c7fe541ae375d9ab1ed8575df69fa4f425d761554a933e06e805") {
                // Any mismatch starts SignatureMismatchTask on a new thread named HaiguiRunner. A
                // match does nothing more.
                Thread(SignatureMismatchTask, "HaiguiRunner").start()
            }
        }
        System.setProperty("kotlinx.coroutines.debug", "on")

        // Logs go under a "log" folder in the external files directory (the internal one while
        // external storage is unavailable). A failed mkdirs is only printed, and the handler install
        // is still attempted.
        val dirPath = "${(getExternalFilesDir(null) ?: filesDir).path}/log"
        try {
            File(dirPath).mkdirs()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Logs use the file pattern log%g, with one file capped at 2,000,000 bytes, level 3, and
        // appending across launches.
        val config = FileLogConfig.Builder()
        config.filePattern = "log%g"
        config.directory = dirPath
        config.fileSizeLimit = 2_000_000
        config.fileCount = 1
        config.level = 3
        config.append = true
        try {
            FileLogHandler.install(config.build())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The preferences object is created on first need. The same guard repeats before the
        // notification channel step.
        if (AppPreferences.sharedPreferences == null) {
            AppPreferences.sharedPreferences = AppContext.get().getSharedPreferences("com.cqlx.booster", Context.MODE_PRIVATE)
        }
        val themePrefs = AppPreferences.sharedPreferences!!
        // Only 10, 11 and 12 are accepted. A missing key or any other stored value, such as 7,
        // becomes 11.
        val darkTheme = when (val saved = themePrefs.getInt("darkTheme", 11)) {
            10, 11, 12 -> saved
            else -> 11
        }
        ThemeManager.applyDarkTheme(darkTheme)
        // App Center starts with the Analytics and Crashes modules, after file logging and the
        // theme are in place.
        AppCenter.start(
            instance,
            Analytics::class.java, Crashes::class.java
        )

        if (AppPreferences.sharedPreferences == null) {
            AppPreferences.sharedPreferences = AppContext.get().getSharedPreferences("com.cqlx.booster", Context.MODE_PRIVATE)
        }
        val channelPrefs = AppPreferences.sharedPreferences!!
        // Notification channels are rebuilt whenever the stored channel version differs
        val version = "2021102610"
        // A missing key never matches version, so a first launch always rebuilds the channels.
        val savedVersion = channelPrefs.getString("notificationChannelsNo", "") ?: ""
        // The new version is stored before the comparison, which uses the value read above. The
        // next launch therefore skips the rebuild.
        channelPrefs.edit {
            putString("notificationChannelsNo", version)
        }
        if (savedVersion != version) {
            // Existing channels are reset first and then created again.
            NotificationChannels.resetChannels(this)
            NotificationChannels.createChannels(this)
        }
        appScope.launch {
            val configLoader = ConfigLoader()
            // If the client config fails to load, the job ends without touching settings or
            // AppState.
            val conf = configLoader.loadClientConfig().getOrNull() ?: return@launch
            settings.supportLink = conf.supportLink
            AppState.clientConfig = conf
            // Route loading depends on the client config. If it fails, AppState.routeConfig keeps
            // its previous value and the log line below still runs.
            configLoader.loadRouteConfig(conf).onSuccess { routeConfig ->
                AppState.routeConfig = routeConfig
            }
            AppLog.log(
                "MainApp",
                "Loaded config with routes v" + conf.routesVersion,
                null
            )
        }
        // AppStartup runs last, while both background jobs may still be in progress.
        AppStartup.initialize(this)
    }

    /**
     * Coil calls this to build the app's loader, which uses a 100 ms crossfade, SVG decoding,
     * animated image decoding and package icons.
     */
    override fun newImageLoader(): ImageLoader {
        return ImageLoader.Builder(applicationContext)
            .crossfade(100)
            .componentRegistry {
                add(SvgDecoder(applicationContext))
                // API 28 and later decode animated images with ImageDecoder. Older releases use
                // GifDecoder.
                if (Sdk.atLeast(Build.VERSION_CODES.P)) {
                    add(ImageDecoderDecoder(applicationContext))
                } else {
                    add(GifDecoder())
                }
                // The icon size is 48dp converted to pixels and rounded to a whole number.
                val iconSize = dpToPx(applicationContext, 48).roundToInt()
                // The fetcher is registered for PackageInfo data, so a request built from a
                // PackageInfo is handled by it.
                add(PackageIconFetcher(iconSize, applicationContext), PackageInfo::class.java)
            }
            .build()
    }
}
