package com.nortazo.booster.databinding

import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.appbar.MaterialToolbar

/** Binding of layout activity_about; AboutUsActivity finds its views. */
class AboutBinding(
    val root: ConstraintLayout,
    val aboutAppName: TextView,
    val aboutFooterContainer: LinearLayout,
    val aboutInfo: LinearLayout,
    val aboutOptionEmail: LinearLayout,
    val aboutOptionFacebook: LinearLayout,
    val aboutOptionTwitter: LinearLayout,
    val aboutOptions: ScrollView,
    val aboutToolbar: MaterialToolbar,
    val aboutVersion: TextView,
    val tvUserPermission: TextView,
)
