/*
 * Supplies the single header row above an app list, built in code rather than inflated. The row
 * has a search field that takes the remaining width and a select-all checkbox, and both report to
 * the given listener. Nothing is bound per position, so the row's views keep their own state.
 */
package header

import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.R

/** The row above the app list: "select all" and the search box. */
class AppListHeaderAdapter(private val listener: AppListListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface AppListListener {
        fun checkboxChecked(isChecked: Boolean)
        fun searchBoxTextChange(input: String?)
    }

    /**
     * The header is always exactly one row, and this adapter holds no data list.
     */
    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val context = parent.context
        val row = LinearLayout(context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            addView(EditText(context).apply {
                id = R.id.appListSearch
                setHint(R.string.proxyModeSearch)
                isSingleLine = true
                // Fires after every edit, including clearing the field, and passes the whole
                // current text.
                doAfterTextChanged { listener.searchBoxTextChange(it?.toString()) }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(CheckBox(context).apply {
                id = R.id.appListSelectAll
                setText(R.string.proxyModeSelectAll)
                // This is a click listener, not a checked-change listener, so only user taps
                // report, carrying the state after the toggle.
                setOnClickListener { listener.checkboxChecked(isChecked) }
            })
        }
        return object : RecyclerView.ViewHolder(row) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}
