/*
 * Inflates activity_sub_usdt_pay without a parent. Once, at construction, it finds the toolbar,
 * the QR image and five text fields: order id, pay type, address, amount and time. The toolbar and
 * image use the same ids as activity_sub_barcode.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/** Binding of layout activity_sub_usdt_pay: the transfer order's fields and its address as a QR code. */
class ActivitySubUsdtPayBinding(val root: LinearLayout) {
    val subBarcodeToolbar: MaterialToolbar = root.findViewById(R.id.subBarcodeToolbar)
    val subBarcodeImg: ImageView = root.findViewById(R.id.subBarcodeImg)
    val orderid: TextView = root.findViewById(R.id.orderid)
    val paytype: TextView = root.findViewById(R.id.paytype)
    val payaddress: TextView = root.findViewById(R.id.payaddress)
    val payamount: TextView = root.findViewById(R.id.payamount)
    val paydatetime: TextView = root.findViewById(R.id.paydatetime)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivitySubUsdtPayBinding(inflater.inflate(R.layout.activity_sub_usdt_pay, null, false) as LinearLayout)
    }
}
