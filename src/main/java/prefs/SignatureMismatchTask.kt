package prefs

import android.os.Process

/** Runs when the app is signed with another key than the release one: wipes its settings and ends the app. */
object SignatureMismatchTask : Runnable {
    override fun run() {
        AppPreferences.get().edit().clear().commit()
        Process.killProcess(Process.myPid())
    }
}
