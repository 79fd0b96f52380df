/*
 * A VPN service on top of the WireGuard GoBackend service that, on each start command, subscribes
 * to VPN state-change events and reacts to them. While the state is Connected, it holds the wake
 * lock and runs a connection check once per second. An Error, ErrorMessage or Message state
 * records the time and starts a recovery loop that ends in a disconnect unless a return to
 * Connected cancels it first. All jobs share one supervisor scope, which onDestroy cancels.
 */
package com.nortazo.booster.vpn.wireguard

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.PowerManager
import android.os.SystemClock

import androidx.core.content.getSystemService

import com.nortazo.vpn.VpnState
import com.wireguard.android.backend.GoBackend

import events.VpnEvent

import java.util.concurrent.atomic.AtomicLong

import kotlin.time.Duration.Companion.minutes
import kotlin.time.DurationUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import service.VpnEventBus
import service.WakelockHolder

import util.isSdkAtLeast

class WireGuardVpnService : GoBackend.VpnService() {

    /**
     * SupervisorJob keeps a failure in one monitor or recovery loop from cancelling the sibling
     * jobs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    private val wakeLockHolder = WakelockHolder()
    /**
     * Uptime in milliseconds of the last error or message state. While it is still 0, any device
     * up for over a minute passes the idle check at once.
     */
    private val lastActivityTime = AtomicLong(0)
    /**
     * The event subscription, replaced on each start command so that only one collector runs.
     */
    private var connectionJob: Job? = null

    /**
     * Being non-null marks monitoring as active, which is what lets later non-connected states
     * reach the timeout logic.
     */
    private var monitorJob: Job? = null

    // The pending disconnect after an error or message; a recovery to connected cancels it.
    private var recoveryJob: Job? = null

    override fun onCreate() {
        super.onCreate()
        // Only below Android M is a partial wake lock created and handed to the holder here.
        if (!isSdkAtLeast(Build.VERSION_CODES.M)) {
            getSystemService<PowerManager>()?.let { powerManager ->
                wakeLockHolder.wakeLock =
                    powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Haigui:WireGuardVpnService")
            }
        }
    }

    override fun onDestroy() {
        wakeLockHolder.release()
        scope.cancel()
        super.onDestroy()
    }

    @SuppressLint("WakelockTimeout")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val result = super.onStartCommand(intent, flags, startId)
        // Cancelling the previous subscription stops repeated start commands from stacking
        // collectors.
        connectionJob?.cancel()
        connectionJob = VpnEventBus().events
            // Only state changes are relevant here
            .filterIsInstance<VpnEvent.StateChange>()
            .onEach { event ->
                val state = event.state
                // A connection cancels any pending recovery and restarts a fresh one-second check
                // loop.
                if (state is VpnState.Connected) {
                    recoveryJob?.cancel()
                    monitorJob?.cancel()
                    wakeLockHolder.acquire()
                    monitorJob = scope.launch {
                        while (true) {
                            ensureConnectionIsUpToDate()
                            delay(1000L)
                        }
                    }
                } else if (monitorJob != null) {
                    val isErrorOrMessage = state is VpnState.Error ||
                            state is VpnState.ErrorMessage ||
                            state is VpnState.Message

                    val idleTimeout = 1.minutes.toLong(DurationUnit.MILLISECONDS)
                    if (!isErrorOrMessage) {
                        // stop monitoring once the last error or message is older than the timeout
                        if (SystemClock.uptimeMillis() - lastActivityTime.get() > idleTimeout) {
                            monitorJob?.cancel()
                            monitorJob = null
                            wakeLockHolder.release()
                        }
                    } else {
                        val now = SystemClock.uptimeMillis()
                        lastActivityTime.updateAndGet { now }
                        // keep checking the connection until the timeout has passed
                        recoveryJob?.cancel()
                        // Example: with now=100000, the first test sees 0 < 60000, waits a minute
                        // and checks once. At about 160000 the loop exits and disconnects. A newer
                        // error cancels this job and restarts the window.
                        recoveryJob = scope.launch {
                            while (SystemClock.uptimeMillis() - now < idleTimeout) {
                                delay(1.minutes)
                                ensureConnectionIsUpToDate()
                            }
                            vpnTransport.disconnectFromServer()
                        }
                    }
                }
            }
            .launchIn(scope)
        return result
    }
}
