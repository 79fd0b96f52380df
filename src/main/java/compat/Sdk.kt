/*
 * Checks whether the device runs at least a given Android API level.
 */
package compat

import android.os.Build

object Sdk {
    fun atLeast(sdkInt: Int): Boolean = Build.VERSION.SDK_INT >= sdkInt
}
