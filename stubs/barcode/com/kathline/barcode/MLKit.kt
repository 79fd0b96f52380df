// Stand-in for the com.kathline.barcode scanning library, which can't be had, and for the camera
// it drives, a device: frames handed to the CameraSourcePreview are decoded with ZXing and given to
// the scan listener as ML Kit Barcode objects. Only the members the app calls.
package com.kathline.barcode

import android.graphics.Bitmap
import android.graphics.Point
import android.graphics.Rect
import androidx.fragment.app.FragmentActivity
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.barcode.common.internal.BarcodeSource
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer

class MLKit(activity: FragmentActivity, preview: CameraSourcePreview, private val overlay: GraphicOverlay) {
    interface OnScanListener {
        fun onSuccess(barcodes: List<Barcode>?, graphicOverlay: GraphicOverlay?)
        fun onFail()
    }

    /** The device's beep and vibration on a find, which the stand-in does not make. */
    var playBeep = false
    var vibrate = false
    var options: BarcodeScannerOptions? = null
    var onScanListener: OnScanListener? = null
    val barcodeScannerProcessor: BarcodeScannerProcessor? = BarcodeScannerProcessor()

    init {
        preview.onFrame = { frame ->
            barcodeScannerProcessor?.takeIf { it.running }?.let { processor ->
                val barcodes = processor.detect(frame)
                if (barcodes.isEmpty()) onScanListener?.onFail() else onScanListener?.onSuccess(barcodes, overlay)
            }
        }
    }
}

/** Finds the codes in a frame until stopped. */
class BarcodeScannerProcessor {
    var running = true
        private set

    fun stop() {
        running = false
    }

    fun detect(frame: Bitmap): List<Barcode> {
        val pixels = IntArray(frame.width * frame.height)
        frame.getPixels(pixels, 0, frame.width, 0, 0, frame.width, frame.height)
        val image = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(frame.width, frame.height, pixels)))
        // A frame that is just the code, as from a screen grab, can escape the finder: read it whole.
        val result = listOf(emptyMap(), mapOf(DecodeHintType.PURE_BARCODE to true)).firstNotNullOfOrNull { hints ->
            try { MultiFormatReader().decode(image, hints) } catch (e: ReaderException) { null }
        } ?: return emptyList()
        val format = when (result.barcodeFormat) {
            BarcodeFormat.QR_CODE -> Barcode.FORMAT_QR_CODE
            BarcodeFormat.AZTEC -> Barcode.FORMAT_AZTEC
            else -> Barcode.FORMAT_UNKNOWN
        }
        return listOf(Barcode(object : BarcodeSource {
            override fun getFormat() = format
            override fun getValueType() = Barcode.TYPE_TEXT
            override fun getBoundingBox(): Rect? = null
            override fun getCalendarEvent(): Barcode.CalendarEvent? = null
            override fun getContactInfo(): Barcode.ContactInfo? = null
            override fun getDriverLicense(): Barcode.DriverLicense? = null
            override fun getEmail(): Barcode.Email? = null
            override fun getGeoPoint(): Barcode.GeoPoint? = null
            override fun getPhone(): Barcode.Phone? = null
            override fun getSms(): Barcode.Sms? = null
            override fun getUrl(): Barcode.UrlBookmark? = null
            override fun getWifi(): Barcode.WiFi? = null
            override fun getDisplayValue(): String = result.text
            override fun getRawValue(): String = result.text
            override fun getRawBytes(): ByteArray? = result.rawBytes
            override fun getCornerPoints(): Array<Point>? = null
        }))
    }
}
