/*
 * Pager for the television layout: the count and titles come from RegionTabs, and only the visible
 * page is resumed.
 */
package regionlist

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.nortazo.booster.home.SelectRegionActivity

/** The television layout's pages: one [RegionListFragment] for each of the [RegionTabs]. */
class RegionPagerAdapter(private val activity: SelectRegionActivity, fm: FragmentManager) :
    FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    override fun getCount() = RegionTabs.instance.count

    /**
     * The pager calls this only when no fragment exists for that position, so it builds a new one.
     */
    override fun getItem(position: Int) = RegionListFragment.newInstance(position)

    override fun getPageTitle(position: Int): CharSequence = activity.getString(RegionTabs.instance.getTabTitle(position))
}
