/*
 * Inflates the navigation layout and exposes its root twice, as root and as
 * mainBlockNavViewRadioGroup, because the radio group is the root itself.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.RadioGroup
import com.nortazo.booster.R

/** Binding of layout main_block_nav_view, whose root is the navigation's radio group. */
class MainBlockNavViewBinding(val root: RadioGroup, val mainBlockNavViewRadioGroup: RadioGroup) {
    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): MainBlockNavViewBinding {
            // With attachToRoot false, inflate returns the layout's own root, so the cast to
            // RadioGroup holds, while parent still supplies layout params.
            val root = inflater.inflate(R.layout.main_block_nav_view, parent, false) as RadioGroup
            // Attaching by hand gives the same tree as inflating with true, which would return
            // parent instead of the group.
            if (attachToParent) parent?.addView(root)
            return MainBlockNavViewBinding(root, root)
        }
    }
}
