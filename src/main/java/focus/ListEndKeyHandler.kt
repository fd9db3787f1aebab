/*
 * Decides whether a D-pad press on the last item of a RecyclerView counts as hitting the list end;
 * if so, it shakes a view horizontally and shows a toast. Both handlers ignore non-down events,
 * empty lists and any position other than the last. Both also map the forward horizontal key by
 * layout direction. The full handler additionally treats DPAD_DOWN as forward unless the item
 * declares nextFocusDown, while the simple one reacts only to the forward horizontal key. A true
 * result means feedback was given and the key counts as handled.
 */
package focus

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.KeyEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.toast.ToastUtils
import com.transsion.tvui.R

object ListEndKeyHandler {

    /**
     * 检查方向键是否会在列表末尾按下，如果是且没有下一个可获得焦点的视图，则触发震动动画和 Toast 提示。
     *
     * @return true 如果触发了震动动画和 Toast 提示，false otherwise
     */
    @JvmStatic
    fun handleKeyAtListEnd(
        keyCode: Int,
        event: KeyEvent,
        position: Int,
        itemCount: Int,
        hostList: RecyclerView,
        shakeTarget: View?,
        itemView: View?,
    ): Boolean {

        // 只处理按下事件
        if (event.action != KeyEvent.ACTION_DOWN) return false

        // 列表为空
        if (itemCount <= 0) return false

        //只处理最后一个Item
        if (position != itemCount - 1) return false

        val direction: Int = hostList.layoutDirection
        // In an RTL list, forward is DPAD_LEFT; pressing LEFT on the last item there counts as
        // moving past the end.
        val isMovingRight = if (direction == View.LAYOUT_DIRECTION_LTR) {
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        } else {
            keyCode == KeyEvent.KEYCODE_DPAD_LEFT
        }

        val isMovingDown = keyCode == KeyEvent.KEYCODE_DPAD_DOWN

        if (!isMovingRight && !isMovingDown) {
            return false
        }

        if (isMovingDown && itemView != null) {
            // -1 is View.NO_ID, so DOWN passes through only when an explicit nextFocusDown id is
            // set; with a null itemView, DOWN always triggers the shake.
            if (itemView.nextFocusDownId != -1) {
                // 只有下和XML中定义了nextFocusDown才会移动焦点，其他方向都动画
                return false
            }
        }

        // Without an explicit target, the whole list shakes.
        val target = shakeTarget ?: hostList

        shakeView(target)

        ToastUtils.show(R.string.tv_dpad_list_end_reached)
        return true
    }

    // 简化版方法
    @JvmStatic
    fun handleKeyAtListEndSimple(
        keyCode: Int,
        event: KeyEvent,
        position: Int,
        itemCount: Int,
        hostList: RecyclerView,
        shakeTarget: View? = null,
    ): Boolean {
        // Same guards as handleKeyAtListEnd, without the DOWN branch.
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (itemCount <= 0) return false
        if (position != itemCount - 1) return false

        val direction: Int = hostList.layoutDirection
        val isMovingRight = if (direction == View.LAYOUT_DIRECTION_LTR) {
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        } else {
            keyCode == KeyEvent.KEYCODE_DPAD_LEFT
        }

        if (!isMovingRight) {
            return false
        }

        val target = shakeTarget ?: hostList
        shakeView(target)

        ToastUtils.show(R.string.tv_dpad_list_end_reached)
        return true
    }

    /**
     * 水平左右摇摆
     *
     * @param target 移动的View
     */
    @JvmStatic
    fun shakeView(target: View) {
        // A view that is not attached to a window gets no shake.
        if (!target.isAttachedToWindow) return

        // 10 dp converted to pixels; at density 2 this is 20 px.
        val distance = 10f * target.resources.displayMetrics.density

        // Cancel only stops ViewPropertyAnimator work; translationX is then reset so the sequence
        // starts from rest.
        target.animate().cancel()
        target.translationX = 0f

        val toRight =
            ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 0f, distance).apply { duration = 40 }
        val toLeft = ObjectAnimator.ofFloat(
            target, View.TRANSLATION_X, distance, -distance
        ).apply { duration = 50 }
        val back = ObjectAnimator.ofFloat(
            target, View.TRANSLATION_X, -distance, distance * 0.5f
        ).apply { duration = 40 }
        val center =
            ObjectAnimator.ofFloat(target, View.TRANSLATION_X, distance * 0.5f, 0f).apply {
                duration = 40
            }

        AnimatorSet().apply {
            // The offset runs 0 → +d → −d → +d/2 → 0 over 40 + 50 + 40 + 40 = 170 ms.
            playSequentially(toRight, toLeft, back, center)
        }.start()
    }
}
