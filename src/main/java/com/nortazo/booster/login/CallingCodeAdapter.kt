/*
 * Shows one two-line row per calling code, with the name above the label, and calls onClick with
 * the row's item on a tap. DiffUtil matches rows by region, so a list update moves or refreshes
 * existing rows instead of rebuilding them all.
 */
package com.nortazo.booster.login

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import signin.CallingCode

/** One row a country: its name and calling code; a press hands the code to [onClick]. */
class CallingCodeAdapter(private val onClick: (CallingCode) -> Unit) :
    ListAdapter<CallingCode, CallingCodeAdapter.Holder>(object : DiffUtil.ItemCallback<CallingCode>() {
        /**
         * Two entries with the same region count as one row; a changed name or label for that
         * region is redrawn in place.
         */
        override fun areItemsTheSame(old: CallingCode, new: CallingCode) = old.region == new.region
        /**
         * Relies on CallingCode's own equals to decide whether the row must be rebound.
         */
        override fun areContentsTheSame(old: CallingCode, new: CallingCode) = old == new
    }) {

    // Uses the platform two-line list item, so the layout owns no ids of its own.
    class Holder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_2, parent, false)
    ) {
        /**
         * text1 is the upper line of simple_list_item_2.
         */
        val name: TextView = itemView.findViewById(android.R.id.text1)
        /**
         * text2 is the lower line.
         */
        val code: TextView = itemView.findViewById(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(parent)

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.name
        holder.code.text = item.label
        // The listener is set again on every bind, so a recycled row always reports the item it
        // currently shows.
        holder.itemView.setOnClickListener { onClick(item) }
    }
}
