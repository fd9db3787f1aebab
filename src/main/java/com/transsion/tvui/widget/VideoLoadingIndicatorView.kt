package com.transsion.tvui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * 视频加载指示：一个转圈的进度条，showLoading / hideLoading 切换显示。
 */
class VideoLoadingIndicatorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : ProgressBar(context, attrs) {

    init {
        isIndeterminate = true
        visibility = GONE
    }

    fun showLoading() {
        visibility = VISIBLE
    }

    fun hideLoading() {
        visibility = GONE
    }
}
