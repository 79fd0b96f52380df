/*
 * Inflates activity_bulletin_info without a parent, casts its root to LinearLayout and looks up
 * the content, time, title and toolbar views. The arguments are positional, so their order must
 * stay that of the constructor.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/** Binding of layout activity_bulletin_info. */
class ActivityBulletinInfoBinding(
    val root: LinearLayout,
    val bulletinInfoContent: TextView,
    val bulletinInfoTime: TextView,
    val bulletinInfoTitle: TextView,
    val bulletinInfoToolbar: MaterialToolbar,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityBulletinInfoBinding {
            val root = inflater.inflate(R.layout.activity_bulletin_info, null, false) as LinearLayout
            return ActivityBulletinInfoBinding(
                root, root.findViewById(R.id.bulletinInfoContent), root.findViewById(R.id.bulletinInfoTime),
                root.findViewById(R.id.bulletinInfoTitle), root.findViewById(R.id.bulletinInfoToolbar),
            )
        }
    }
}
