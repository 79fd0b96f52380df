/*
 * Starts the region-selection activity by class name and hands back only its result code; any
 * returned data is ignored.
 */
package contract

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

/** Opens the region screen; its result code comes back. */
class RegionContract : ActivityResultContract<Unit, Int>() {
    override fun createIntent(context: Context, input: Unit): Intent =
        Intent().setClassName(context, "com.nortazo.booster.home.SelectRegionActivity")

    override fun parseResult(resultCode: Int, intent: Intent?): Int = resultCode
}
