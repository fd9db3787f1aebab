package com.transsion.tvui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/** The corner badge of a poster: "Premium" on a gold tag for member titles, else the corner text, else hidden. */
class TvPosterMemberTextBadge @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        textSize = 10f
        val pad = (4 * resources.displayMetrics.density).toInt()
        setPadding(pad * 2, pad / 2, pad * 2, pad / 2)
        visibility = View.GONE
    }

    fun bindBadge(isVip: Boolean, corner: String) {
        val label = if (isVip) "Premium" else corner
        visibility = if (label.isBlank()) View.GONE else View.VISIBLE
        text = label
        setTextColor(if (isVip) Color.rgb(0x3A, 0x28, 0x00) else Color.WHITE)
        background = GradientDrawable().apply {
            cornerRadius = 4 * resources.displayMetrics.density
            setColor(if (isVip) Color.rgb(0xF5, 0xC4, 0x51) else Color.rgb(0x2F, 0x80, 0xED))
        }
    }
}
