/*
 * Shows the region (node) picker, where the user either turns on automatic selection or picks a
 * node, and stores that choice in AppPrefs. The radio state comes from those prefs on entry. Each
 * way of choosing ends with RESULT_OK, a NodeChangeEvent on EventBus and finish(). The pager setup
 * depends on whether the device runs in television UI mode.
 */
package com.nortazo.booster.home

import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.viewModels
import androidx.core.view.updatePadding
import androidx.viewpager.widget.ViewPager
import androidx.viewpager2.widget.ViewPager2
import base.BaseActivity
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.nortazo.booster.databinding.ActivitySelectRegionBinding
import event.NodeChangeEvent
import org.greenrobot.eventbus.EventBus
import prefs.AppPrefs
import region.RegionNode
import region.RegionViewModel
import regionlist.RegionPagerAdapter
import regionlist.RegionTabs
import regionlist.RegionViewPagerAdapter
import util.launchCollect

/**
 * 节点选择页，选择结果通过 [setResult] 返回。
 */
class SelectRegionActivity : BaseActivity() {
    private lateinit var mBinding: ActivitySelectRegionBinding

    private val viewModel by viewModels<RegionViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mBinding = ActivitySelectRegionBinding.inflate(layoutInflater)
        setContentView(mBinding.root)
        // On the first entry the key is still false, so the radio ends up checked and automatic
        // selection is stored as on. Both prefs are then written so later entries take the branch
        // that reads the stored choice.
        val enteredBefore = AppPrefs.getBoolean("IS_FIRST_ENTER_Region_ACTIVITY_KEY")
        if (!enteredBefore) {
            mBinding.homeRegionAutoRadio.isChecked = !AppPrefs.getBoolean("IS_FIRST_ENTER_Region_ACTIVITY_KEY")
            AppPrefs.put("automaticNodeSelection", true)
            AppPrefs.put("IS_FIRST_ENTER_Region_ACTIVITY_KEY", true)
        } else {
            mBinding.homeRegionAutoRadio.isChecked = AppPrefs.getBoolean("automaticNodeSelection")
        }

        mBinding.setup()

        // The toolbar is padded by the top inset so its content sits below the status bar.
        applyWindowInsets { insets ->
            mBinding.homeRegionToolbar.updatePadding(top = insets.top)
        }
        // Any event from the view model stops the pull-to-refresh indicator; the event's value is
        // not read.
        launchCollect(viewModel.events) {
            mBinding.regionListRefresh.finishRefresh()
        }
    }

    /**
     * Stores the node's item name as the history node and turns automatic selection off, in both
     * the radio and prefs, before returning. The event posted here carries a different first
     * argument ("2") than the automatic card's ("1").
     */
    fun applyNodeSelection(node: RegionNode) {
        AppPrefs.putString("historyNode", node.item.name)
        mBinding.homeRegionAutoRadio.isChecked = false
        AppPrefs.putBoolean("automaticNodeSelection", false)
        setResult(RESULT_OK)
        EventBus.getDefault().post(NodeChangeEvent("2", null))
        finish()
    }

    private fun ActivitySelectRegionBinding.setup() {
        // The casts assume the inflated layout provides these exact view classes; any other class
        // throws ClassCastException.
        with(regionListTabs as TabLayout) tabs@{
            // 电视上使用 ViewPager，其余设备使用 ViewPager2
            if ((this@SelectRegionActivity.resources.configuration.uiMode and Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION) {
                with(regionListViewPager as ViewPager) {
                    adapter = RegionPagerAdapter(this@SelectRegionActivity, supportFragmentManager)
                    // Inside with(ViewPager) this call resolves to the TabLayout, so the tabs
                    // follow the pager and take their titles from its adapter.
                    setupWithViewPager(this)
                }
            } else {
                with(regionListViewPager as ViewPager2) {
                    adapter = RegionViewPagerAdapter(this@SelectRegionActivity)
                    // Titles for the ViewPager2 path come from RegionTabs by page position.
                    TabLayoutMediator(this@tabs, this) { tab, position ->
                        tab.setText(RegionTabs.instance.getTabTitle(position))
                    }.attach()
                    // Swiping is off, so pages change only through the tabs.
                    isUserInputEnabled = false
                }
            }
        }
        setSupportActionBar(homeRegionToolbar)
        // Choosing automatic clears the stored node so no manual choice remains. It posts the
        // automatic-selection event.
        homeRegionAutoCard.setOnClickListener {
            homeRegionAutoRadio.isChecked = true
            AppPrefs.put("automaticNodeSelection", true)
            AppPrefs.putString("historyNode", null)
            EventBus.getDefault().post(NodeChangeEvent("1", null))
            setResult(RESULT_OK)
            finish()
        }
        // Reloads the server groups; the view model's next event ends the indicator.
        regionListRefresh.setOnRefreshListener { viewModel.load() }
    }

    companion object {
        const val DEFAULT_CODE = 0
    }
}
