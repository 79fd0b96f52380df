package logging

import android.util.Log
import java.util.logging.Level
import java.util.logging.Logger

/**
 * The app's log: each line goes to logcat and to the "booster" logger, which the file log
 * (loghandler.FileLogHandler) writes to log/log0.
 */
object AppLog {
    val logger: Logger = Logger.getLogger("booster").apply { useParentHandlers = false }

    fun log(tag: String, message: String, extra: String?) {
        Log.d(tag, message + extra.orEmpty())
        logger.log(Level.INFO, "$tag: $message${extra.orEmpty()}")
    }

    fun e(tag: String, message: String, extra: String?) {
        Log.e(tag, message + extra.orEmpty())
        logger.log(Level.SEVERE, "$tag: $message${extra.orEmpty()}")
    }
}
