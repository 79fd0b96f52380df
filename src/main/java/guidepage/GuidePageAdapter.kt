/*
 * Feeds ViewPager2 the guide pages by pairing an image and a title per position. Each bind fills a
 * page and shows the start button only on the last page, where a tap asks the guide activity to
 * open the main screen.
 */
package guidepage

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.R
import com.nortazo.booster.guide.GuidePageActivity

/** The three guide pages; the last one's button opens the main screen. */
class GuidePageAdapter(private val activity: GuidePageActivity) : RecyclerView.Adapter<GuidePageAdapter.Page>() {
    /**
     * images and titles are parallel arrays read by position, while the page count comes from
     * images alone, so both must keep the same length.
     */
    private val images = intArrayOf(R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3)
    private val titles = intArrayOf(R.string.guideTitle1, R.string.guideTitle2, R.string.guideTitle3)

    class Page(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemCount() = images.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Page(LayoutInflater.from(parent.context).inflate(R.layout.item_guide_page, parent, false))

    override fun onBindViewHolder(holder: Page, position: Int) {
        val view = holder.itemView
        // The views are looked up again on every bind rather than held in the holder.
        view.findViewById<ImageView>(R.id.guideImage).setImageResource(images[position])
        view.findViewById<TextView>(R.id.guideTitle).setText(titles[position])
        view.findViewById<Button>(R.id.guideStart).apply {
            // Example: with three images itemCount is 3, so only position 2 shows the button; the
            // listener is set on every page but can be tapped only where the button is visible.
            isVisible = position == itemCount - 1
            setOnClickListener { activity.openMainActivity() }
        }
    }
}
