/*
 * Ties a billing client's lifetime to a lifecycle. Only the destroy event does any work: it
 * detaches this observer and releases the client that the owner holds.
 */
package com.nortazo.booster.sub.pay

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import billing.BillingClientOwner
import com.android.billingclient.api.BillingClient

class BillingClientOwnerObserver(private val owner: BillingClientOwner) : DefaultLifecycleObserver {
    override fun onCreate(lifecycleOwner: LifecycleOwner) {
    }

    override fun onStart(lifecycleOwner: LifecycleOwner) {
    }

    override fun onResume(lifecycleOwner: LifecycleOwner) {
    }

    override fun onPause(lifecycleOwner: LifecycleOwner) {
    }

    override fun onStop(lifecycleOwner: LifecycleOwner) {
    }

    override fun onDestroy(lifecycleOwner: LifecycleOwner) {
        lifecycleOwner.lifecycle.removeObserver(this)
        // A null client means there is nothing to release. Clearing the owner's field before
        // ending the connection means a repeated destroy finds null and returns here.
        val client = owner.billingClient ?: return
        owner.billingClient = null
        val state = client.connectionState
        // Only a client that is connecting or connected gets endConnection. Clients in any other
        // state are dropped without that call.
        if (state == BillingClient.ConnectionState.CONNECTING || state == BillingClient.ConnectionState.CONNECTED) {
            client.endConnection()
        }
    }
}
