/*
 * Drives the full-screen live page. setupViews binds the title and the line grid, registers a
 * player callback and, while the view is at least STARTED, starts the observers that react to
 * match detail, live status, finish, play source, preview and VIP state. Those observers call back
 * into playCurrentLine, resumePlayback, setupPreviewOverlay and the PlayerOverlayController, which
 * keeps at most one of the preview-expired, finished and error overlays visible. The flags
 * isRetryPending and playerError decide whether the next playCurrentLine replays the stream or
 * keeps it. The controls panel hides itself through one Runnable posted on the main handler, and
 * onDestroyView removes that Runnable and the player callback.
 */
package com.transsion.tvui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import app.binding.LiveFullScreenBinding
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvplayer.PlayerCallback
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvplayer.StreamFormat
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvui.activity.LiveDetailActivity
import com.transsion.tvui.adapter.LiveLineAdapter
import com.transsion.tvui.constants.VipPayPageFrom
import com.transsion.tvui.viewmodel.LiveDetailViewModel
import com.transsion.tvui.viewmodel.LiveStatus
import kotlinx.coroutines.launch
import logging.AppLogger
import vip.VipTracker

/**
 * A live match in full screen (LiveDetailActivity.switchToFullScreen): the shared player fills the
 * activity's player container under this page, which draws over it the controls (title, lines; shown
 * for a while on a key), the non-VIP preview hint and the preview-ended, finished and error
 * overlays, and takes every key first (Back returns to the match page). It shares the activity's
 * [LiveDetailViewModel] with the match page; its observers are the Live* / Match* / Playback* /
 * Preview* / VipState* pieces beside it.
 */
class LiveFullScreenFragment : BaseFragment<LiveFullScreenBinding>() {

    /**
     * Scoped to the activity, so this page and the match page read the same status, line list and
     * selection; the companion helpers and LiveFullScreenStatusCollector reach it through this
     * field.
     */
    internal val vm: LiveDetailViewModel by activityViewModels()
    /**
     * As an inner class it reads the current binding on every call, so each of its methods does
     * nothing once the view is gone.
     */
    internal val playerOverlayController = PlayerOverlayController()
    /**
     * Posts hideControlsTask; removing that Runnable cancels a pending auto-hide.
     */
    internal val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Reads binding when it runs, so a run after the view is destroyed does nothing; hideControls
     * runs it at once and scheduleHideControls runs it after a delay.
     */
    internal val hideControlsTask = Runnable { binding?.controlsPanel?.visibility = View.GONE }

    /** A retry waits for its first frame (or a fresh detail load) before the overlays change. */
    internal var isRetryPending = false

    /** The shared player while this page's view lives; null once it is gone. */
    internal var player: PlayerHolder? = null

    /**
     * Read by handleKeyEvent and LiveFullScreenStatusCollector; false when there is no view.
     */
    internal val isPreviewExpiredOverlayVisible: Boolean
        get() = binding?.layoutPreviewExpired?.isVisible == true

    /**
     * Set by a player error or a retry; while it is true, playCurrentLine plays the line again
     * even when that URL is already loaded, and it is cleared at the start of each such replay.
     */
    private var playerError = false
    /**
     * The adapter is filled from vm.playSource() in showControls, so the index it reports selects
     * that same line in the view model.
     */
    private val lineAdapter: LiveLineAdapter = LiveLineAdapter { onLineClick(it) }

    /**
     * Registered with PlayerHolder in setupViews and removed in onDestroyView, so player events
     * reach the overlays only while the view lives.
     */
    private val playerCallback = object : PlayerCallback {
        // The first frame ends a pending retry; the overlay then follows the match state
        // (finished, preview expired, or none).
        override fun onFirstFrameRendered() {
            isRetryPending = false
            playerOverlayController.showPlaybackOverlay()
        }

        // Any error marks the stream as failed so the next playCurrentLine replays it, ends the
        // retry wait, and shows the error overlay with the focus on Retry.
        override fun onError(errorCode: Int, errorMessage: String) {
            AppLogger.error(TAG, "[TV_LIVE] player error code=$errorCode msg=$errorMessage", false)
            playerError = true
            isRetryPending = false
            playerOverlayController.showErrorOverlay()
        }
    }

