package span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan

/**
 * An image drawn in the middle of the text line, whatever [verticalAlignment] says (the same
 * drawing as HomeShelfAdPopupDialogFragment.CenteredImageSpan).
 */
class CenteredImageSpan(drawable: Drawable, verticalAlignment: Int = ALIGN_BOTTOM) : ImageSpan(drawable, verticalAlignment) {
    override fun draw(
        canvas: Canvas, text: CharSequence?, start: Int, end: Int,
        x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
    ) {
        val fm = paint.fontMetricsInt
        // The middle of baseline+ascent and baseline+descent, less half the icon height.
        val transY = (y + fm.descent + y + fm.ascent) / 2 - drawable.bounds.bottom / 2
        canvas.save()
        canvas.translate(x, transY.toFloat())
        drawable.draw(canvas)
        canvas.restore()
    }
}
