package com.nortazo.booster.home.barcode

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/** The QR code of a sign-in session: the URL that BarcodeSignInScannerActivity reads. */
object BarcodeSignInCode {
    fun url(uuid: String) = "https://app.example/login?type=qrcode&token=$uuid"

    fun draw(uuid: String, size: Int = 512): Bitmap = encode(url(uuid), size)

    /** The QR code of any text, [size] pixels square. */
    fun encode(content: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size) { if (matrix[it % size, it / size]) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }
}
