package terms

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.setFragmentResult
import com.nortazo.booster.R

/** Asks for consent to the terms; answers with the fragment result "termsResult" ("agreed": Boolean). */
class TermsNoticeDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        isCancelable = false
        return AlertDialog.Builder(requireContext())
            .setTitle(R.string.termsNoticeTitle)
            .setMessage(R.string.termsNoticeMessage)
            .setPositiveButton(R.string.termsNoticeAgree) { _, _ -> answer(true) }
            .setNegativeButton(R.string.termsNoticeDisagree) { _, _ -> answer(false) }
            .create()
    }

    private fun answer(agreed: Boolean) = setFragmentResult("termsResult", bundleOf("agreed" to agreed))
}
