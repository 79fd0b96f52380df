package region

import com.nortazo.booster.home.region.RemoteServerGroup

/** A node picked in a region list: the server group [item]. */
class RegionNode(val item: RemoteServerGroup)
