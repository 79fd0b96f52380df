package testing

import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Process
import androidx.test.core.app.ApplicationProvider
import com.nortazo.booster.utils.HaiGuiMyApplication
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSigningInfo
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers

/**
 * Android always gives an installed package a signing certificate; Robolectric does not. This rule
 * gives the app a test certificate (not the release one), then waits until the app's start-up
 * signature check has run and ended the app, so that each test begins behind that check.
 */
class SignedApp : ExternalResource() {
    val app: HaiGuiMyApplication = ApplicationProvider.getApplicationContext()

    override fun before() {
        val signingInfo = ReflectionHelpers.callConstructor(SigningInfo::class.java)
        val cert = javaClass.getResourceAsStream("/test-cert.der")!!.readBytes()
        Shadow.extract<ShadowSigningInfo>(signingInfo).setSignatures(arrayOf(Signature(cert)))
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signingInfo = signingInfo
        awaitUntil(10_000) { ShadowProcess.wasKilled(Process.myPid()) }
        ShadowProcess.clearKilledProcesses()
    }
}

fun awaitUntil(timeoutMs: Long, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "condition not met in $timeoutMs ms" }
        Thread.sleep(20)
    }
}
