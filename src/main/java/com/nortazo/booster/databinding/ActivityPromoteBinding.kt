/*
 * Inflates activity_promote and finds its copy button, coupon list, points, toolbar and total.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/** Binding of layout activity_promote; the TV variant has a leanback grid and no copy button. */
class ActivityPromoteBinding(
    val root: LinearLayout,
    val btnClickCopyUrl: View?,
    val promoCouponRecycler: View,
    val promoPoints: TextView,
    val promoToolbar: MaterialToolbar,
    val promoTotal: TextView,
) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityPromoteBinding {
            // Inflated against the parent with attach off, so the parent's layout params apply;
            // attaching is done by hand on the next line. With attachToParent true but a null
            // parent, the view stays detached.
            val root = inflater.inflate(R.layout.activity_promote, parent, false) as LinearLayout
            if (attachToParent) parent?.addView(root)
            return ActivityPromoteBinding(
                root, root.findViewById(R.id.btn_click_copy_url), root.findViewById(R.id.promoCouponRecycler),
                root.findViewById(R.id.promoPoints), root.findViewById(R.id.promoToolbar), root.findViewById(R.id.promoTotal),
            )
        }
    }
}
