/*
 * Registers a ConnectivityManager callback for the activity, forwards each availability change to
 * callback on the UI thread, and unregisters it when the activity is destroyed.
 */
package com.nortazo.booster.guide

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkRequest
import androidx.activity.ComponentActivity
import androidx.core.content.getSystemService
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Calls back on the main thread when the network becomes available or is lost, while the screen lives. */
fun ComponentActivity.observeWebAccess(callback: (Boolean) -> Unit) {
    // If the system service can't be obtained, nothing is registered and callback is never called.
    val manager = getSystemService<ConnectivityManager>() ?: return
    // Each network reports on its own, so losing one network sends false even while another stays
    // available.
    val networkCallback = object : ConnectivityManager.NetworkCallback() {
        // ConnectivityManager delivers these callbacks off the main thread, so they are posted to
        // the UI thread before callback sees them.
        override fun onAvailable(network: Network) { runOnUiThread { callback(true) } }
        override fun onLost(network: Network) { runOnUiThread { callback(false) } }
    }
    // The request leaves the builder's default capabilities unchanged.
    manager.registerNetworkCallback(NetworkRequest.Builder().build(), networkCallback)
    lifecycle.addObserver(object : DefaultLifecycleObserver {
        // Unregistering in onDestroy stops the callback from outliving the activity it posts to.
        override fun onDestroy(owner: LifecycleOwner) = manager.unregisterNetworkCallback(networkCallback)
    })
}
