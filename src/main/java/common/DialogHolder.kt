package common

import androidx.fragment.app.DialogFragment

/** The dialogs the app is showing, forgotten when their screen is destroyed. */
object DialogHolder {
    val dialogs = mutableListOf<DialogFragment>()
}
