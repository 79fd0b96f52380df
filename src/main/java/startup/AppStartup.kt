package startup

import android.app.Application

/** The last start step. */
object AppStartup {
    fun initialize(app: Application) {
    }
}
