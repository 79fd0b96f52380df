package regionlist

import com.nortazo.booster.R
import com.nortazo.booster.home.region.RemoteServerGroup

/** The region screen's tabs: groups open to the basic tier, and the premium groups above it. */
class RegionTabs private constructor() {
    val count = 2

    fun getTabTitle(position: Int): Int = if (position == 0) R.string.regionTabBasic else R.string.regionTabPremium

    fun groupsOf(position: Int, groups: List<RemoteServerGroup>) = groups.filter { (it.tier <= 1) == (position == 0) }

    companion object {
        val instance = RegionTabs()
    }
}
