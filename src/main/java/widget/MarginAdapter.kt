package widget

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** The empty item at the end of a list that keeps its last row clear of the navigation bar: [margin] px high. */
class MarginAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var margin = 0
        set(value) {
            if (field != value) {
                field = value
                notifyItemChanged(0)
            }
        }

    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin)
    }
}
