package util

import android.content.Context

fun dpToPx(context: Context, dp: Float): Float = dp * context.resources.displayMetrics.density

fun dpToPx(context: Context, dp: Int): Float = dpToPx(context, dp.toFloat())
