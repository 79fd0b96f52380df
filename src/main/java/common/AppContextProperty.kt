package common

import android.content.Context
import appcontext.AppContext

/** The application context (PLAN §3: [AppContext.get]). */
val appContext: Context get() = AppContext.get()
