/*
 * Converts bitmaps to PNG bytes and dp values to pixels.
 */
package com.belverio.downloader.helpers

import android.content.res.Resources
import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

fun Bitmap.toByteArray(): ByteArray {
    val stream = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.PNG, 100, stream)
    val byteArray = stream.toByteArray()
    // The bitmap is recycled after encoding, so the caller must not draw or reuse it.
    recycle()
    return byteArray
}

/**
 * The result is truncated, so 10 at density 2.75 gives 27.
 */
fun Int.toPx(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
