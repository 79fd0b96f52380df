package signin

import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.view.View
import androidx.core.view.updatePadding
import com.nortazo.booster.databinding.ActivityCallingCodesBinding
import com.nortazo.booster.login.CallingCodesActivity
import contract.ResultContract
import kotlinx.coroutines.flow.FlowCollector

/** A chosen code goes back to the phone form. */
class CallingCodeListener(private val activity: CallingCodesActivity) : (CallingCode) -> Unit {
    override fun invoke(code: CallingCode) {
        activity.setResult(Activity.RESULT_OK, Intent().putExtra(ResultContract.EXTRA_CALLING_CODE, code))
        activity.finish()
    }
}

/** Pads the toolbar below the status bar and ends the list above the navigation bar. */
class CallingCodesBackListener(private val binding: ActivityCallingCodesBinding, private val activity: CallingCodesActivity) : (Rect) -> Unit {
    override fun invoke(insets: Rect) {
        binding.callCodesToolbar.updatePadding(top = insets.top)
        activity.marginAdapter.setMargin(insets.bottom)
    }
}

/** A press on the toolbar goes back to the top of the list. */
class ToolbarClickListener(variant: Int, private val binding: ActivityCallingCodesBinding) : View.OnClickListener {
    override fun onClick(v: View) = binding.callCodesRecycler.scrollToPosition(0)
}

/** Shows the codes that match the search. */
class CallingCodesObserver(private val activity: CallingCodesActivity) : FlowCollector<List<CallingCode>> {
    override suspend fun emit(value: List<CallingCode>) = activity.itemAdapter.submitList(value)
}
