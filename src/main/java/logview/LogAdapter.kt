/*
 * Shows log lines as plain-text rows in a RecyclerView and diffs each submitted list by string
 * equality.
 */
package logview

import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

/** One log line a row. */
class LogAdapter : ListAdapter<String, LogAdapter.Holder>(Same) {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(parent.context).apply {
        /**
         * Horizontal padding is 8 dp converted by util.dpToPx, and vertical padding is a quarter
         * of that. For example, 16 px on the sides gives 4 px above and below.
         */
        val pad = util.dpToPx(context, 8).toInt()
        setPadding(pad, pad / 4, pad, pad / 4)
        textSize = 12f
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = getItem(position)
    }

    /** Lines are only ever appended, so a position holds the same line. */
    private object Same : DiffUtil.ItemCallback<String>() {
        /**
         * A line's text is its identity, so two equal lines count as the same item.
         */
        override fun areItemsTheSame(oldItem: String, newItem: String) = oldItem == newItem
        override fun areContentsTheSame(oldItem: String, newItem: String) = oldItem == newItem
    }
}
