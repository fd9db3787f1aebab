package com.transsion.tvui.widget

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.core.widget.NestedScrollView

/**
 * A NestedScrollView that does not scroll by itself when a child takes the focus: the page
 * scrolls it (focus.ScrollFocusHelper centres the focused row), so D-pad moves don't make it jump
 * twice.
 */
class TvFocusStableNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    override fun computeScrollDeltaToGetChildRectOnScreen(rect: Rect?): Int = 0
}
