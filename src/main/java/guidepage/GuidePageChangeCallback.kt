/*
 * Highlights the guide's indicator dot for the selected ViewPager2 page and resets the other dots.
 */
package guidepage

import androidx.viewpager2.widget.ViewPager2
import com.nortazo.booster.R
import com.nortazo.booster.guide.GuidePageActivity

/** Marks the dot of the page shown. */
class GuidePageChangeCallback(private val activity: GuidePageActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {
        // Dots match pages by list order, so a position past the third dot leaves every dot
        // unselected.
        listOf(activity.ivDotFirst, activity.ivDotSecond, activity.ivDotThird).forEachIndexed { index, dot ->
            dot.setImageResource(if (index == position) R.drawable.dot_selected else R.drawable.dot_normal)
        }
    }
}
