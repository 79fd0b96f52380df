package ui

import android.graphics.Rect
import androidx.lifecycle.LiveData

/** A screen that shares its system-bar insets with its fragments. */
interface InsetsActivity {
    val windowInsets: LiveData<Rect?>
}
