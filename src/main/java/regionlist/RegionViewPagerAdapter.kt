/*
 * ViewPager2 version of the tab pages: the count comes from RegionTabs, with a new
 * RegionListFragment for each position.
 */
package regionlist

import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

/** One [RegionListFragment] for each of the [RegionTabs]. */
class RegionViewPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = RegionTabs.instance.count

    override fun createFragment(position: Int) = RegionListFragment.newInstance(position)
}
