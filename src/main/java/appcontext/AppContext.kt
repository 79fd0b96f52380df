package appcontext

import android.content.Context
import com.nortazo.booster.utils.HaiGuiMyApplication

/** The application context, set when the Application is constructed. */
object AppContext {
    fun get(): Context = HaiGuiMyApplication.instance
}
