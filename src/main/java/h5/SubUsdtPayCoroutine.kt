package h5

import android.app.Activity
import android.widget.Toast
import com.nortazo.booster.R
import com.nortazo.booster.api.SubscribeCheckRequest
import com.nortazo.booster.sub.SubUsdtPayActivity
import com.nortazo.booster.sub.data.Status
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import network.Api
import response.unwrap

/** Follows the order's status on the server until it is paid, then confirms and finishes with RESULT_OK. */
suspend fun SubUsdtPayCoroutine(activity: SubUsdtPayActivity, orderId: Int) {
    while (Api.service.checkSubscription(SubscribeCheckRequest(orderId)).unwrap().getOrNull()?.status != Status.One) {
        delay(2000)
    }
    withContext(Dispatchers.Main) {
        Toast.makeText(activity, R.string.subPaid, Toast.LENGTH_SHORT).show()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
