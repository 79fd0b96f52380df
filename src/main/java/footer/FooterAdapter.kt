package footer

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import util.dpToPx

/** A blank row after a list, so its last item can scroll clear of the screen's bottom edge. */
class FooterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(View(parent.context).apply {
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(parent.context, 64).toInt())
    }) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}
