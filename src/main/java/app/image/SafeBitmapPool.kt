/*
 * Wraps Glide's LruBitmapPool so that get and getDirty never return a recycled bitmap and put
 * never stores a null or recycled one.
 */
package app.image

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool

class SafeBitmapPool(maxSize: Long) : LruBitmapPool(maxSize) {
  override fun get(width: Int, height: Int, config: Bitmap.Config): Bitmap {
    val now = super.get(width, height, config)
    return if (now.isRecycled) Bitmap.createBitmap(width, height, config) else now
  }

  override fun getDirty(width: Int, height: Int, config: Bitmap.Config): Bitmap {
    val now = super.getDirty(width, height, config)
    return if (now.isRecycled) Bitmap.createBitmap(width, height, config) else now
  }

  override fun put(bitmap: Bitmap?) {
    if (bitmap != null && !bitmap.isRecycled) {
      // Any exception from the pool while storing is swallowed, so put never throws to its caller.
      runCatching { super.put(bitmap) }
    }
  }
}