    override fun createBinding(inflater: LayoutInflater): LiveFullScreenBinding =
        LiveFullScreenBinding.inflate(inflater)

    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        val ui = binding ?: return
        ui.tvMatchTitle.text = arguments?.getString(ARG_MATCH_TITLE).orEmpty()
        // Four lines per row.
        ui.lineList.layoutManager = GridLayoutManager(ui.lineList.context, 4)
        ui.lineList.adapter = lineAdapter
        ui.btnRetry.setOnClickListener { retry() }
        player = PlayerHolder
        PlayerHolder.addCallback(playerCallback)
        // All observers run in one coroutine tied to STARTED: they are cancelled on stop and
        // started again on the next start.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { observeMatchDetailState() }
                launch { observeLiveStatus() }
                launch { observeLiveFinished() }
                // Called in place rather than in launch, so the lines after these two run only
                // once each has returned.
                observePlaybackSource(this@LiveFullScreenFragment)
                with(PreviewStateObserver(this@LiveFullScreenFragment)) { observe() }
                launch { with(VipStateObserver(this@LiveFullScreenFragment)) { observe() } }
            }
        }
    }

    /**
     * Cancels a pending auto-hide and unhooks the callback before the binding goes, so neither
     * touches a dead view; the stream itself is not stopped here.
     */
    override fun onDestroyView() {
        mainHandler.removeCallbacks(hideControlsTask)
        PlayerHolder.removeCallback(playerCallback)
        player = null
        super.onDestroyView()
    }

    /** Keys come here first (LiveDetailActivity.dispatchKeyEvent); true when taken. */
    fun handleKeyEvent(event: KeyEvent): Boolean {
        // Without a view no key is taken.
        val ui = binding ?: return false
        // Actions run on ACTION_DOWN only, but the return value is decided for both down and up,
        // so a key is taken or passed as a whole.
        val down = event.action == KeyEvent.ACTION_DOWN
        when (event.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (down) {
                    // Back first closes the controls; with none shown it switches the activity to
                    // the match page. Either way the key is taken.
                    if (ui.controlsPanel.isVisible) hideControls() else (activity as? LiveDetailActivity)?.switchToDetail()
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                // OK on a shown line or the retry button is theirs.
                if (ui.controlsPanel.isVisible || ui.layoutErrorOverlay.isVisible) {
                    // Restarts the auto-hide countdown.
                    scheduleHideControls()
                    return false
                }
                if (down) {
                    when {
                        // With the preview ended, or its hint shown, OK opens the VIP pay page
                        // instead of the controls; when the match cannot play, OK does nothing but
                        // is still taken.
                        isPreviewExpiredOverlayVisible || ui.layoutPressOkHint.isVisible -> openVipPay()
                        canPlay() -> showControls()
                    }
                }
                return true
            }

            KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN,
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Arrows inside a shown panel move the focus as usual and keep the panel open for
                // another 5 s.
                if (ui.controlsPanel.isVisible) {
                    scheduleHideControls()
                    return false
                }
                // Otherwise the first arrow only brings up the panel. Arrows are taken unless the
                // error overlay is up, so the focus can still move around its Retry button.
                if (down && canPlay()) showControls()
                return !ui.layoutErrorOverlay.isVisible
            }
        }
        // Any other key is left to the activity.
        return false
    }

    /**
     * Plays the chosen line while the match is live and open to the user (VIP, or preview time
     * left); keeps it when it is already loaded and healthy. @return false when there is nothing to play
     */
    internal fun playCurrentLine(): Boolean {
        if (!canPlay()) return false
        // An index outside the current list counts as no source.
        val line = vm.playSource().value.getOrNull(vm.selectedIndex().value) ?: return false
        val path = line.path
        if (path.isNullOrBlank()) return false
        // Same URL already loaded with no error or retry outstanding: the stream is kept, so
        // repeated observer calls do not restart it. After onError, playerError is true, so the
        // same URL is played again.
        if (path == PlayerHolder.currentStream()?.url && !playerError && !isRetryPending) return true
        playerError = false
        AppLogger.info(TAG, "[TV_LIVE] fullscreen play line ${line.id}", false)
        // The stream id is the line's id, or the path's hashCode as a string when the line has
        // none; every line is played as HLS.
        PlayerHolder.play(StreamInfo(line.id ?: path.hashCode().toString(), path, StreamFormat.HLS))
        return true
    }

    /** Resumes the paused stream when the match can play for the user. */
    internal fun resumePlayback() {
        // Only continues a stream that is already loaded and paused; it never loads a line.
        if (canPlay() && PlayerHolder.currentStream() != null && !PlayerHolder.isPlaying()) PlayerHolder.play()
    }

    /** The preview hint: shown to a non-VIP user while the preview runs. */
    internal fun setupPreviewOverlay() {
        binding?.layoutPressOkHint?.isVisible = !TvServiceLocator.isVip() && canPlay()
    }

    /**
     * Playable means status MatchIng, match not finished, and either a VIP user or a preview not
     * yet ended. A non-VIP user with previewEnded true gets false; a VIP user with the same flag
     * gets true.
     */
    private fun canPlay(): Boolean = vm.statusFlow().value == LiveStatus.MatchIng &&
        !vm.isMatchFinished().value && !(vm.previewEndedFlow().value && !TvServiceLocator.isVip())

    /**
     * The activity call comes before the flags are set and vm.retry() runs. Both flags make the
     * next playCurrentLine replay the line even when its URL is unchanged, until
     * onFirstFrameRendered, onError or LiveFullScreenStatusCollector clears isRetryPending.
     */
    private fun retry() {
        AppLogger.info(TAG, "[TV_LIVE] fullscreen retry", false)
        (activity as? LiveDetailActivity)?.recreatePlayerFullScreen()
        isRetryPending = true
        playerError = true
        vm.retry()
    }

    private fun openVipPay() {
        AppLogger.info(TAG, "[TV_LIVE] fullscreen navigate to vip pay", false)
        VipTracker.openPayPage(VipPayPageFrom.SPORTS_LIVE)
    }

    /**
     * Updates the selection in the view model and the adapter highlight and keeps the panel open
     * another 5 s; it does not call playCurrentLine itself.
     */
    private fun onLineClick(index: Int) {
        vm.selectIndex(index)
        lineAdapter.selectLine(index)
        scheduleHideControls()
    }

    private fun showControls() {
        val ui = binding ?: return
        // Refilled from the view model on every show, so the panel lists the current lines and
        // selection.
        lineAdapter.updateLines(vm.playSource().value, vm.selectedIndex().value)
        ui.controlsPanel.visibility = View.VISIBLE
        // Focus is requested after a post so the row views exist; when the selected row is not
        // laid out, the list itself takes the focus.
        ui.lineList.post {
            (ui.lineList.findViewHolderForAdapterPosition(vm.selectedIndex().value)?.itemView ?: ui.lineList).requestFocus()
        }
        scheduleHideControls()
    }

    private fun hideControls() {
        // Hides at once and cancels any pending delayed hide.
        mainHandler.removeCallbacks(hideControlsTask)
        hideControlsTask.run()
    }

    private fun scheduleHideControls() {
        // Removing first keeps a single pending hide, so each call restarts the full 5 s
        // countdown.
        mainHandler.removeCallbacks(hideControlsTask)
        mainHandler.postDelayed(hideControlsTask, HIDE_CONTROLS_DELAY_MS)
    }

    /** Shows at most one of the state overlays over the player. */
    internal inner class PlayerOverlayController {
        /** The overlay the match's state calls for: none while it can play. */
        fun showPlaybackOverlay() {
            // Finished wins over preview-expired: a finished match shows its overlay even to a
            // non-VIP user whose preview also ended. Otherwise all three overlays are hidden, the
            // error overlay included.
            when {
                vm.isMatchFinished().value -> showLiveFinishedOverlay()
                vm.previewEndedFlow().value && !TvServiceLocator.isVip() -> showPreviewExpiredOverlay()
                else -> show(null)
            }
        }

        fun showErrorOverlay() {
            val ui = binding ?: return
            show(ui.layoutErrorOverlay)
            // Focus goes to Retry; handleKeyEvent passes OK through while this overlay is shown,
            // so OK reaches the button.
            ui.btnRetry.requestFocus()
        }

        fun showLiveFinishedOverlay() {
            // The finished state releases the shared player rather than pausing it; the controls
            // and the preview hint are hidden so only the finished overlay remains.
            PlayerHolder.release()
            hideControls()
            binding?.layoutPressOkHint?.visibility = View.GONE
            show(binding?.layoutLiveFinished)
        }

        /** The preview limit: playback stops, and OK leads to the VIP page. */
        fun showPreviewExpiredOverlay() {
            // Pauses rather than releases, so resumePlaybackFor can continue the same stream once
            // VIP is gained.
            PlayerHolder.pause()
            hideControls()
            binding?.layoutPressOkHint?.visibility = View.GONE
            show(binding?.layoutPreviewExpired)
        }

        /**
         * Shows the given overlay and hides the other two; null, or any other view, hides all
         * three. Views are compared by identity.
         */
        private fun show(overlay: View?) {
            val ui = binding ?: return
            listOf(ui.layoutPreviewExpired, ui.layoutLiveFinished, ui.layoutErrorOverlay).forEach {
                it.visibility = if (it === overlay) View.VISIBLE else View.GONE
            }
        }
    }

    companion object {
        private const val TAG = "LiveFullScreenFragment"
        private const val ARG_MATCH_TITLE = "matchTitle"
        private const val HIDE_CONTROLS_DELAY_MS = 5000L

        /**
         * The title is read back in setupViews; when it is absent the title shows empty.
         */
        fun newInstance(matchTitle: String): LiveFullScreenFragment = LiveFullScreenFragment().apply {
            arguments = Bundle().apply { putString(ARG_MATCH_TITLE, matchTitle) }
        }

        internal fun getViewModelFor(fragment: LiveFullScreenFragment): LiveDetailViewModel = fragment.vm

        /** VIP gained: the preview hint and overlay go. */
        internal fun showPlayingOverlayFor(fragment: LiveFullScreenFragment) {
            // Hidden here because showPlaybackOverlay does not touch the hint.
            fragment.binding?.layoutPressOkHint?.visibility = View.GONE
            fragment.playerOverlayController.showPlaybackOverlay()
        }

        /** Resumes a stream the preview limit paused. */
        internal fun resumePlaybackFor(fragment: LiveFullScreenFragment) = fragment.resumePlayback()

        /** Plays the chosen line if another one (or none) is loaded. */
        internal fun resumePlaybackStatic(fragment: LiveFullScreenFragment) {
            // The Boolean result is dropped; with nothing to play the call just returns.
            fragment.playCurrentLine()
        }

        internal fun setupPreviewOverlayFor(fragment: LiveFullScreenFragment) = fragment.setupPreviewOverlay()
    }
}
