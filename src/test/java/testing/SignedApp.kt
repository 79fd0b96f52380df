package testing

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import com.nortazo.booster.utils.HaiGuiMyApplication
import org.junit.rules.ExternalResource
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowApplicationPackageManager
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/**
 * Android always gives an installed package a signing certificate; Robolectric does not. The
 * package manager below (robolectric.properties) gives the app a test certificate (not the release
 * one) from the start; this rule waits until the app's start-up signature check has run and ended
 * the app, so that each test begins behind that check.
 */
class SignedApp : ExternalResource() {
    val app: HaiGuiMyApplication = ApplicationProvider.getApplicationContext()

    override fun before() {
        awaitUntil(10_000) { ShadowProcess.wasKilled(Process.myPid()) }
        ShadowProcess.clearKilledProcesses()
    }
}

@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
class SignedPackageManager : ShadowApplicationPackageManager() {
    @Implementation
    override fun getPackageInfo(packageName: String, flags: Int): PackageInfo? =
        super.getPackageInfo(packageName, flags)?.apply {
            if (signingInfo == null) signingInfo = ReflectionHelpers.callConstructor(SigningInfo::class.java).also {
                val cert = SignedPackageManager::class.java.getResourceAsStream("/test-cert.der")!!.readBytes()
                Shadow.extract<ShadowSigningInfo>(it).setSignatures(arrayOf(Signature(cert)))
            }
        }
}

fun awaitUntil(timeoutMs: Long, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}
