/*
 * Drives the VPN connection manager and both engine services against the stub server under
 * Robolectric: per-app, smart and global routing as written into the OpenVPN profile and the
 * WireGuard config, server and protocol choice, failure reporting, the 500 ms command window, and
 * the services' own shutdown paths. connect() calls the app's loader and manager directly, while
 * command() goes through VpnConnManService as an Intent would, and state is read from VpnBackend.
 */
package vpn

import account.SignInCache
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.nortazo.booster.R
import com.nortazo.booster.home.barcode.RemoteSignInResult
import com.nortazo.booster.vpn.VpnBackend
import com.nortazo.booster.vpn.VpnConnManService
import com.nortazo.booster.vpn.VpnConnManager
import com.nortazo.booster.vpn.AccountTier
import com.nortazo.booster.vpn.openvpn.OpenVpnService
import com.nortazo.booster.vpn.wireguard.WireGuardTransport
import com.nortazo.booster.vpn.wireguard.WireGuardVpnService
import com.nortazo.vpn.VpnState
import com.nortazo.vpn.openvpn.OpenVPNWrapperService
import com.wireguard.config.InetNetwork
import database.UserStore
import errors.VpnErrorType
import java.math.BigInteger
import java.net.InetAddress
import java.time.Duration
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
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
import manager.ProfileManager
import prefs.AppPreferences
import remote.ConfigLoader
import state.AppState
import stubs.server.addServer
import stubs.server.vpn
import testing.SignedApp
import testing.Stub
import testing.awaitUntil

@RunWith(RobolectricTestRunner::class)
class VpnServicesTest {
    @get:Rule(order = 0) val host = SignedApp()
    @get:Rule(order = 1) val stub = Stub()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val manService by lazy { Robolectric.buildService(VpnConnManService::class.java).create().get() }

    private fun signIn() {
        SignInCache.save(RemoteSignInResult(stub.server.signIn("vpn")["token"]!!.jsonPrimitive.content))
    }

    private fun command(action: String) {
        // Moving the clock 600 ms ahead before each command keeps it past the 500 ms window in
        // which the service drops a command; a raw onStartCommand sent without this step lands
        // inside that window.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600))
        manService.onStartCommand(Intent("com.nortazo.booster.vpn.VpnConnManService.$action"), 0, 1)
    }

    private fun state() = VpnBackend.states().value

    @After
    fun tearDown() {
        VpnConnManager().disconnect()
        AppState.routeConfig = null
    }

    /** Connects in [mode] over [protocol] with the route config the app loads at start; the profile the OpenVPN engine loads. */
    private fun connect(mode: String, protocol: String) = runBlocking {
        // Client config and then route config are loaded from the stub server, as the app does at
        // start; getOrThrow fails the test at once on either error.
        ConfigLoader().run { AppState.routeConfig = loadRouteConfig(loadClientConfig().getOrThrow()).getOrThrow() }
        AppPreferences.get().edit().putString("vpnProxyMode", mode).putString("connProtocol", protocol).commit()
        // The !! needs a signed-in tier, so each test that calls this signs in first.
        VpnConnManager().connect(AccountTier.tier()!!)
        Robolectric.buildService(OpenVpnService::class.java).get().loadProfile()
    }

    private fun openVpnLines() = ProfileManager.lastConnectedVpnIgnoreFixedServer.profileOvpnString.lines()
    private fun allowedIps() = WireGuardTransport.config!!.peers[0].allowedIps

    private fun covers(network: InetNetwork, ip: String): Boolean {
        val address = InetAddress.getByName(ip).address
        val shift = address.size * 8 - network.mask
        return address.size == network.address.address.size &&
            BigInteger(1, address).shiftRight(shift) == BigInteger(1, network.address.address).shiftRight(shift)
    }

    @Test
    fun perAppModeHandsBothEnginesExactlyTheSelectedApps() {
        signIn()
        stub.server.addServer("Tokyo", "JP", "Tokyo 1")
        UserStore.get(app).nodeStore().save(setOf("com.example.a", "com.example.b"))
        // Both engines must get exactly the saved set: the OpenVPN profile's allowed apps, then
        // WireGuard's included applications; reading WireGuard's config after "auto" means auto is
        // expected to pick WireGuard here.
        assertEquals(setOf("com.example.a", "com.example.b"), connect("APPLICATION_MODE", "OpenVpnUDP").allowedApps)
        connect("APPLICATION_MODE", "auto")
        assertEquals(VpnState.Connected, state())
        assertEquals(setOf("com.example.a", "com.example.b"), WireGuardTransport.config!!.`interface`.includedApplications)
    }

