package com.transsion.tvui.widget

import android.content.Context
import android.graphics.LinearGradient
import android.graphics.Shader
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * A text whose glyphs are painted with a left-to-right colour gradient (the Home sport card's status and score
 * lines). Equal start and end colours paint it flat.
 */
class TvGradientTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    private var colors: IntArray? = null

    /** [centerColor] 0 means no middle stop: the gradient runs from [startColor] straight to [endColor]. */
    fun setGradientColors(startColor: Int, centerColor: Int, endColor: Int) {
        colors = if (centerColor == 0) intArrayOf(startColor, endColor) else intArrayOf(startColor, centerColor, endColor)
        setTextColor(startColor)
        invalidate()
    }

    override fun onDraw(canvas: android.graphics.Canvas) {
        val stops = colors
        paint.shader = if (stops == null || width == 0) null else
            LinearGradient(0f, 0f, width.toFloat(), 0f, stops, null, Shader.TileMode.CLAMP)
        super.onDraw(canvas)
    }
}
