/*
 * Draws a vertical letter index straight onto the canvas, one equal-height row per letter. D-pad
 * keys and touches both go through select, which highlights the row, redraws and tells the
 * listener. setIndexs replaces the letters and clears the selection without telling the listener.
 */
package com.galviza.login.country.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

/**
 * 国家列表右侧的首字母索引条：竖排显示各字母，遥控器上下键或触摸选中一个字母并通知监听者。
 */
class SideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    interface OnIndexSelectedListener {
        fun onIndexSelected(index: String?)
    }

    private var indexes: List<String> = emptyList()
    /**
     * -1 means nothing is chosen, so the first DPAD_DOWN selects row 0.
     */
    private var selected = -1
    private var listener: OnIndexSelectedListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        textSize = 12f * resources.displayMetrics.scaledDensity
    }

    init {
        isFocusable = true
    }

    fun setScrollerListener(listener: OnIndexSelectedListener) {
        this.listener = listener
    }

    fun setIndexs(indexes: List<String>) {
        this.indexes = indexes
        selected = -1
        invalidate()
    }

    private fun select(position: Int) {
        // Ignores rows out of range and the row already chosen, so the listener hears each change
        // once.
        if (position !in indexes.indices || position == selected) return
        selected = position
        invalidate()
        listener?.onIndexSelected(indexes[position])
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean = when {
        keyCode == KeyEvent.KEYCODE_DPAD_UP && selected > 0 -> { select(selected - 1); true }
        // At the first or last row, the key falls through to the default handling, so focus can
        // leave the bar.
        keyCode == KeyEvent.KEYCODE_DPAD_DOWN && selected < indexes.size - 1 -> { select(selected + 1); true }
        else -> super.onKeyDown(keyCode, event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (indexes.isEmpty()) return false
        // Maps y to a row. With height 260 and 26 letters, y 55 gives 5.5, which is row 5.
        // coerceIn keeps drags above or below the view on the end rows.
        select((event.y / height * indexes.size).toInt().coerceIn(0, indexes.size - 1))
        return true
    }

    override fun onDraw(canvas: Canvas) {
        if (indexes.isEmpty()) return
        val rowHeight = height.toFloat() / indexes.size
        indexes.forEachIndexed { i, index ->
            paint.color = if (i == selected) Color.WHITE else Color.GRAY
            paint.isFakeBoldText = i == selected && isFocused
            // The baseline sits three quarters of the way down each row. The chosen letter is
            // white, and bold only while the bar has focus.
            canvas.drawText(index, width / 2f, rowHeight * i + rowHeight * 0.75f, paint)
        }
    }
}
