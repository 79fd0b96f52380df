package signin

import android.content.Context
import android.os.Parcelable
import androidx.lifecycle.ViewModel
import com.nortazo.booster.R
import java.util.Locale
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.parcelize.Parcelize

/** A country or region ([region], ISO 3166 code), its name in the user's language and its calling code. */
@Parcelize
data class CallingCode(val region: String, val name: String, val code: Int) : Parcelable {
    val label get() = "+$code"

    companion object {
        /** The list shipped with the app (res/raw/calling_codes: "region code" a line), by name. */
        fun load(context: Context): List<CallingCode> =
            context.resources.openRawResource(R.raw.calling_codes).bufferedReader().readLines()
                .filter { it.isNotBlank() }
                .map { line -> line.split(' ').let { CallingCode(it[0], Locale("", it[0]).displayCountry, it[1].toInt()) } }
                .sortedBy { it.name }
    }
}

/** The calling-code list and the search that filters it by name, region or code. */
class CallingCodesViewModel : ViewModel() {
    private val all = MutableStateFlow<List<CallingCode>>(emptyList())
    private val query = MutableStateFlow("")

    val codes: Flow<List<CallingCode>> = combine(all, query) { list, q ->
        list.filter { q.isEmpty() || it.name.contains(q, true) || it.region.equals(q, true) || it.label.startsWith("+" + q.removePrefix("+")) }
    }

    val isLoaded: Boolean get() = all.value.isNotEmpty()

    fun loadCallingCodes(context: Context) {
        all.value = CallingCode.load(context)
    }

    fun search(query: String) {
        this.query.value = query.trim()
    }
}
