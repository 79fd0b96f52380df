// Stand-in for the scanning library's camera preview: the camera is a device, so whoever plays
// it (a test) hands the frames in with deliver().
package com.kathline.barcode

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class CameraSourcePreview(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    internal var onFrame: ((Bitmap) -> Unit)? = null

    fun deliver(frame: Bitmap) = onFrame?.invoke(frame)
}

/** Stand-in for the library's overlay that outlines the codes found: a plain view. */
class GraphicOverlay(context: Context, attrs: AttributeSet?) : View(context, attrs)
