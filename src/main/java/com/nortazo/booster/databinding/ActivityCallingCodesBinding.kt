package com.nortazo.booster.databinding

import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.R

/** Binding of layout activity_calling_codes (its TV version's list is a leanback grid). */
class ActivityCallingCodesBinding(val root: View) {
    val callCodesToolbar: Toolbar = root.findViewById(R.id.callCodesToolbar)
    val callCodesRecycler: RecyclerView = root.findViewById(R.id.callCodesRecycler)

    companion object {
        fun bind(view: View) = ActivityCallingCodesBinding(view)
    }
}
