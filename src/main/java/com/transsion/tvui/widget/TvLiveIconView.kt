package com.transsion.tvui.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.transsion.baseui.R

/**
 * The "live" mark of a Home sport card: a brand-coloured dot that pulses while the match is live.
 */
class TvLiveIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.brand_new_gradient_start) }

    private var pulse: ObjectAnimator? = null

    /** Starts the pulse; a running pulse keeps going. */
    fun startLiveAnimation() {
        if (pulse?.isRunning == true) return
        pulse = ObjectAnimator.ofFloat(this, ALPHA, 1f, 0.3f).apply {
            duration = 600L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
            start()
        }
    }

    /** Stops the pulse; [reset] also brings the dot back to full opacity, else it stays as it was. */
    fun stopLiveAnimation(reset: Boolean = true) {
        pulse?.cancel()
        pulse = null
        if (reset) alpha = 1f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(width / 2f, height / 2f, minOf(width, height) / 2f, dotPaint)
    }
}
