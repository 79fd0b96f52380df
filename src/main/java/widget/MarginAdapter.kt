package widget

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** One empty item after a list, as tall as the margin it is given (the navigation bar's inset). */
class MarginAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var margin = 0

    fun setMargin(px: Int) {
        if (px == margin) return
        margin = px
        notifyItemChanged(0)
    }

    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        object : RecyclerView.ViewHolder(View(parent.context)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin)
    }
}
