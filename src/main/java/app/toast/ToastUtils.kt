package app.toast

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import logging.AppLogger
import com.blankj.utilcode.util.Utils
import com.transsion.baselib.report.ActivityTracker

object ToastUtils {

    /**
     * Bound to the main looper, so toasts are shown and hidden on the UI thread whichever thread
     * calls in.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Only read or written on the main thread; holds the single toast currently on screen.
     */
    private var toast: Toast? = null
    private val hideRunnable = Runnable { cancelToast() }

    /**
     * Initialization hook; does nothing.
     */
    fun init(app: Application) {
    }

    /**
     * Show a toast message using a string resource id.
     */
    fun showToastResource(id: Int) {
        val text = Utils.getApp().getString(id)
        showToast(text)
    }

    /**
     * Show a generic toast using default settings.
     */
    fun showToast(text: CharSequence?) {
        postShowToast(text ?: "", null, 0, 0, 2000L, null)
    }

    /** Show a toast of a string resource. */
    fun show(id: Int) = showToastResource(id)

    /** Show a toast of a text. */
    fun show(text: CharSequence?) = showToast(text)

    /** Show a toast of a string resource; the context is not needed (the app's is used). */
    fun show(context: android.content.Context?, id: Int) = showToastResource(id)

    // The styled variants look the same here: a plain toast of the resource text.
    fun showSuccess(id: Int) = showToastResource(id)
    fun showInfo(id: Int) = showToastResource(id)
    fun showWarning(id: Int) = showToastResource(id)
    fun showError(id: Int) = showToastResource(id)

    /**
     * Show a custom toast with optional gravity and offsets.
     */
    fun showCustomToast(layoutId: Int, text: CharSequence, gravity: Int = 0, xOffset: Int = 0, yOffset: Int = 0) {
        showCustomToastDuration(layoutId, text, gravity, xOffset, yOffset, 2000L)
    }

    /**
     * Show a custom toast with explicit duration.
     */
    fun showCustomToastDuration(
        layoutId: Int,
        text: CharSequence,
        gravity: Int,
        xOffset: Int,
        yOffset: Int,
        durationMs: Long
    ) {
        // A gravity of 0 means keep the toast's default placement.
        postShowToast(text, if (gravity != 0) gravity else null, xOffset, yOffset, durationMs, layoutId)
    }

    /**
     * Cancel the current toast on the main thread.
     */
    fun cancelOnMainThread() {
        runOnMainThread { cancelToast() }
    }

    /**
     * Run an action on the main thread. If already on main thread, executes immediately.
     */
    fun runOnMainThread(action: () -> Unit) {
        // On the main thread the action runs at once, before this call returns; from any other
        // thread it is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action()
        } else {
            mainHandler.post {
                action()
            }
        }
    }

    /**
     * Post showing a toast to the main thread with the given configuration.
     */
    fun postShowToast(
        text: CharSequence,
        gravity: Int?,
        xOffset: Int,
        yOffset: Int,
        durationMs: Long,
        layoutId: Int?
    ) {
        runOnMainThread {
            showToastNow(layoutId = layoutId, text = text, durationMs = durationMs, gravity = gravity, xOffset = xOffset, yOffset = yOffset)
        }
    }

    /**
     * Actually show toast on the UI thread.
     */
    private fun showToastNow(
        layoutId: Int?,
        text: CharSequence,
        durationMs: Long,
        gravity: Int?,
        xOffset: Int,
        yOffset: Int
    ) {
        // With no live top activity, any toast still showing is also dropped rather than left on
        // screen.
        if (!isActivityValid()) {
            cancelToast()
            AppLogger.verbose(TAG, "Skip toast because top activity is invalid.")
            return
        }

        // Cancel any previous toast
        cancelToast()

        val currentToast: Toast
        if (layoutId == null) {
            // Toast offers only two lengths: up to 2000 ms gives short, anything longer gives
            // long, e.g. 3500 ms gives long.
            currentToast = Toast.makeText(Utils.getApp(), text, if (durationMs <= 2000L) Toast.LENGTH_SHORT else Toast.LENGTH_LONG)
            if (gravity != null) {
                currentToast.setGravity(gravity, xOffset, yOffset)
            }
        } else {
            val inflater = LayoutInflater.from(Utils.getApp())
            val view = inflater.inflate(layoutId, null, false)
            // The text goes into the view with id android.R.id.message; if the layout has no such
            // view, the text is not shown.
            val tv: TextView? = view.findViewById(android.R.id.message)
            tv?.text = text
            currentToast = Toast(Utils.getApp())
            currentToast.duration = if (durationMs <= 2000L) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
            currentToast.view = view
            if (gravity != null) {
                currentToast.setGravity(gravity, xOffset, yOffset)
            }
        }

        toast = currentToast
        try {
            currentToast.show()
        } catch (e: Exception) {
            // Showing failed; drop the reference
            toast = null
            return
        }

        // Schedule hiding after the duration
        val delay = durationMs.coerceAtLeast(0L)
        // Clears any pending hide, so an earlier toast's timer cannot cancel this one early.
        mainHandler.removeCallbacks(hideRunnable)
        mainHandler.postDelayed(hideRunnable, delay)
    }

    fun isActivityValid(): Boolean {
        val activity: Activity? = ActivityTracker.getTopActivity()
        if (activity == null) return false
        return !(activity.isFinishing || activity.isDestroyed)
    }

    fun cancelToast() {
        mainHandler.removeCallbacks(hideRunnable)
        toast?.cancel()
        toast = null
    }

    private const val TAG = "TRToast"
}
