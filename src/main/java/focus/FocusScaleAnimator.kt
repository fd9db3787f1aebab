/*
 * Animates a view's focus state and, when it gains focus, asks ScrollFocusHelper to center it in
 * its NestedScrollView or RecyclerView host. Both public entry points run the same private
 * animation first and only then request the scroll. Scale, elevation and selected state therefore
 * change even when no host is given. The animation centers the pivot, then cancels any running
 * property animation before starting a new 180 ms decelerating one.
 */
package focus

import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

/**
 * 统一焦点动效入口，保证焦点动画与滚动对齐策略一致。
 */
object FocusScaleAnimator {

    /**
     * 为 [NestedScrollView] 场景执行焦点动画与居中对齐。
     */
    fun animateFocusInScroll(
        view: View,
        hasFocus: Boolean,
        nestedScrollHost: NestedScrollView?,
        scaleWhenFocused: Float = 1.15f
    ) {
        animateFocus(view, hasFocus, scaleWhenFocused)
        // Scrolling is requested only when focus is gained; losing focus only animates the view
        // back.
        if (hasFocus && nestedScrollHost != null) {
            ScrollFocusHelper.scrollToDescendant(nestedScrollHost, view)
        }
    }

    /**
     * 为 [RecyclerView] 场景执行焦点动画与居中对齐。
     */
    fun animateFocusInRecycler(
        view: View,
        hasFocus: Boolean,
        recyclerHost: RecyclerView?,
        scaleWhenFocused: Float
    ) {
        animateFocus(view, hasFocus, scaleWhenFocused)
        if (hasFocus && recyclerHost != null) {
            ScrollFocusHelper.scrollToChild(recyclerHost, view)
        }
    }

    /**
     * 执行焦点动画，统一管理 selected、视觉与动画时长。
     */
    private fun animateFocus(target: View, hasFocus: Boolean, scale: Float) {
        updatePivot(target)
        target.isSelected = hasFocus

        // With the default 1.15f, a focused view goes to scale 1.15 and translationZ 16; an
        // unfocused one returns to 1.0 and 0.
        val targetScale = if (hasFocus) scale else 1.0f
        val targetElevation = if (hasFocus) 16.0f else 0f

        // Cancelling first stops a quick focus in and out from leaving the earlier animation
        // running toward the old target.
        target.animate().cancel()
        target.animate()
            .scaleX(targetScale)
            .scaleY(targetScale)
            .translationZ(targetElevation)
            .alpha(1.0f)
            .setDuration(180L)
            .setInterpolator(DecelerateInterpolator())
            .start()
    }

    /**
     * 动画开始前确保 pivot 为中心；尺寸未知时延后到下一帧设置。
     */
    private fun updatePivot(target: View) {
        // A view that is not yet laid out reports zero size, so a pivot computed now would sit at
        // the corner; posting defers it until after layout.
        if (target.width <= 0 || target.height <= 0) {
            target.post { centerPivot(target) }
        } else {
            centerPivot(target)
        }
    }

    private fun centerPivot(target: View) {
        target.pivotX = target.width / 2f
        target.pivotY = target.height / 2f
    }
}
