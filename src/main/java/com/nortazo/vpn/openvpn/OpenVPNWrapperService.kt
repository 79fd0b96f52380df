/*
 * Runs a VPN service on top of OVpnCoreService: it supplies the profile to connect with, applies
 * the default locale to resources at creation, and keeps a log listener registered with VpnEvents
 * from onCreate until onDestroy. The companion fields are static, so every instance shares them.
 * onStartCommand reads the shared vpnConnection to decide whether to start at all.
 */
package com.nortazo.vpn.openvpn

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.os.RemoteException

import vpn.ConnectionState
import vpn.VpnConnection
import vpn.VpnLogListener

import model.ConnectionProfile

import manager.ProfileManager

import java.util.HashSet
import java.util.Locale

import core.OVpnCoreService
import core.VpnEvents

open class OpenVPNWrapperService : OVpnCoreService() {

    lateinit var vpnLogListener: VpnLogListener
    /**
     * With JvmField these are plain static fields, reachable from Java without accessors.
     */
    companion object {
        @JvmField
        var vpnStatus: ConnectionState? = null
        @JvmField
        var vpnConnection: VpnConnection? = null
        @JvmField
        var rxBytes: Long = 0
        @JvmField
        var txBytes: Long = 0
    }

    final override fun loadProfile(): ConnectionProfile {
        var profile = ProfileManager.lastConnectedVpnIgnoreFixedServer
        // A missing app set becomes an empty set before cloning.
        if (profile.allowedApps==null)
            profile.allowedApps=HashSet()

        var copy: ConnectionProfile? = null
        try {
            try {
                // Only the copy has its profileOvpnString blanked; profile keeps its own value.
                copy = profile.clone().apply {
                    profileOvpnString = ""
                }
            } catch (e: CloneNotSupportedException) {
                e.printStackTrace()
            }
        } catch (e: NullPointerException) {
            // Cloning failed on a missing set: reset it and try once more.
            profile.allowedApps=HashSet()
            try {
                copy = profile.clone().apply {
                    profileOvpnString = ""
                }
            } catch (e: CloneNotSupportedException) {
                e.printStackTrace()
            }
        }
        // This throws if both clone attempts failed with CloneNotSupportedException and left copy
        // null.
        return copy!!
    }

    override fun onCreate() {
        super.onCreate()
        // On Android N and later the first entry of the default LocaleList is used; older releases
        // use Locale.getDefault().
        val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0]
        } else {
            Locale.getDefault()
        }
        val configuration = Configuration(resources.configuration)
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, resources.displayMetrics)

        // The listener is stored so that onDestroy removes this same instance.
        vpnLogListener = VpnLogListener(this)

        VpnEvents.addLogListener(vpnLogListener)

    }

    /**
     * The empty body means this service does no notification refresh of its own.
     */
    final override fun refreshNotification() {

    }


    final override fun processMessage(msg: String) {
        super.processMessage(msg)
    }

    override fun onDestroy() {
        // The listener is removed before superclass teardown, and the service is detached from
        // VpnEvents only after it.
        VpnEvents.removeLogListener(vpnLogListener)
        super.onDestroy()
        VpnEvents.detachService(this)

    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // With no connection, the service stops the VPN, ignores any RemoteException, and returns
        // START_NOT_STICKY so Android does not recreate it after a kill.
        if (vpnConnection==null){
            try {
                stopVpn(false)
            } catch (e: RemoteException) {
            }
            return START_NOT_STICKY
        }
        return super.onStartCommand(intent, flags, startId)
    }
}
