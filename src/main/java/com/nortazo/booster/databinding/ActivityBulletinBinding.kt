package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/** Binding of layout activity_bulletin; the list is a RecyclerView, or a leanback grid on TV. */
class ActivityBulletinBinding(val root: LinearLayout, val bulletinRecycler: View, val bulletinToolbar: MaterialToolbar) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityBulletinBinding {
            val root = inflater.inflate(R.layout.activity_bulletin, null, false) as LinearLayout
            return ActivityBulletinBinding(root, root.findViewById(R.id.bulletinRecycler), root.findViewById(R.id.bulletinToolbar))
        }
    }
}
