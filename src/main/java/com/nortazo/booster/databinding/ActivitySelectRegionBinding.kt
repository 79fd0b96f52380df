/*
 * Inflates activity_select_region without a parent. It finds the toolbar, the automatic-region
 * card and radio button, the tabs, the pull-to-refresh layout and the pager.
 */
package com.nortazo.booster.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.widget.Toolbar
import com.nortazo.booster.R
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/** Binding of layout activity_select_region; the pager is a ViewPager2, or a ViewPager on television. */
class ActivitySelectRegionBinding(
    val root: View,
    val homeRegionToolbar: Toolbar,
    val homeRegionAutoCard: View,
    val homeRegionAutoRadio: RadioButton,
    val regionListTabs: View,
    val regionListRefresh: SmartRefreshLayout,
    val regionListViewPager: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivitySelectRegionBinding {
            val root = inflater.inflate(R.layout.activity_select_region, null, false)
            // Positional arguments in constructor order; regionListTabs and regionListViewPager
            // are both plain Views, so swapping them would still compile.
            return ActivitySelectRegionBinding(
                root, root.findViewById(R.id.homeRegionToolbar), root.findViewById(R.id.homeRegionAutoCard),
                root.findViewById(R.id.homeRegionAutoRadio), root.findViewById(R.id.regionListTabs),
                root.findViewById(R.id.regionListRefresh), root.findViewById(R.id.regionListViewPager),
            )
        }
    }
}
