package billing

import com.android.billingclient.api.BillingClient

/** Whatever holds a Play Billing client; BillingClientOwnerObserver ends it when its screen goes. */
interface BillingClientOwner {
    var billingClient: BillingClient?
}
