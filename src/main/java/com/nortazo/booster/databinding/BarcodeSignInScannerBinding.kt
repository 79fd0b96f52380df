/*
 * Holds the scanner layout's camera preview, the overlay drawn over it and its close control, each
 * found once from the root; inflate builds the root with no parent and passes it to bind.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.View
import com.kathline.barcode.CameraSourcePreview
import com.kathline.barcode.GraphicOverlay
import com.nortazo.booster.R

/** Binding of layout barcode_sign_in_scanner. */
class BarcodeSignInScannerBinding(
    val root: View,
    val codeSignInPreview: CameraSourcePreview,
    val codeSignInOverlay: GraphicOverlay,
    val codeSignInClose: View
) {
    companion object {
        /**
         * With a null parent and attachToRoot false, the root is attached to nothing and its XML
         * layout params are not applied against a container.
         */
        fun inflate(inflater: LayoutInflater) = bind(inflater.inflate(R.layout.barcode_sign_in_scanner, null, false))

        /**
         * The three views are looked up by id in constructor order and kept for the binding's
         * whole life.
         */
        fun bind(root: View) = BarcodeSignInScannerBinding(
            root, root.findViewById(R.id.codeSignInPreview),
            root.findViewById(R.id.codeSignInOverlay), root.findViewById(R.id.codeSignInClose)
        )
    }
}
