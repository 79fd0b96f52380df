/*
 * Lists announcements with a title, a localized publish date and an unread dot that
 * BulletinViewModel.isRead drives. A tap calls onClick, rebinds the row so the dot reflects the
 * new read state, and opens BulletinInfoActivity with the item. DiffUtil matches rows by id and
 * compares their contents with equals.
 */
package com.nortazo.booster.mine.bulletin

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import bulletins.BulletinViewModel
import com.nortazo.booster.R
import java.text.DateFormat
import java.util.Date

/** Title, date and an unread dot a row; a tap marks the bulletin read and opens it. */
class BulletinAdapter(private val activity: BulletinActivity, private val onClick: (RemoteAnnouncement) -> Unit) :
    ListAdapter<RemoteAnnouncement, BulletinAdapter.Holder>(Same) {

    /**
     * Caches the three views of item_bulletin once per recycled row.
     */
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.bulletinItemTitle)
        val time: TextView = view.findViewById(R.id.bulletinItemTime)
        val dot: View = view.findViewById(R.id.bulletinItemDot)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_bulletin, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.title.text = item.title
        // publishTime is in seconds and Date takes milliseconds: 60 becomes Date(60000), one
        // minute after the epoch. The format follows the app's current locale rather than the
        // system's.
        holder.time.text = DateFormat.getDateInstance(DateFormat.MEDIUM, util.LocaleUtils.currentLocale()).format(Date(item.publishTime * 1000))
        // INVISIBLE hides the dot but keeps its space in the row.
        holder.dot.visibility = if (BulletinViewModel.isRead(item)) View.INVISIBLE else View.VISIBLE
        holder.itemView.setOnClickListener {
            onClick(item)
            // Read state is not part of the diff, so the row is rebound by hand; this runs after
            // onClick so the rebind sees the updated state.
            notifyItemChanged(holder.bindingAdapterPosition)
            // The item travels under the argBulletin key, which requires RemoteAnnouncement to be
            // Parcelable or Serializable for this putExtra to compile.
            activity.startActivity(Intent(activity, BulletinInfoActivity::class.java).putExtra("argBulletin", item))
        }
    }

    private object Same : DiffUtil.ItemCallback<RemoteAnnouncement>() {
        /**
         * The same id means the same bulletin, even when its title or time changes.
         */
        override fun areItemsTheSame(oldItem: RemoteAnnouncement, newItem: RemoteAnnouncement) = oldItem.id == newItem.id
        /**
         * Uses RemoteAnnouncement's equals; a change of read state alone does not count as a
         * content change.
         */
        override fun areContentsTheSame(oldItem: RemoteAnnouncement, newItem: RemoteAnnouncement) = oldItem == newItem
    }
}
