/*
 * Builds a one-row adapter holding a search field; each change to the field's text goes to the
 * callback, and binding sets nothing.
 */
package signin

import android.view.ViewGroup
import android.widget.EditText
import androidx.core.widget.doAfterTextChanged
import androidx.recyclerview.widget.RecyclerView
import com.nortazo.booster.R

/** The search box above a list: one item; each change of its text goes to [onQuery]. */
class HeaderAdapter(private val onQuery: (String) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount() = 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val search = EditText(parent.context).apply {
            setHint(R.string.callingCodesSearch)
            isSingleLine = true
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // The listener is set once when the holder is created, and onBindViewHolder does
            // nothing, so a bind never resets the field or adds a second listener.
            doAfterTextChanged { onQuery(it.toString()) }
        }
        return object : RecyclerView.ViewHolder(search) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = Unit
}
