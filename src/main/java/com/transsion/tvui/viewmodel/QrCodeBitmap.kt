/*
 * Encodes content with ZXing's QRCodeWriter and copies the bit matrix into an ARGB bitmap, one
 * pixel per matrix cell. encode throws when it cannot encode the content; VipPayViewModel calls
 * this inside runCatching.
 */
package com.transsion.tvui.viewmodel

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter

/** A black-on-white QR code of [content], [sizePx] square, with a one-module quiet zone. */
fun qrCodeBitmap(content: String, sizePx: Int): Bitmap {
    val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, sizePx, sizePx, mapOf(EncodeHintType.MARGIN to 1))
    // The pixel array is row-major: index i is x = i % sizePx, y = i / sizePx, e.g. with sizePx
    // 360, i = 361 is (1, 1).
    val pixels = IntArray(sizePx * sizePx) { i -> if (matrix.get(i % sizePx, i / sizePx)) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, sizePx, sizePx, Bitmap.Config.ARGB_8888)
}
