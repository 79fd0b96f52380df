/*
 * Inflates activity_set_password without a parent and finds its toolbar and the FrameLayout
 * content area; the root must be a LinearLayout for the cast.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/** Binding of layout activity_set_password. */
class ActivitySetPasswordBinding(val root: LinearLayout) {
    val setPasswordToolbar: MaterialToolbar = root.findViewById(R.id.setPasswordToolbar)
    val setPasswordContent: FrameLayout = root.findViewById(R.id.setPasswordContent)

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivitySetPasswordBinding(inflater.inflate(R.layout.activity_set_password, null, false) as LinearLayout)
    }
}
