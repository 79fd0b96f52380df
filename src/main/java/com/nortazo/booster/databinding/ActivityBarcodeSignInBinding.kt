/*
 * inflate builds the view tree with no parent and hands it to bind, which looks up the four child
 * views by id; bind alone serves a view that already exists.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import com.nortazo.booster.R

/** Binding of layout activity_barcode_sign_in; the toolbar may be absent from a layout version. */
class ActivityBarcodeSignInBinding(
    val root: View,
    val codeSignInToolbar: Toolbar?,
    val codeSignInCode: ImageView,
    val codeSignInCodeOverlay: View,
    val codeSignInOtherOptions: View
) {
    companion object {
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.activity_barcode_sign_in, null, false))

        /**
         * Arguments are positional and follow the constructor's order.
         */
        fun bind(root: View) = ActivityBarcodeSignInBinding(
            root, root.findViewById(R.id.codeSignInToolbar), root.findViewById(R.id.codeSignInCode),
            root.findViewById(R.id.codeSignInCodeOverlay), root.findViewById(R.id.codeSignInOtherOptions)
        )
    }
}
