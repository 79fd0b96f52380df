package channel

import android.content.Context
import com.nortazo.booster.R

/** The install attribution a sign-in sends: referer and agent ids and the channel name, set per build. */
object ChannelInfo {
    fun collect(context: Context): Map<String, String?> = mapOf(
        "referer" to context.getString(R.string.channel_referer),
        "agent" to context.getString(R.string.channel_agent),
        "channel" to context.getString(R.string.channel_name),
    ).mapValues { it.value.ifBlank { null } }
}
