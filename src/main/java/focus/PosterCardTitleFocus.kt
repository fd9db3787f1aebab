/*
 * Switches a card's title between an endlessly scrolling marquee while focused and an ellipsis at
 * the end otherwise; nothing happens if the card has no title view.
 */
package focus

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.transsion.tvui.R

object PosterCardTitleFocus {
    /**
     * 聚焦时标题以跑马灯滚动，失焦时末尾省略。
     */
    fun updateTitleFocus(cardRoot: View, hasFocus: Boolean) {
        val titleView = cardRoot.findViewById<TextView>(R.id.posterCardTitle) ?: return
        // The marquee scrolls only while the TextView is selected, so selection is set together
        // with ellipsize; a repeat limit of -1 scrolls forever.
        titleView.isSelected = hasFocus
        titleView.ellipsize = if (hasFocus) TextUtils.TruncateAt.MARQUEE else TextUtils.TruncateAt.END
        titleView.marqueeRepeatLimit = if (hasFocus) -1 else 0
    }
}
