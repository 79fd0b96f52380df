/*
 * Inflates activity_log without a parent, casts its root to LinearLayout and finds the log list
 * and toolbar by id.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.MaterialToolbar
import com.nortazo.booster.R

/** Binding of layout activity_log. */
class ActivityLogBinding(val root: LinearLayout, val logRecycler: RecyclerView, val logToolbar: MaterialToolbar) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityLogBinding {
            val root = inflater.inflate(R.layout.activity_log, null, false) as LinearLayout
            return ActivityLogBinding(root, root.findViewById(R.id.logRecycler), root.findViewById(R.id.logToolbar))
        }
    }
}
