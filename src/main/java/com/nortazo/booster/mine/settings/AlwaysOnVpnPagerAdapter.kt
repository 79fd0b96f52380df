/*
 * Pages through a fixed set of steps that show how to turn on Always-on VPN in the system
 * settings, one illustration and caption per page. The list is built into the adapter, so the page
 * count never changes.
 */
package com.nortazo.booster.mine.settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.R

/** The pages of steps that turn on Always-on VPN in the system settings: an illustration and its caption. */
class AlwaysOnVpnPagerAdapter(private val activity: AlwaysOnVpnSettingActivity) :
    RecyclerView.Adapter<AlwaysOnVpnPagerAdapter.Page>() {
    /**
     * Pairs of drawable and caption in display order; three steps give three pages.
     */
    private val steps = listOf(
        R.drawable.always_on_vpn_step_1 to R.string.alwaysOnVpnStep1,
        R.drawable.always_on_vpn_step_2 to R.string.alwaysOnVpnStep2,
        R.drawable.always_on_vpn_step_3 to R.string.alwaysOnVpnStep3,
    )

    class Page(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.alwaysOnVpnStepImage)
        val text: TextView = view.findViewById(R.id.alwaysOnVpnStepText)
    }

    /**
     * Inflates with the activity's context and attachToRoot false, as RecyclerView attaches the
     * view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Page(LayoutInflater.from(activity).inflate(R.layout.item_always_on_vpn_step, parent, false))

    /**
     * position indexes steps directly, which holds because getItemCount reports steps.size.
     */
    override fun onBindViewHolder(holder: Page, position: Int) {
        holder.image.setImageResource(steps[position].first)
        // setText with a resource id resolves the caption in the current locale.
        holder.text.setText(steps[position].second)
    }

    override fun getItemCount() = steps.size
}
