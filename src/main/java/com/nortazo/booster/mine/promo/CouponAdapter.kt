/*
 * Lists rewards, each with a name, a formatted price and a redeem button. The button asks listener
 * for the current points when tapped and either shows a not-enough toast or hands the reward to
 * listener.onRedeem. DiffUtil matches rows by id and redraws them only when the price or name
 * changes.
 */
package com.nortazo.booster.mine.promo

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.R

/** A reward a row, with its price and a button that redeems it when the points cover the price. */
class CouponAdapter(private val activity: PromotionActivity, private val listener: Listener) :
    ListAdapter<Reward, CouponAdapter.Holder>(Same) {

    /**
     * Implemented by the screen, which owns the points balance and the redemption itself.
     */
    interface Listener {
        /**
         * Read at tap time, not at bind time, so a balance that changes after binding is still
         * respected.
         */
        fun getPoints(): Float
        fun onRedeem(coupon: Reward)
    }

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.couponName)
        val price: TextView = view.findViewById(R.id.couponPrice)
        val redeem: Button = view.findViewById(R.id.couponRedeem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_coupon, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.name
        // promoPrice is a format string that receives the price as its argument.
        holder.price.text = activity.getString(R.string.promoPrice, item.price)
        holder.redeem.setOnClickListener {
            // Equal points are enough: with 100 points, a price of 100 redeems while a price of
            // 100.5 shows the toast.
            if (listener.getPoints() < item.price) {
                Toast.makeText(activity, R.string.promoNotEnough, Toast.LENGTH_SHORT).show()
            } else {
                // The adapter does not change the list or the points; the listener decides what
                // happens after redeeming.
                listener.onRedeem(item)
            }
        }
    }

    private object Same : DiffUtil.ItemCallback<Reward>() {
        override fun areItemsTheSame(oldItem: Reward, newItem: Reward) = oldItem.id == newItem.id
        /**
         * Only price and name are compared, so a change in any other field does not rebind the
         * row.
         */
        override fun areContentsTheSame(oldItem: Reward, newItem: Reward) = oldItem.price == newItem.price && oldItem.name == newItem.name
    }
}
