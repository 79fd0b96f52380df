package ui

import android.view.View

/** Option rows grow a little while they hold the focus, so a D-pad user sees where it is. */
object FocusEffect {
    fun apply(view: View) {
        view.setOnFocusChangeListener { v, hasFocus ->
            val scale = if (hasFocus) 1.05f else 1f
            v.animate().scaleX(scale).scaleY(scale).setDuration(150).start()
        }
    }
}
