/*
 * Handles the log screen's toolbar menu, where the scroll-to-end item moves the list to its last
 * row.
 */
package menu

import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.nortazo.booster.R
import com.nortazo.booster.databinding.ActivityLogBinding

/** The log menu (R.menu.log): jump to the last line. */
class LogMenuListener(private val binding: ActivityLogBinding) : Toolbar.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Returning false lets other items fall through to other handlers.
        if (item.itemId != R.id.logScrollEnd) return false
        val count = binding.logRecycler.adapter?.itemCount ?: 0
        // An empty or missing adapter has no last row, so nothing scrolls.
        if (count > 0) binding.logRecycler.scrollToPosition(count - 1)
        return true
    }
}
