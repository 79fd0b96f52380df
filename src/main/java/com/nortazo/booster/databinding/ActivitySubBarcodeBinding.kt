/*
 * Inflates activity_sub_barcode without a parent and finds its toolbar and QR image once, at
 * construction; a root that is not a LinearLayout fails the cast.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/** Binding of layout activity_sub_barcode: a toolbar over the QR code image. */
class ActivitySubBarcodeBinding(val root: LinearLayout) {
    val subBarcodeToolbar: MaterialToolbar = root.findViewById(R.id.subBarcodeToolbar)
    val subBarcodeImg: ImageView = root.findViewById(R.id.subBarcodeImg)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivitySubBarcodeBinding(inflater.inflate(R.layout.activity_sub_barcode, null, false) as LinearLayout)
    }
}