    @Test
    fun smartModeKeepsPrivateRangesOutOfBothTunnelsAndGlobalModeRoutesAll() {
        signIn()
        stub.server.addServer("Tokyo", "JP", "tokyo-1")
        connect("INTEL_MODE", "OpenVpnUDP")
        assertTrue(openVpnLines().containsAll(listOf("route 0.0.0.0 0.0.0.0", "route-ipv6 ::/0", "route 172.16.0.0 255.240.0.0 net_gateway",
            "route-ipv6 fc00::/7 net_gateway", "dhcp-option DNS 1.1.1.1")))
        connect("INTEL_MODE", "WireGuard")
        listOf("10.1.2.3", "172.20.0.1", "192.168.1.1", "fd00::1").forEach { ip -> assertTrue(allowedIps().none { covers(it, ip) }) }
        listOf("8.8.8.8", "172.32.0.1", "192.169.0.1", "2001:db8::1").forEach { ip -> assertEquals(1, allowedIps().count { covers(it, ip) }) }
        assertEquals(setOf("1.1.1.1", "8.8.8.8"), WireGuardTransport.config!!.`interface`.dnsServers.map { it.hostAddress }.toSet())

        connect("GLOBAL_MODE", "OpenVpnUDP")
        // Global mode has no net_gateway exceptions, and WireGuard then allows all of IPv4 and
        // IPv6.
        assertTrue(openVpnLines().none { it.endsWith("net_gateway") })
        connect("GLOBAL_MODE", "WireGuard")
        assertEquals(setOf(InetNetwork.parse("0.0.0.0/0"), InetNetwork.parse("::/0")), allowedIps())
    }

    @Test
    fun connectUsesTheChosenServerAndProtocol() {
        signIn()
        stub.server.addServer("Tokyo", "JP", "tokyo-1")
        stub.server.addServer("Osaka", "JP", "osaka-1")
        // With automatic selection off, the saved historyNode Osaka and OpenVpnTCP decide the
        // connection.
        AppPreferences.get().edit().putBoolean("automaticNodeSelection", false)
            .putString("historyNode", "Osaka").putString("connProtocol", "OpenVpnTCP").commit()
        command("ACTION_CONNECT")
        // The system starts the OpenVPN service the manager asked for.
        awaitUntil(20_000) { shadowOf(app).peekNextStartedService() != null }
        val intent = shadowOf(app).nextStartedService
        assertEquals(OpenVpnService::class.java.name, intent.component!!.className)
        Robolectric.buildService(OpenVpnService::class.java, intent).create().startCommand(0, 1)
        awaitUntil(20_000) { state() == VpnState.Connected }
        assertEquals("osaka-1", VpnBackend.connection!!.serverName)
        assertEquals(2, VpnBackend.connection!!.protocol.code)
        assertEquals(1, stub.server.vpn.groups[1].servers[0].peers.size)
        awaitUntil(20_000) { VpnBackend.rxBytes > 0 }
    }

    @Test
    fun failedConnectShowsServersUnavailableAndPublishesTheError() {
        signIn()
        // No server has been added, so connecting fails; the test waits for a notification with
        // the servers-unavailable title and then expects that title in the Error state.
        command("ACTION_CONNECT")
        val title = app.getString(R.string.homeConnErrorServersUnavailable)
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        awaitUntil(20_000) {
            notifications.allNotifications.any { shadowOf(it).contentTitle == title }
        }
        assertEquals(VpnState.Error(VpnErrorType.ConnectFailed, title), state())
    }

    @Test
    fun commandInside500msIsDroppedAndDisconnectEndsDisabled() {
        signIn()
        stub.server.addServer("Tokyo", "JP", "tokyo-1")
        command("ACTION_CONNECT")
        // Sent straight after the connect with no clock advance, this disconnect falls inside the
        // 500 ms window and is dropped, so the connect still reaches Connected.
        manService.onStartCommand(Intent("com.nortazo.booster.vpn.VpnConnManService.ACTION_DISCONNECT"), 0, 2)
        awaitUntil(20_000) { state() == VpnState.Connected }
        assertEquals(WireGuardVpnService::class.java.name,
            shadowOf(app).nextStartedService.component!!.className)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(11))
        command("ACTION_DISCONNECT")
        awaitUntil(20_000) { state() == VpnState.Disabled }
    }

    @Test
    fun openVpnWrapperStopsItselfWithoutAConnection() {
        OpenVPNWrapperService.vpnConnection = null
        // With vpnConnection cleared, the service stops itself as soon as it is started.
        val service = Robolectric.buildService(OpenVpnService::class.java).create().startCommand(0, 1).get()
        assertTrue(shadowOf(service).isStoppedBySelf)
    }

    @Test
    fun wireGuardServiceReleasesItsMonitorWhenTheTunnelGoesDown() {
        val service = Robolectric.buildService(WireGuardVpnService::class.java).create().startCommand(0, 1).get()
        // monitorJob is private and is read by reflection; it must be running while Connected and
        // set back to null once Disabled.
        fun monitor() = ReflectionHelpers.getField<Job?>(service, "monitorJob")
        VpnBackend.publish(VpnState.Connected)
        awaitUntil(20_000) { monitor()?.isActive == true }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(2))
        VpnBackend.publish(VpnState.Disabled)
        awaitUntil(20_000) { monitor() == null }
    }
}
