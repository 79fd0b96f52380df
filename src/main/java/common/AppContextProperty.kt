package common

import android.content.Context
import appcontext.AppContext

/** The application context ([AppContext.get]). */
val appContext: Context get() = AppContext.get()
