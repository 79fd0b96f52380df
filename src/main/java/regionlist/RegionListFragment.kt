/*
 * Each tab fragment keeps its position argument and filters the activity-scoped RegionViewModel's
 * groups through RegionTabs.groupsOf. It shows them in a RecyclerView built in code, so every tab
 * follows the same loads. A tap passes the group, wrapped in RegionNode, to the host activity,
 * which must be a SelectRegionActivity or the cast throws.
 */
package regionlist

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.R
import com.nortazo.booster.home.SelectRegionActivity
import com.nortazo.booster.home.region.RemoteServerGroup
import region.RegionNode
import region.RegionViewModel
import util.launchCollect

/** The nodes of one region tab; tapping one selects it on [SelectRegionActivity]. */
class RegionListFragment : Fragment() {
    private val viewModel by activityViewModels<RegionViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val nodes = NodeAdapter()
        // The position is set by newInstance; requireArguments throws when the fragment was made
        // without arguments.
        val position = requireArguments().getInt("position")
        // The groups are collected only while the view exists, and each emission replaces the
        // whole list.
        viewLifecycleOwner.launchCollect(viewModel.groups) { nodes.items = RegionTabs.instance.groupsOf(position, it) }
        return RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = nodes
        }
    }

    private inner class NodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        var items: List<RemoteServerGroup> = emptyList()
            set(value) {
                field = value
                // Every new list rebinds all rows.
                notifyDataSetChanged()
            }

        override fun getItemCount() = items.size

        /**
         * The root of the platform's simple_list_item_1 layout is a TextView, which the cast in
         * onBindViewHolder relies on.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // loadPercent goes through toInt() before it is formatted.
            val group = items[position]
            (holder.itemView as TextView).text = getString(R.string.regionLoad, group.name, group.loadPercent.toInt())
            holder.itemView.setOnClickListener {
                (requireActivity() as SelectRegionActivity).applyNodeSelection(RegionNode(group))
            }
        }
    }

    companion object {
        fun newInstance(position: Int) = RegionListFragment().apply { arguments = bundleOf("position" to position) }
    }
}
