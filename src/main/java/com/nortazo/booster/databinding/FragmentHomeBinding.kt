package com.nortazo.booster.databinding

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.card.MaterialCardView
import com.google.android.material.imageview.ShapeableImageView
import com.nortazo.booster.home.ConnectProgressIndicator

/** Binding of layout fragment_home_page, built by HomePageFragment from the views it looks up. */
class FragmentHomeBinding(
    val root: CoordinatorLayout,
    val btnSelectProxyMode: ImageView,
    val btnSelectRegion: ImageView,
    val homeConnProgress: ConnectProgressIndicator,
    val homeConnServerName: TextView,
    val homeConnState: TextView,
    val homeCoordinator: CoordinatorLayout,
    val homeModeCard: MaterialCardView,
    val homeModeValue: TextView,
    val homeNotificationCard: MaterialCardView,
    val homeNotificationText: TextView,
    val homeRegionCard: MaterialCardView,
    val homeRegionNode: LinearLayout,
    val homeRegionNodeSource: ShapeableImageView,
    val homeRegionTitle: TextView,
    val homeRegionValueCard: MaterialCardView,
    val homeToolbar: MaterialToolbar,
    val homeTrafficDivider: View,
    val homeUserLocation: TextView,
    val homeUserLocationContainer: LinearLayout,
    val homeUserLocationFlag: ShapeableImageView,
    val llDiffSpeed: ConstraintLayout,
    val llSpeed: LinearLayout,
    val tvConnectTime: TextView,
    val tvDiffDownloadSpeed: TextView,
    val tvDiffUploadSpeed: TextView,
    val tvDownloadSpeed: TextView,
    val tvNodeName: TextView,
    val tvUnit1: TextView,
    val tvUnit2: TextView,
    val tvUnit3: TextView,
    val tvUnit4: TextView,
    val tvUploadSpeed: TextView,
)
