/*
 * Installs a focus-change listener that scales a view up while focused and back to 1.0 when focus
 * leaves. It can optionally mirror focus into isSelected and then forwards the event to an extra
 * callback. The listener replaces any focus listener already set on the view. Each event builds
 * and starts a fresh AnimatorSet that animates scaleX, scaleY and translationZ together from their
 * current values.
 */
package focus

import android.view.View

/**
 * 焦点缩放辅助工具，提供焦点监听统一绑定、缩放动画与 selected 状态同步。
 */
object FocusScaleHelper {

    /**
     * 绑定焦点监听，默认启用缩放并更新 selected 状态，可追加透传回调。
     */
    fun bindFocusListener(
        view: View,
        scaleFactor: Float = 1.05f,
        duration: Long = 150L,
        useSelected: Boolean = true,
        extraListener: ((View, Boolean) -> Unit)? = null,
    ) {
        // The listener hands on focusedView, the view whose focus changed, to the shared handler.
        view.setOnFocusChangeListener { focusedView, hasFocus ->
            notifyFocusChanged(
                scale = scaleFactor,
                duration = duration,
                syncSelected = useSelected,
                listener = extraListener,
                view = focusedView,
                hasFocus = hasFocus,
            )
        }
    }

    /**
     * 统一处理焦点变化，确保缩放与外部回调逻辑一致连锁。
     */
    private fun notifyFocusChanged(
        scale: Float,
        duration: Long,
        syncSelected: Boolean,
        listener: ((View, Boolean) -> Unit)?,
        view: View,
        hasFocus: Boolean,
    ) {
        animateScale(view, hasFocus, scale, duration)
        if (syncSelected) {
            view.isSelected = hasFocus
        }
        // The callback runs after the animation starts and isSelected is updated, so it sees the
        // new selected state.
        listener?.invoke(view, hasFocus)
    }

    /**
     * 对目标执行焦点缩放动画，同时调整 translationZ。
     */
    private fun animateScale(target: View, hasFocus: Boolean, scale: Float, duration: Long) {
        val targetScale = if (hasFocus) scale else 1.0f
        // With the defaults, focus gives scale 1.05 and translationZ 4 over 150 ms; losing focus
        // returns to 1.0 and 0.
        val targetTranslationZ = if (hasFocus) 4.0f else 0f

        // Each animator is given only an end value, so it starts from the property's current value
        // and a reversal mid-animation continues from where the view is.
        val scaleX = android.animation.ObjectAnimator.ofFloat(target, View.SCALE_X, targetScale)
        val scaleY = android.animation.ObjectAnimator.ofFloat(target, View.SCALE_Y, targetScale)
        val translationZ = android.animation.ObjectAnimator.ofFloat(target, View.TRANSLATION_Z, targetTranslationZ)

        val animatorSet = android.animation.AnimatorSet().apply {
            playTogether(scaleX, scaleY, translationZ)
            this.duration = duration
            interpolator = android.view.animation.DecelerateInterpolator()
        }
        animatorSet.start()
    }
}
