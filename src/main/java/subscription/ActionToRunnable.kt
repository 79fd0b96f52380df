package subscription

import android.app.Activity
import android.widget.ImageView
import com.nortazo.booster.home.barcode.BarcodeSignInCode

/** Draws the QR code of [content] into [imageView] once it is laid out, as large as it fits. */
class ActionToRunnable(private val activity: Activity, private val imageView: ImageView, private val content: String) : Runnable {
    override fun run() {
        if (activity.isFinishing) return
        val size = minOf(imageView.width, imageView.height).takeIf { it > 0 } ?: 512
        imageView.setImageBitmap(BarcodeSignInCode.encode(content, size))
    }
}
