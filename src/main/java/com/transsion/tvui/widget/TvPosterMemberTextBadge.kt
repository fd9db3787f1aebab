package com.transsion.tvui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView

/**
 * The corner badge of a poster card: hidden unless [bindBadge] is told to show it, then a small
 * label with the given text (e.g. the title's corner mark for member-only titles).
 */
class TvPosterMemberTextBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        visibility = GONE
        gravity = Gravity.CENTER
        textSize = 10f
        setTextColor(Color.BLACK)
        setBackgroundColor(0xFFF2C46D.toInt())
        val pad = (4 * resources.displayMetrics.density).toInt()
        setPadding(pad, 0, pad, 0)
    }

    fun bindBadge(show: Boolean, text: String) {
        this.text = text
        visibility = if (show) VISIBLE else GONE
    }
}
