package vpn

import account.SignInCache
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.nortazo.booster.R
import com.nortazo.booster.home.barcode.RemoteSignInResult
import com.nortazo.booster.vpn.VpnBackend
import com.nortazo.booster.vpn.VpnConnManService
import com.nortazo.booster.vpn.VpnConnManager
import com.nortazo.booster.vpn.openvpn.OpenVpnService
import com.nortazo.booster.vpn.wireguard.WireGuardVpnService
import com.nortazo.vpn.VpnState
import com.nortazo.vpn.openvpn.OpenVPNWrapperService
import java.time.Duration
import kotlinx.coroutines.Job
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.util.ReflectionHelpers
import prefs.AppPreferences
import stubs.server.addServer
import stubs.server.vpn
import testing.SignedApp
import testing.Stub
import testing.awaitUntil

@RunWith(RobolectricTestRunner::class)
class VpnServicesTest {
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()

    private val app: Context = ApplicationProvider.getApplicationContext()
    private val manService by lazy { Robolectric.buildService(VpnConnManService::class.java).create().get() }

    private fun signIn() {
        SignInCache.save(RemoteSignInResult(stub.server.signIn("vpn")["token"]!!.jsonPrimitive.content))
    }

    private fun command(action: String) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        manService.onStartCommand(Intent("com.nortazo.booster.vpn.VpnConnManService.$action"), 0, 1)
    }

    private fun state() = VpnBackend.states().value

    @After
    fun tearDown() = VpnConnManager().disconnect()

    @Test
    fun connectUsesTheChosenServerAndProtocol() {
        signIn()
        stub.server.addServer("Tokyo", "JP", "tokyo-1")
        stub.server.addServer("Osaka", "JP", "osaka-1")
        AppPreferences.get().edit().putBoolean("automaticNodeSelection", false)
            .putString("historyNode", "Osaka").putString("connProtocol", "OpenVpnTCP").commit()
        command("ACTION_CONNECT")
        // The system starts the OpenVPN service the manager asked for.
        awaitUntil(20_000) { shadowOf(app as android.app.Application).peekNextStartedService() != null }
        val intent = shadowOf(app as android.app.Application).nextStartedService
        assertEquals(OpenVpnService::class.java.name, intent.component!!.className)
        Robolectric.buildService(OpenVpnService::class.java, intent).create().startCommand(0, 1)
        awaitUntil(20_000) { state() == VpnState.Connected }
        assertEquals("osaka-1", VpnBackend.connection!!.serverName)
        assertEquals(2, VpnBackend.connection!!.protocol.code)
        assertEquals(1, stub.server.vpn.groups[1].servers[0].peers.size)
        awaitUntil(20_000) { VpnBackend.rxBytes > 0 }
    }

    @Test
    fun noServersShowsServersUnavailable() {
        signIn()
        command("ACTION_CONNECT")
        val title = app.getString(R.string.homeConnErrorServersUnavailable)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        awaitUntil(20_000) {
            notifications.allNotifications.any { shadowOf(it).contentTitle == title }
        }
        assertEquals(VpnState.Disabled, state())
    }

    @Test
    fun commandInside500msIsDroppedAndDisconnectEndsDisabled() {
        signIn()
        stub.server.addServer("Tokyo", "JP", "tokyo-1")
        command("ACTION_CONNECT")
        manService.onStartCommand(Intent("com.nortazo.booster.vpn.VpnConnManService.ACTION_DISCONNECT"), 0, 2)
        awaitUntil(20_000) { state() == VpnState.Connected }
        assertEquals(WireGuardVpnService::class.java.name,
            shadowOf(app as android.app.Application).nextStartedService.component!!.className)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11))
        command("ACTION_DISCONNECT")
        awaitUntil(20_000) { state() == VpnState.Disabled }
    }

    @Test
    fun openVpnWrapperStopsItselfWithoutAConnection() {
        OpenVPNWrapperService.vpnConnection = null
        val service = Robolectric.buildService(OpenVpnService::class.java).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun wireGuardServiceReleasesItsMonitorWhenTheTunnelGoesDown() {
        val service = Robolectric.buildService(WireGuardVpnService::class.java).create().startCommand(0, 1).get()
        fun monitor() = ReflectionHelpers.getField<Job?>(service, "monitorJob")
        VpnBackend.publish(VpnState.Connected)
        awaitUntil(20_000) { monitor()?.isActive == true }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        VpnBackend.publish(VpnState.Disabled)
        awaitUntil(20_000) { monitor() == null }
    }
}
