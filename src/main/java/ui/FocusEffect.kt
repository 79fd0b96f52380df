package ui

import android.view.View

/** A row of an options list grows a little while it has the (D-pad) focus. */
object FocusEffect {
    fun apply(view: View) {
        view.setOnFocusChangeListener { v, hasFocus ->
            val scale = if (hasFocus) 1.05f else 1f
            v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
        }
    }
}
