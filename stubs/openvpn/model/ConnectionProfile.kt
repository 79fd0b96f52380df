// Stand-in for the OpenVPN engine's profile (outside code that can't be had): the settings read
// from an .ovpn text, with just the members the app calls.
package model

class ConnectionProfile(var profileOvpnString: String) : Cloneable {
    /** The apps the tunnel is limited to. */
    var allowedApps: HashSet<String>? = null

    private val remoteLine = profileOvpnString.lines().map { it.trim().split(Regex("\\s+")) }
        .firstOrNull { it[0] == "remote" }
    val remote: String? = remoteLine?.getOrNull(1)
    val port: Int = remoteLine?.getOrNull(2)?.toIntOrNull() ?: 1194
    val proto: String = profileOvpnString.lines().firstOrNull { it.startsWith("proto ") }
        ?.substringAfter(' ')?.trim() ?: "udp"

    /** A copy with its own app set; throws NullPointerException when the set is missing. */
    public override fun clone(): ConnectionProfile =
        (super.clone() as ConnectionProfile).also { it.allowedApps = HashSet(allowedApps!!) }
}
