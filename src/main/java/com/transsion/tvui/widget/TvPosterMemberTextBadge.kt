package com.transsion.tvui.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.transsion.baseui.R

/**
 * The corner badge of a poster: "VIP" on a gold tag for a member title, else the corner text
 * (e.g. "New") on a brand tag, hidden when there is neither.
 */
class TvPosterMemberTextBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AppCompatTextView(context, attrs) {

    init {
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10f)
        val pad = (4 * resources.displayMetrics.density).toInt()
        setPadding(pad, 0, pad, 0)
        visibility = GONE
    }

    fun bindBadge(isVip: Boolean, corner: String) {
        val text = if (isVip) "VIP" else corner.trim()
        visibility = if (text.isEmpty()) GONE else VISIBLE
        this.text = text
        setTextColor(context.getColor(if (isVip) R.color.tv_vip_pay_dark_text else R.color.white))
        background = GradientDrawable().apply {
            cornerRadius = 4 * resources.displayMetrics.density
            setColor(context.getColor(if (isVip) R.color.tv_vip_pay_gold_text else R.color.brand_new_gradient_end))
        }
    }
}
