/*
 * inflate builds barcode_sign_in_confirm with no parent and passes it to bind, which finds the
 * toolbar and the OK and cancel actions; bind can also wrap a view already inflated elsewhere.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.View
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/** Binding of layout barcode_sign_in_confirm. */
class BarcodeSignInConfirmBinding(
    val root: View,
    val codeSignInConfirmToolbar: MaterialToolbar,
    val codeSignInConfirmActionOk: View,
    val codeSignInConfirmActionCancel: View
) {
    companion object {
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.barcode_sign_in_confirm, null, false))

        fun bind(root: View) = BarcodeSignInConfirmBinding(
            root, root.findViewById(R.id.codeSignInConfirmToolbar),
            root.findViewById(R.id.codeSignInConfirmActionOk), root.findViewById(R.id.codeSignInConfirmActionCancel)
        )
    }
}
