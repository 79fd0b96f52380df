/*
 * Shows AppItems as check boxes built in code, each with an icon loaded asynchronously from its
 * PackageInfo. Every bind sets the box from item.checked, and clicks go to OnSelectedApp. DiffUtil
 * matches rows by package name and rebinds a row when any field, such as checked, changes.
 */
package proxymode

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import coil.imageLoader
import coil.request.ImageRequest
import util.dpToPx

/** The installed apps, each with its icon (through the app's image loader) and a check box. */
class ModeAppAdapter(private val context: Context, private val listener: OnSelectedApp) :
    ListAdapter<AppItem, ModeAppAdapter.Holder>(object : DiffUtil.ItemCallback<AppItem>() {
        override fun areItemsTheSame(oldItem: AppItem, newItem: AppItem) = oldItem.packageName == newItem.packageName
        override fun areContentsTheSame(oldItem: AppItem, newItem: AppItem) = oldItem == newItem
    }) {
    interface OnSelectedApp {
        fun itemClick(isChecked: Boolean, position: Int)
    }

    class Holder(val box: CheckBox) : RecyclerView.ViewHolder(box)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(CheckBox(context).apply {
        /**
         * Right-to-left direction mirrors where the text, the box and the end drawable sit in the
         * row.
         */
        layoutDirection = ViewGroup.LAYOUT_DIRECTION_RTL
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
        compoundDrawablePadding = dpToPx(context, 12f).toInt()
        layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(context, 56f).toInt())
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.box.text = item.label
        holder.box.isChecked = item.checked
        // The box has already toggled, so isChecked is the new state. The position is read at
        // click time and can be -1, which setAppChecked ignores.
        holder.box.setOnClickListener { listener.itemClick(holder.box.isChecked, holder.bindingAdapterPosition) }
        context.imageLoader.enqueue(ImageRequest.Builder(context).data(item.info).target {
            val size = dpToPx(context, 32f).toInt()
            // setCompoundDrawablesRelative uses the drawable's bounds as they are set, so the icon
            // is sized to 32 dp first.
            it.setBounds(0, 0, size, size)
            holder.box.setCompoundDrawablesRelative(null, null, it, null)
        }.build())
    }
}
