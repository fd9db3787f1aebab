/*
 * Runs full-screen TV playback on the shared PlayerHolder player. It wires a TvPlayerView's
 * control bar, controller and settings panel to play, pause, seek, quality, speed, aspect-ratio
 * and dub actions, and shows a VIP trial entry over locked episodes. bindViews binds the view and
 * its callbacks first, then starts view-model collectors that repeat while the view is STARTED;
 * which collectors run, and which view model serves stream, episode and dub calls, depends on
 * whether the host's subjectType is 7. onResume registers playerCallback and starts a 500 ms
 * progress poll that also enforces the free-watch limit, and onPause removes both, so player
 * events reach this fragment only while it is resumed. Pre-roll and pause-ad state lives in
 * DetailPlayerActivity, and most play, pause and back actions check it first.
 */
package com.transsion.tvui.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.transsion.baselib.helper.FeedbackIssueLogHelper
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvplayer.R
import com.transsion.tvplayer.TvPlayerControlBar
import com.transsion.tvplayer.TvPlayerController
import com.transsion.tvplayer.TvPlayerSettingsPanel
import com.transsion.tvplayer.TvPlayerView
import com.transsion.tvplayer.TvResolutionManager
import com.transsion.tvplayer.PlayerCallback
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvplayer.AudioLanguageManager
import com.transsion.tvplayer.SubtitleRuntime
import com.transsion.tvplayer.SettingOption
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvplayer.CaptionInfo
import com.transsion.tvplayer.QualitySwitchAction
import com.transsion.tvui.R as TvUiR
import com.transsion.tvui.activity.DetailPlayerActivity
import com.transsion.tvui.constants.VipPayPageFrom
import com.transsion.tvui.viewmodel.DetailPlayerViewModel
import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import config.TrialConfig
import app.binding.FullScreenBinding
import logging.AppLogger
import resource.Resource
import vip.VipTracker
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Views are reached through the nullable binding property, so every helper that touches the UI
 * either returns early or uses safe calls once the view is gone.
 */
class FullScreenFragment : BaseFragment<FullScreenBinding>() {

    /**
     * Both view models are activity-scoped, so episode, stream and dub state outlives this
     * fragment's view and is shared with any other fragment of the same activity.
     */
    private val detailViewModel: DetailPlayerViewModel by activityViewModels()
    private val shortTvViewModel: ShortTvDetailViewModel by activityViewModels()
    /**
     * buildQualityOptions asks this manager for the current resolution before falling back to
     * pickDefault. onSettingSelected asks it to turn a chosen quality into either a stream switch
     * or a track switch.
     */
    private val resolutionManager = TvResolutionManager()
    /**
     * Assigned in bindPlayerView and cleared in onDestroyView; observeSubtitleState reads it only
     * once, when it starts collecting.
     */
    private var subtitleRuntime: SubtitleRuntime? = null
    /**
     * Receives dub lists in both modes, is handed to the settings panel, and emits the switch
     * events collected by observeAudioLanguageSwitchEvent.
     */
    private val audioLanguageManager = AudioLanguageManager()
    /**
     * Bound to the main looper, so progressRunnable touches the views on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 每 500ms 轮询一次播放进度
     */
    private val progressRunnable = object : Runnable {
        // The runnable re-posts itself after each refresh, so polling continues until onPause or
        // onDestroyView removes it from mainHandler.
        override fun run() {
            refreshProgress()
            mainHandler.postDelayed(this, 500L)
        }
    }
    /**
     * Set to true at the end of every onResume, so only the first resume after creation can
     * auto-start playback.
     */
    private var hasAutoPlayedOnEnter = false
    /**
     * Limits handlePlaybackError to one fallback stream switch; onPrepared clears it, so each
     * stream that prepares successfully can trigger another retry later.
     */
    private var autoRetried = false
    /**
     * Read once when the fragment is constructed, then kept current by observeVipState.
     */
    private var isCurrentUserVip = TvServiceLocator.isCurrentUserVip()
    /**
     * Stops the 500 ms poll from opening the VIP page again on every tick once the free-watch
     * limit has fired; cleared on resume for non-VIP users.
     */
    private var trialLimitReached = false
    /**
     * Set when the user leaves for the VIP page by their own action. The next onResume uses it to
     * reset the controller and refocus the player instead of clearing trialLimitReached.
     */
    private var pendingRestoreFocus = false

    /**
     * Added to PlayerHolder in onResume and removed in onPause and onDestroyView, so none of these
     * handlers run while the fragment is paused.
     */
    private val playerCallback = object : PlayerCallback {
        override fun onPaused() {
            getPlaybackTracker()?.trackPause()
        }

        override fun onPrepared() {
            getPlaybackTracker()?.trackPrepared()
            // Re-arms the one-shot error fallback, because the current stream has prepared without
            // error.
            autoRetried = false
        }

        // If the pause ad is already up when the player becomes ready, the center play button
        // stays hidden so it does not show beside the ad.
        override fun onReady() {
            getPlaybackTracker()?.trackReady()
            hideLoadingState()
            binding?.tvPlayerView?.updatePlayPauseState(PlayerHolder.isPlaying())
            val activity = getActivityHost() as? DetailPlayerActivity
            if (activity != null && activity.isPlayerPaused()) {
                binding?.tvPlayerView?.setCenterPlayButtonVisible(false)
            }
        }

        override fun onBufferingStart() {
            getPlaybackTracker()?.trackBuffering()
            showLoadingState()
        }

        override fun onProgress(position: Long, duration: Long) {
            getPlaybackTracker()?.trackProgress(position, duration)
        }

        // Playback completion goes straight to auto-next, which picks the next episode through the
        // view model of the current mode.
        override fun onCompletion() {
            getPlaybackTracker()?.trackCompletion()
            handleAutoPlayNext()
        }

        // Every error is tracked, but handlePlaybackError only acts on the retryable ones.
        override fun onError(errorCode: Int, errorMessage: String) {
            getPlaybackTracker()?.trackError(errorCode)
            handlePlaybackError(errorCode, errorMessage)
        }
    }

    /**
     * On each Success it sets the title, using an empty string when the title is null, and
     * re-checks the trial entry against the controller's current state. When the view is gone it
     * uses HIDDEN.
     */
    private suspend fun observeSubjectInfo() {
        detailViewModel.subjectInfo.collect { result ->
            if (result is Resource.Success) {
                updateTitle(result.data.title ?: "")
                updatePlayerStateUi(
                    binding?.tvPlayerView?.getController()?.getUiState()
                        ?: TvPlayerController.PlayerUiState.HIDDEN
                )
            }
        }
    }

    /**
     * Inflates the layout without a parent; BaseFragment holds the result behind the binding
     * property.
     */
    override fun createBinding(inflater: LayoutInflater): FullScreenBinding =
        FullScreenBinding.inflate(inflater)

    override fun onFirstVisible() {
    }

    /**
     * 获取仍存活的宿主 Activity（已销毁或正在结束时返回 null）
     */
    private fun getActivityHost(): FragmentActivity? {
        val currentActivity = activity
        return if (currentActivity == null || currentActivity.isDestroyed || currentActivity.isFinishing) {
            null
        } else {
            currentActivity
        }
    }

    /**
     * 观察 ViewModel 数据流
     */
    private fun observeViewModel() {
        // repeatOnLifecycle cancels every collector when the view stops and relaunches them on
        // start. Each restart decides the mode again from isShortTvMode, so the two groups of
        // collectors never run together.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { observeVipState() }
                launch { observeSubtitleState() }
                launch { observeAudioLanguageSwitchEvent() }
                if (isShortTvMode()) {
                    // 短剧模式：观察短剧信息
                    launch { observeShortTvInfo() }
                    launch { observeShortTvEpisodeChange() }
                    launch { observeShortTvCaptions() }
                    launch { observeShortTvDubs() }
                } else {
                    // 普通模式：观察详情数据
                    launch { observeSubjectInfo() }
                    launch { observePlayInfo() }
                    launch { observeStreamCaptions() }
                    launch { observeEpisodeChange() }
                    launch { observeDubInfo() }
                }
            }
        }
    }

    /**
     * Each emission stores the flag and re-evaluates the trial entry; only a true value tells the
     * ad controller that VIP is active.
     */
    private suspend fun observeVipState() {
        TvServiceLocator.vipStateFlow().collect { isVip ->
            isCurrentUserVip = isVip
            if (isVip) {
                (activity as DetailPlayerActivity?)?.getAdController()?.onVipActivated()
            }
            updatePlayerStateUi(
                binding?.tvPlayerView?.getController()?.getUiState()
                    ?: TvPlayerController.PlayerUiState.HIDDEN
            )
        }
    }

    /**
     * 显示加载状态
     */
    private fun showLoadingState() {
        // Shows both loading indicators and hides the center play button while buffering.
        val b = binding ?: return
        b.tvPlayerView.setLoadingIndicatorVisible(true)
        b.tvPlayerView.setCenterPlayButtonVisible(false)
        b.loadingIndicatorView.showLoading()
    }

    /**
     * 隐藏加载状态并同步播放/暂停按钮
     */
    private fun hideLoadingState() {
        // Besides hiding both loading indicators, it resyncs the play/pause icon with the player's
        // real state.
        val b = binding ?: return
        b.loadingIndicatorView.hideLoading()
        b.tvPlayerView.setLoadingIndicatorVisible(false)
        b.tvPlayerView.updatePlayPauseState(PlayerHolder.isPlaying())
    }

    /**
     * Hides only the overlay indicator; the indicator inside tvPlayerView is left as it is.
     */
    private fun hideLoadingIndicator() {
        binding?.loadingIndicatorView?.hideLoading()
    }

    /**
     * Called before a pause ad is shown or the fragment leaves full screen with it, so the play
     * button never sits over the ad.
     */
    fun hidePlayButton() {
        val b = binding ?: return
        b.tvPlayerView.setCenterPlayButtonVisible(false)
    }

    /**
     * 绑定新的 TvPlayerView 与 PlayerController。
     */
    private fun bindPlayerView() {
        // Callbacks are wired before the first requestFocus and state update. bindViews calls this
        // before observeViewModel, so subtitleRuntime already exists when observeSubtitleState
        // starts.
        val b = binding ?: return
        val tvPlayerView = b.tvPlayerView

        // 设置控制栏回调
        tvPlayerView.getControlBar().setCallback(object : TvPlayerControlBar.Callback {
            override fun onSeekTo(position: Long) {
                seekPlayerTo(position)
            }
        })

        // 设置控制器回调
        tvPlayerView.getController().setCallback(object : TvPlayerController.Callback {
            override fun onSeekTo(position: Long) {
                seekPlayerTo(position)
            }

            // Ignored during a pre-roll ad, and also when the pause ad is already showing;
            // otherwise it pauses, tracks the pause, updates the icon and tries to show the pause
            // ad.
            override fun onPausePlayer() {
                if (isPreRollAdVisible()) {
                    AppLogger.d(TAG, "前贴广告展示中，忽略暂停操作")
                    return
                }

                val activity = getActivityHost() as? DetailPlayerActivity
                if (activity != null && activity.isPlayerPaused()) {
                    AppLogger.d(TAG, "onPause() --> 半屏暂停广告已展示，由 onResume 处理全屏过渡")
                    return
                }

                PlayerHolder.pause()
                getPlaybackTracker()?.trackPause()
                tvPlayerView.updatePlayPauseState(false)
                showPauseAd()
            }

            override fun onResumePlayer() {
                if (isPreRollAdVisible()) {
                    AppLogger.d(TAG, "前贴广告展示中，忽略播放操作")
                    return
                }

                // Position and playing state are captured before play() so the delayed probe can
                // measure whether the request had any effect.
                val beforePositionMs = PlayerHolder.getPositionMs()
                val beforeIsPlaying = PlayerHolder.isPlaying()
                reportProbeLog(
                    stage = "full_play_request",
                    fields = mapOf(
                        "log_path" to "ui/fullscreen/play_request",
                        "source" to "controller_on_play",
                        "before_is_playing" to beforeIsPlaying,
                        "before_position_ms" to beforePositionMs,
                        "before_duration_ms" to PlayerHolder.getDurationMs(),
                        "is_preroll_ad_visible" to (getActivityHost() as? DetailPlayerActivity)?.isAdShowing(),
                        "is_pause_ad_visible" to (getActivityHost() as? DetailPlayerActivity)?.isPlayerPaused()
                    ),
                    level = "i"
                )
                PlayerHolder.play()
                getPlaybackTracker()?.trackPlay()
                tvPlayerView.updatePlayPauseState(true)
                scheduleFullScreenPlayRequestProbe(
                    source = "controller_on_play",
                    beforePlaying = beforeIsPlaying,
                    beforePositionMs = beforePositionMs
                )
            }

            // Back is handled in three tiers: a skippable visible pre-roll is ended and focus
            // returned to the player, a visible pause ad makes the activity leave full screen with
            // the ad, and anything else goes to the activity's back dispatcher.
            override fun onBackPressed() {
                val activity = getActivityHost() as? DetailPlayerActivity
                if (activity != null && activity.isAdShowing() && activity.isPreRollAdSkippable()) {
                    // 前贴广告可见且可关闭时，关闭广告
                    activity.endAdPlayback()
                    AppLogger.d(TAG, "Back 键：前贴广告可见，关闭广告")
                    // 恢复焦点到播放器视图
                    binding?.tvPlayerView?.requestFocus()
                    return
                }
                if (activity != null && activity.isPlayerPaused()) {
                    // 暂停广告，关闭全屏并缩小广告居中展示
                    hidePlayButton()
                    activity.exitFullScreenWithPauseAd()
                    AppLogger.d(TAG, "Back 键：暂停广告可见，退全屏并缩小广告居中展示")
                    return
                }
                // 交还系统返回处理
                getActivityHost()?.onBackPressedDispatcher?.onBackPressed()
            }

            override fun onTogglePlayPause() {
                togglePlayPause()
            }
        })

        // 设置设置面板回调
        tvPlayerView.getSettingsPanel().callback = object : TvPlayerSettingsPanel.PanelCallback {
            // A non-member choosing a premium quality pauses playback, marks focus for restore on
            // return, notifies the activity and opens the pay page with the id from getStreamId.
            override fun onPremiumOptionBlocked(option: SettingOption) {
                AppLogger.d(TAG, "非会员点击会员清晰度，跳转会员支付页: ${option.label}")
                pauseBeforeVipPage("premium_resolution_locked")
                pendingRestoreFocus = true
                (getActivityHost() as? DetailPlayerActivity)?.onEnterVipPayPage()
                VipTracker.openPayPage(VipPayPageFrom.RESOLUTION, getStreamId())
            }

            override fun onOptionSelected(type: TvPlayerSettingsPanel.SettingType, option: SettingOption) {
                this@FullScreenFragment.onSettingSelected(type, option)
            }
        }

        // 监听播放器状态变化
        tvPlayerView.getController().setOnPlayerStateChangeListener { _, newState ->
            updatePlayerStateUi(newState)
        }

        // Default labels are set before the manager is handed to the settings panel, so the panel
        // never reads unset defaults.
        audioLanguageManager.setDefaultLabels(
            getString(R.string.tv_player_audio_unknown_language),
            getString(R.string.tv_player_audio_original)
        )
        tvPlayerView.getSettingsPanel().setAudioLanguageManager(audioLanguageManager)

        // Relies on isShortTvMode, so the host activity must already be attached when this runs.
        configureSettingsPanel(tvPlayerView)

        // The subtitle runtime is tied to the view lifecycle scope, and onDestroyView releases it
        // explicitly.
        subtitleRuntime = tvPlayerView.bindSubtitleRuntime(viewLifecycleOwner.lifecycleScope)

        // 初始化清晰度选项
        populateQualityOptions()

        // 初始化按钮文案
        initControlBarLabels()

        // 设置焦点并显示控制器
        tvPlayerView.requestFocus()
        // The controller is forced to INITIAL, and the trial entry is then evaluated against
        // whatever state the controller reports back.
        tvPlayerView.getController().updateUiState(TvPlayerController.PlayerUiState.INITIAL)

        // 绑定键事件监听
        bindKeyListeners()

        updatePlayerStateUi(tvPlayerView.getController().getUiState())
    }

    /**
     * 从 Arguments 中获取 subjectId
     */
    private fun getSubjectIdArgument(): String {
        // Returns an empty string when no arguments or key are present; newInstance is what writes
        // the key.
        return arguments?.getString("subjectId") ?: ""
    }

    /**
     * 跳转会员页前暂停播放
     */
    private fun pauseBeforeVipPage(scene: String) {
        // pause() is called even when the player is not playing, covering buffering, while the
        // tracker records a pause only for a real playing-to-paused change.
        val wasPlaying = PlayerHolder.isPlaying()
        PlayerHolder.pause()
        hideLoadingState()
        if (wasPlaying) {
            getPlaybackTracker()?.trackPause()
        }
        binding?.tvPlayerView?.updatePlayPauseState(false)
        if (wasPlaying) {
            AppLogger.d(TAG, "跳会员页前暂停播放: scene=$scene")
        } else {
            AppLogger.d(TAG, "跳会员页前执行兜底暂停(含缓冲态): scene=$scene")
        }
    }

    /**
     * After 1200 ms the probe compares state with the values from before the request. It reports
     * no_response when the player is not playing and the position moved less than 120 ms. Example:
     * before 10000, after 10050 and not playing gives a delta of 50, so it logs a warning. A
     * backward jump is clamped to a delta of 0.
     */
    fun scheduleFullScreenPlayRequestProbe(source: String, beforePlaying: Boolean, beforePositionMs: Long) {
        // Elapsed-realtime is recorded so the log shows the real delay, which can exceed 1200 ms
        // if the coroutine resumes late.
        val requestRealtimeMs = SystemClock.elapsedRealtime()
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1200L)
            // The launch is cancelled with the view lifecycle, and it is skipped when the host is
            // gone or is not a DetailPlayerActivity.
            val activity = getActivityHost() as? DetailPlayerActivity ?: return@launch
            val afterPositionMs = PlayerHolder.getPositionMs()
            val positionDeltaMs = (afterPositionMs - beforePositionMs).coerceAtLeast(0L)
            val afterIsPlaying = PlayerHolder.isPlaying()
            // Video output is inferred only from a non-empty video height text.
            val hasVideoOutput = !PlayerHolder.getVideoHeightText().isNullOrEmpty()
            val noResponse = !afterIsPlaying && positionDeltaMs < 120L
            reportProbeLog(
                stage = "full_play_request_probe",
                fields = mapOf(
                    "log_path" to "ui/fullscreen/play_request",
                    "source" to source,
                    "elapsed_since_request_ms" to SystemClock.elapsedRealtime() - requestRealtimeMs,
                    "before_is_playing" to beforePlaying,
                    "after_is_playing" to afterIsPlaying,
                    "before_position_ms" to beforePositionMs,
                    "after_position_ms" to afterPositionMs,
                    "position_delta_ms" to positionDeltaMs,
                    "duration_ms" to PlayerHolder.getDurationMs(),
                    "has_video_output" to hasVideoOutput,
                    "is_preroll_ad_visible" to activity.isAdShowing(),
                    "is_pause_ad_visible" to activity.isPlayerPaused(),
                    "player_ui_state" to (binding?.tvPlayerView?.getController()?.getUiState()?.name ?: "unknown"),
                    "result" to if (noResponse) "no_response_after_play_request" else "ok"
                ),
                level = if (noResponse) "w" else "i"
            )
        }
    }

    /**
     * The probe waits 1200 ms, samples the position, then waits 600 ms more. It flags a suspicious
     * black screen when the player is playing, moved at least 120 ms, shows no ad overlay, and
     * either has no video output or has a player view that is not visible, is fully transparent or
     * has zero size. Example: a delta of 300 ms while the view width is 0 is logged as a warning.
     */
    fun scheduleFullScreenRenderProbe() {
        viewLifecycleOwner.lifecycleScope.launch {
            delay(1200L)
            if (binding == null) return@launch
            val activity = getActivityHost() as? DetailPlayerActivity ?: return@launch
            val startPositionMs = PlayerHolder.getPositionMs()
            delay(600L)
            val b = binding ?: return@launch
            val positionMs = PlayerHolder.getPositionMs()
            val positionDeltaMs = (positionMs - startPositionMs).coerceAtLeast(0L)
            val progressed = positionDeltaMs >= 120L
            val hasVideoOutput = (PlayerHolder.getVideoHeightText() ?: "").length > 0
            val isPlaying = PlayerHolder.isPlaying()
            val adOverlayVisible = activity.isAdShowing() || activity.isPlayerPaused()
            val playerView = b.tvPlayerView
            val playerUiHidden = !(playerView.visibility == View.VISIBLE && playerView.alpha > 0f &&
                playerView.width > 0 && playerView.height > 0)
            val suspicious = isPlaying && progressed && !adOverlayVisible && (!hasVideoOutput || playerUiHidden)
            // The container may not exist in the activity layout; in that case GONE is reported.
            val containerView = activity.findViewById<View>(TvUiR.id.fragmentContainer)
            reportProbeLog(
                stage = "fullscreen_render_probe",
                fields = mapOf(
                    "log_path" to "ui/fullscreen/render_probe",
                    "result" to if (suspicious) "suspicious_black_screen" else "ok",
                    "position_ms" to positionMs,
                    "position_delta_ms" to positionDeltaMs,
                    "duration_ms" to PlayerHolder.getDurationMs(),
                    "has_video_output" to hasVideoOutput,
                    "is_playing" to isPlaying,
                    "is_ad_overlay_visible" to adOverlayVisible,
                    "player_ui_hidden" to playerUiHidden,
                    "player_ui_visibility" to playerView.visibility,
                    "player_ui_alpha" to playerView.alpha,
                    "player_ui_width" to playerView.width,
                    "player_ui_height" to playerView.height,
                    "fragment_container_visibility" to (containerView?.visibility ?: View.GONE)
                ),
                level = if (suspicious) "w" else "i"
            )
        }
    }

    /**
     * Runs in the view lifecycle scope; the result says whether an episode switch happened, and it
     * is only logged.
     */
    fun handleAutoPlayNext() {
        viewLifecycleOwner.lifecycleScope.launch {
            val switched = if (isShortTvMode()) {
                shortTvViewModel.playNextEpisode()
            } else {
                detailViewModel.autoPlayNextEpisodeIfAvailable("full_screen")
            }
            AppLogger.d(
                if (isShortTvMode()) "ShortTvPlayback" else TAG,
                "全屏自动连播处理完成: switched=$switched"
            )
        }
    }

    /**
     * Seeks directly without tracking; the resulting buffering and ready events reach
     * playerCallback if it is registered.
     */
    private fun seekPlayerTo(position: Long) {
        PlayerHolder.seekTo(position)
        AppLogger.d(TAG, "Seek 到 ${position}ms")
    }

    /**
     * 播放错误回调：可重试错误时切换到候选流重试一次
     */
    fun handlePlaybackError(errorCode: Int, errorMessage: String) {
        if (!isRetryableError(errorCode, errorMessage)) {
            return
        }
        if (autoRetried) {
            AppLogger.v(
                TAG,
                "播放错误自动重试已执行过，忽略再次重试: code=$errorCode, message=$errorMessage"
            )
            return
        }
        val currentStream = PlayerHolder.currentStream()
        val streams = getStreamList()
        if (streams.size <= 1) {
            AppLogger.v(
                TAG,
                "播放错误自动重试取消：无可切换候选流, code=$errorCode, current=${currentStream?.streamId}"
            )
            return
        }
        val target = pickFallbackStream(
            currentStreamId = currentStream?.streamId,
            currentStreamUrl = currentStream?.url,
            streams = streams
        ) ?: run {
            AppLogger.v(
                TAG,
                "播放错误自动重试取消：未找到有效候选流, code=$errorCode, current=${currentStream?.streamId}"
            )
            return
        }
        // Set before switching, so an error raised by the new stream before it prepares cannot
        // start a second retry.
        autoRetried = true
        // Captured before play(target) replaces the source, so the new stream can resume there; a
        // position of 0 skips the seek.
        val resumeMs = PlayerHolder.getPositionMs().coerceAtLeast(0L)
        getPlaybackTracker()?.trackStreamSwitch(target)
        PlayerHolder.play(target)
        if (resumeMs > 0L) {
            PlayerHolder.seekTo(resumeMs)
        }
        switchStream(target)
        // The label is the target's resolution followed by P, for example 720P.
        binding?.tvPlayerView?.getControlBar()?.updateQualityText("${target.resolution}P")
        AppLogger.v(
            TAG,
            "播放错误自动换源重试: code=$errorCode, from=${currentStream?.streamId}/${currentStream?.resolution}P, " +
                "to=${target.streamId}/${target.resolution}P, seek=${resumeMs}ms"
        )
    }

    /**
     * 判断是否为可自动重试错误
     */
    fun isRetryableError(errorCode: Int, errorMessage: String): Boolean {
        // Retryable when the code equals ERROR_CODE_SEVERE_UNDERRUN, or when the message names
        // either FFmpeg class, ignoring case.
        return errorCode == ERROR_CODE_SEVERE_UNDERRUN || errorMessage.contains("FfmpegAudioRenderer", ignoreCase = true) ||
                errorMessage.contains("FfmpegDecoderException", ignoreCase = true)
    }

    /**
     * 选择候选流：优先排除当前流 ID 与地址，其次仅排除当前流 ID。
     */
    fun pickFallbackStream(
        currentStreamId: String?,
        currentStreamUrl: String?,
        streams: List<StreamInfo>
    ): StreamInfo? {
        // The first pass excludes streams matching the current id or url; a blank current value
        // filters nothing. The second pass ignores the url. Each pass takes the highest
        // resolution. Example: current id A with url u, and streams A(u), B(u), C(v): the first
        // pass keeps only C. Without C, the first pass is empty and the second returns B. With
        // only A, it returns null.
        return streams
            .asSequence()
            .filter { stream ->
                (currentStreamId.isNullOrBlank() || stream.streamId != currentStreamId) &&
                    (currentStreamUrl.isNullOrBlank() || stream.url != currentStreamUrl)
            }
            .sortedByDescending { it.resolution }
            .firstOrNull()
            ?: streams
                .asSequence()
                .filter { stream ->
                    currentStreamId.isNullOrBlank() || stream.streamId != currentStreamId
                }
                .sortedByDescending { it.resolution }
                .firstOrNull()
    }

    /**
     * In short-TV mode the stream argument is ignored and the view model reloads its own stream.
     */
    fun switchStream(stream: StreamInfo) {
        if (isShortTvMode()) {
            shortTvViewModel.reloadStream()
        } else {
            detailViewModel.switchStream(stream)
        }
    }

    /**
     * Each label comes from the selected option of its panel list, falling back to the default
     * string; the language label always starts from the default here.
     */
    fun initControlBarLabels() {
        val b = binding ?: return
        val cb = b.tvPlayerView.getControlBar()
        val settings = b.tvPlayerView.getSettingsPanel()

        val qualityText = settings.getOptions(TvPlayerSettingsPanel.SettingType.QUALITY)
            ?.firstOrNull { it.isSelected }
            ?.label
        val speedText = settings.getOptions(TvPlayerSettingsPanel.SettingType.SPEED)
            ?.firstOrNull { it.isSelected }
            ?.label
        val ratioText = settings.getOptions(TvPlayerSettingsPanel.SettingType.ASPECT_RATIO)
            ?.firstOrNull { it.isSelected }
            ?.label

        cb.updateQualityText(qualityText ?: getString(R.string.tv_player_quality))
        cb.updateSpeedText(speedText ?: getString(R.string.tv_player_speed_1x))
        cb.updateAspectRatioText(ratioText ?: getString(R.string.tv_player_aspect_fit))
        cb.updateLanguageText(getString(R.string.tv_player_language))
    }

    /**
     * Does nothing on an empty list, so stale options stay in the panel rather than being cleared.
     */
    fun populateQualityOptions() {
        val options = buildQualityOptions()
        if (options.isEmpty()) return

        binding?.tvPlayerView?.getSettingsPanel()?.setOptions(TvPlayerSettingsPanel.SettingType.QUALITY, options)
    }

    /**
     * Returns nothing without streams. Otherwise it marks the manager's current resolution, or its
     * default pick for these streams, and passes the member flag so premium options can be built
     * accordingly.
     */
    fun buildQualityOptions(): List<SettingOption> {
        val streams = getStreamList()
        if (streams.isEmpty()) return emptyList()

        val currentResolution = resolutionManager.currentResolution()
            ?: resolutionManager.pickDefault(streams)?.resolution
        val isMember = isMember()

        return resolutionManager.buildOptions(streams, currentResolution, isMember)
    }

    /**
     * Routes to the short-TV or detail view model according to the current mode.
     */
    fun getStreamList(): List<StreamInfo> {
        return if (isShortTvMode()) {
            shortTvViewModel.availableStreams()
        } else {
            detailViewModel.getPlayableStreams()
        }
    }

    fun findStreamByResolution(resolution: String): StreamInfo? {
        return if (isShortTvMode()) {
            shortTvViewModel.findStreamByResolution(resolution)
        } else {
            detailViewModel.findStreamByResolution(resolution)
        }
    }

    /**
     * 获取当前内容标题
     */
    fun getCurrentTitle(): String {
        // Returns an empty string while the info of the current mode is not Success or has no
        // title.
        val title = if (isShortTvMode()) {
            val shortState = shortTvViewModel.shortInfo.value
            if (shortState is Resource.Success) shortState.data?.title else null
        } else {
            val subjectState = detailViewModel.subjectInfo.value
            if (subjectState is Resource.Success) subjectState.data?.title else null
        }
        return title ?: ""
    }

    /**
     * 获取跳转会员页使用的 subjectId：优先 Activity，其次 Arguments
     */
    fun getStreamId(): String {
        // Prefers the host activity's trimmed subjectId and falls back to the trimmed fragment
        // argument; the result can still be empty.
        val activitySubjectId = (getActivityHost() as? DetailPlayerActivity)?.subjectId
        val subjectId = (activitySubjectId ?: "").trim()
        if (subjectId.isNotEmpty()) {
            return subjectId
        }
        return getSubjectIdArgument().trim()
    }

    /**
     * In short-TV mode the aspect-ratio button is hidden and made unfocusable so D-pad focus
     * cannot land on it. The panel is then limited to three types and moved off ASPECT_RATIO if
     * that was open. Otherwise all four types are offered.
     */
    fun configureSettingsPanel(playerView: TvPlayerView) {
        val settingsPanel = playerView.getSettingsPanel()
        val controlBar = playerView.getControlBar()
        if (isShortTvMode()) {
            controlBar.tvAspectRatio.visibility = View.GONE
            controlBar.tvAspectRatio.isFocusable = false
            controlBar.tvAspectRatio.isFocusableInTouchMode = false
            settingsPanel.setAvailableSettingTypes(
                listOf(
                    TvPlayerSettingsPanel.SettingType.QUALITY,
                    TvPlayerSettingsPanel.SettingType.SPEED,
                    TvPlayerSettingsPanel.SettingType.LANGUAGE
                )
            )
            if (settingsPanel.getCurrentSettingType() == TvPlayerSettingsPanel.SettingType.ASPECT_RATIO) {
                settingsPanel.switchSettingType(TvPlayerSettingsPanel.SettingType.QUALITY)
            }
            AppLogger.d(TAG, "短剧全屏隐藏画面比例入口")
            return
        }
        controlBar.tvAspectRatio.visibility = View.VISIBLE
        controlBar.tvAspectRatio.isFocusable = true
        controlBar.tvAspectRatio.isFocusableInTouchMode = true
        settingsPanel.setAvailableSettingTypes(
            listOf(
                TvPlayerSettingsPanel.SettingType.QUALITY,
                TvPlayerSettingsPanel.SettingType.SPEED,
                TvPlayerSettingsPanel.SettingType.ASPECT_RATIO,
                TvPlayerSettingsPanel.SettingType.LANGUAGE
            )
        )
    }

    /**
     * Short-TV content and anything without Success vip subject info is unlocked, and a vip
     * subject whose subjectType is not 2 is always locked. Otherwise the episode's position in its
     * season list is compared with the free count. Example: free count 2 and episodes [1,2,3]:
     * episode 3 has index 2, so it is locked, and episode 2 has index 1, so it is not. An episode
     * missing from the list falls back to comparing its number, so episode 5 is locked.
     */
    fun isEpisodeLocked(): Boolean {
        if (isShortTvMode()) {
            return false
        }
        val subjectState = detailViewModel.subjectInfo.value
        val subjectInfo = if (subjectState is Resource.Success) subjectState.data else null
        if (subjectInfo == null || !subjectInfo.isVip) {
            return false
        }
        if (subjectInfo.subjectType != 2) {
            return true
        }
        val freeEpisodeCount = TrialConfig.freeEpisodeCount()
        val season = detailViewModel.currentSeason.value
        val episode = detailViewModel.currentEpisode.value
        val episodes = detailViewModel.getEpisodeNumbers(season)
        val episodeIndex = episodes.indexOf(episode)
        if (episodeIndex == -1) {
            AppLogger.v(
                TAG,
                "全屏试看限制命中异常数据，回退旧规则: season=$season, episode=$episode, " +
                    "freeEpisodeCount=$freeEpisodeCount, episodes=$episodes"
            )
            return episode > freeEpisodeCount
        }
        return episodeIndex >= freeEpisodeCount
    }

    /**
     * 尝试展示暂停广告；未就绪时保持原有暂停视图
     */
    fun showPauseAd(reloadAd: Boolean = true) {
        // The loading state is cleared before trying the ad. The close lambda resumes playback,
        // tracks the resume and refocuses the player. If the host is gone, nothing further
        // happens.
        hideLoadingState()
        val activity = getActivityHost() as? DetailPlayerActivity ?: return
        val shown = activity.showAdOverlay(getCurrentTitle(), {
            PlayerHolder.play()
            getPlaybackTracker()?.trackPlay()
            binding?.tvPlayerView?.updatePlayPauseState(true)
            binding?.tvPlayerView?.requestFocus()
            AppLogger.d(TAG, "暂停广告关闭，恢复播放")
        }, reloadAd)
        if (shown) {
            hidePlayButton()
            AppLogger.d(TAG, "暂停广告已就绪，进入暂停广告全屏模式")
        } else {
            AppLogger.d(TAG, "暂停广告未就绪，保持原有全屏暂停视图，异步加载中")
        }
    }

    /**
     * Quality selections are routed through the resolution manager, which returns one of three
     * actions; speed, aspect ratio and language only update the player or the label.
     */
    fun onSettingSelected(type: TvPlayerSettingsPanel.SettingType, option: SettingOption) {
        val controlBar = binding?.tvPlayerView?.getControlBar()
        when (type) {
            TvPlayerSettingsPanel.SettingType.QUALITY -> {
                val streams = getStreamList()
                val isMember = isMember()
                when (val action = resolutionManager.resolveQualitySwitch(option, isMember, streams)) {
                    is QualitySwitchAction.SwitchStream -> {
                        getPlaybackTracker()?.trackStreamSwitch(action.stream)
                        PlayerHolder.play(action.stream)
                        if (action.seekMs > 0L) {
                            PlayerHolder.seekTo(action.seekMs)
                        }
                        switchStream(action.stream)
                        AppLogger.d(
                            TAG,
                            "切换清晰度(换源): label=${option.label}, resolution=${option.value}, " +
                                "streamId=${action.stream.streamId}, seek=${action.seekMs}ms"
                        )
                    }
                    is QualitySwitchAction.SwitchTrack -> {
                        // Prefers the index of the player's own track with the same resolution,
                        // falling back to the index the manager supplied.
                        val trackIndex = PlayerHolder.videoTracks()
                            .firstOrNull { it.resolution == action.resolution }
                            ?.index
                            ?: action.trackIndex
                        if (PlayerHolder.selectVideoTrack(trackIndex)) {
                            if (isShortTvMode()) {
                                shortTvViewModel.reloadStream()
                            } else {
                                detailViewModel.onTrackResolutionChanged(action.resolution)
                            }
                            onTrackSwitched(action)
                            AppLogger.d(
                                TAG,
                                "切换清晰度(Track): label=${option.label}, resolution=${action.resolution}, trackIndex=$trackIndex"
                            )
                        } else {
                            // When the track cannot be selected, a stream of that resolution is
                            // played from the current position. If no such stream exists, nothing
                            // changes apart from the label.
                            val fallbackStream = findStreamByResolution(action.resolution)
                            if (fallbackStream != null) {
                                val seekMs = PlayerHolder.getPositionMs()
                                getPlaybackTracker()?.trackStreamSwitch(fallbackStream)
                                PlayerHolder.play(fallbackStream)
                                if (seekMs > 0L) {
                                    PlayerHolder.seekTo(seekMs)
                                }
                                switchStream(fallbackStream)
                                AppLogger.v(
                                    TAG,
                                    "Track 切换失败，已降级换源: resolution=${action.resolution}, " +
                                        "streamId=${fallbackStream.streamId}, seek=${seekMs}ms"
                                )
                            }
                        }
                    }
                    null -> {
                        AppLogger.v(TAG, "切换清晰度失败: label=${option.label}, value=${option.value}")
                    }
                }
                // The quality label changes to the chosen option even when the switch failed or
                // fell through.
                controlBar?.updateQualityText(option.label)
            }
            TvPlayerSettingsPanel.SettingType.SPEED -> {
                // A value that does not parse as a float plays at 1.0x.
                val speed = option.value.toFloatOrNull() ?: 1.0f
                PlayerHolder.setSpeed(speed)
                controlBar?.updateSpeedText(option.label)
                AppLogger.d(TAG, "切换倍速: ${option.label}")
            }
            TvPlayerSettingsPanel.SettingType.ASPECT_RATIO -> {
                PlayerHolder.setAspectRatio(option.value)
                controlBar?.updateAspectRatioText(option.label)
                AppLogger.d(TAG, "切换画面比例: ${option.label}")
            }
            // Only the label changes here; actual dub switches arrive through audioLanguageManager
            // switch events.
            TvPlayerSettingsPanel.SettingType.LANGUAGE -> {
                controlBar?.updateLanguageText(option.label)
                AppLogger.d(TAG, "切换语言: ${option.label}")
            }
        }
    }

    fun onTrackSwitched(action: QualitySwitchAction.SwitchTrack) {}

    /**
     * Null when the host is gone or is not a DetailPlayerActivity, which is why every tracker call
     * uses a safe call.
     */
    private fun getPlaybackTracker() = (getActivityHost() as? DetailPlayerActivity)?.getPlaybackTracker()

    /**
     * The automatic trial_limit_reached source runs once until trialLimitReached is cleared. Any
     * other source instead marks focus for restore on return. Both pause playback, notify the
     * activity and open the pay page, with the page origin chosen by source.
     */
    fun onTrialEntryClickSource(source: String) {
        if (source == "trial_limit_reached" && trialLimitReached) return
        if (source == "trial_limit_reached") {
            trialLimitReached = true
        } else {
            pendingRestoreFocus = true
        }
        pauseBeforeVipPage(source)
        (getActivityHost() as? DetailPlayerActivity)?.onEnterVipPayPage()
        AppLogger.d(TAG, "试看触发跳转会员页: source=$source")
        VipTracker.openPayPage(
            if (source == "trial_limit_reached") VipPayPageFrom.CONTENT_VIP_AUTO else VipPayPageFrom.CONTENT_VIP_PLAY_OK,
            getStreamId()
        )
    }

    /**
     * 根据播放器 UI 状态更新试看入口显示
     *
     * @param newState 新的 UI 状态
     */
    fun updatePlayerStateUi(newState: TvPlayerController.PlayerUiState) {
        // The entry shows only for a locked episode, a non-VIP user and a controller outside
        // SETTINGS. If it is hidden while holding focus, focus moves to the player view so it is
        // not left on a gone view.
        val b = binding ?: return
        val showEntry = isEpisodeLocked() && !isCurrentUserVip && newState != TvPlayerController.PlayerUiState.SETTINGS

        b.trialEntryView.visibility = if (showEntry) View.VISIBLE else View.GONE
        if (!showEntry && b.trialEntryView.hasFocus()) {
            b.tvPlayerView.requestFocus()
        }
    }

    /**
     * 更新播放进度和播放状态
     */
    fun refreshProgress() {
        // Runs on every 500 ms poll tick; besides updating the UI, it feeds the position into the
        // trial-limit check.
        val b = binding ?: return

        val position = PlayerHolder.getPositionMs()
        val duration = PlayerHolder.getDurationMs()
        b.tvPlayerView.updateProgress(position, duration)
        b.tvPlayerView.updatePlayPauseState(PlayerHolder.isPlaying())

        checkTrialLimit(position)
    }

    fun checkTrialLimit(positionMs: Long) {
        // Fires once the position reaches the limit. Example: 300 free seconds gives 300000 ms, so
        // the first tick at or past 300000 opens the VIP page, and trialLimitReached blocks later
        // ticks.
        if (isEpisodeLocked() && !isCurrentUserVip && !trialLimitReached && positionMs >= getFreeWatchLimitMs()) {
            onTrialEntryClickSource("trial_limit_reached")
        }
    }

    /**
     * TrialConfig gives seconds; multiplying by 1000 converts them to milliseconds.
     */
    fun getFreeWatchLimitMs(): Long = TrialConfig.freeTrialSeconds() * 1000L

    fun isMember(): Boolean {
        return if (isShortTvMode()) shortTvViewModel.isMember() else detailViewModel.isMember()
    }

    /**
     * 更新集标题显示（显示当前播放的集信息）
     *
     * @param title 标题文本
     */
    fun updateTitle(title: String) {
        // In short-TV mode an episode number of 3 is shown as 03, or the plain title when there is
        // no current episode. A series shows season 1, episode 5 as S01 05, and anything else
        // shows the plain title.
        val b = binding ?: return
        if (isShortTvMode()) {
            // 短剧模式：显示当前集序号
            shortTvViewModel.currentEpisode.value?.episode?.let { episodeNumber ->
                val episodeIndex = String.format("%02d", episodeNumber)
                b.tvPlayerView.setTitleText(title, episodeIndex)
            } ?: run {
                b.tvPlayerView.setTitleText(title)
            }
            return
        }
        // 普通模式：剧集显示季与集
        if (detailViewModel.isCurrentSubjectSeries()) {
            val season = detailViewModel.currentSeason.value
            val episode = detailViewModel.currentEpisode.value
            val episodeTag = String.format("S%02d %02d", season, episode)
            b.tvPlayerView.setTitleText(title, episodeTag)
        } else {
            b.tvPlayerView.setTitleText(title)
        }
    }

    /**
     * Unlike populateQualityOptions, it also updates the control-bar label, using the selected
     * option or else the last option.
     */
    fun refreshQualityOptions() {
        val options = buildQualityOptions()
        if (options.isEmpty()) {
            return
        }
        binding?.tvPlayerView?.getSettingsPanel()?.setOptions(TvPlayerSettingsPanel.SettingType.QUALITY, options)
        val selectedLabel = options.firstOrNull { it.isSelected }?.label
            ?: options.lastOrNull()?.label
        AppLogger.d(
            TAG,
            "刷新清晰度选项: optionCount=${options.size}, " +
                "options=${options.map { "${it.label}:${it.value}" }}, selected=$selectedLabel"
        )
        if (!selectedLabel.isNullOrEmpty()) {
            binding?.tvPlayerView?.getControlBar()?.updateQualityText(selectedLabel)
        }
    }

    fun updateSubtitleSelection(state: CaptionInfo) {
        // Subtitle choices are stored only in the detail view model; short-TV mode keeps none.
        if (isShortTvMode()) {
            return
        }
        detailViewModel.updateSubtitleSelection(
            state.primaryCaption?.captionId,
            state.primaryCaption?.languageCode
        )
    }

    fun requestPlayerFocus() {
        binding?.tvPlayerView?.requestFocus()
    }

    private fun onTrialEntryClick(v: View) {
        onTrialEntryClickSource("trial_entry_click")
    }

    fun bindKeyListeners() {
        val b = binding ?: return
        // The click listener handles touch or generic clicks; the key listener below handles
        // remote keys.
        b.trialEntryView.setOnClickListener(::onTrialEntryClick)
        b.trialEntryView.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    onTrialEntryClickSource("trial_entry_ok_key")
                    true
                }
                else -> b.tvPlayerView.dispatchKeyEvent(event)
            }
        }
    }

    /**
     * Returns true, having opened the VIP page, only for a key-down OK or Enter while the trial
     * entry is visible; otherwise the caller keeps the event.
     */
    fun handleOkKey(event: KeyEvent): Boolean {
        val b = binding ?: return false
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (b.trialEntryView.visibility != View.VISIBLE) return false
        if (event.keyCode != KeyEvent.KEYCODE_DPAD_CENTER && event.keyCode != KeyEvent.KEYCODE_ENTER) return false
        onTrialEntryClickSource("trial_entry_ok_key")
        return true
    }

    fun isPreRollAdVisible(): Boolean {
        val activity = getActivityHost() as? DetailPlayerActivity
        return activity != null && activity.isAdShowing()
    }

    fun isShortTvMode(): Boolean {
        val activity = getActivityHost() as? DetailPlayerActivity
        // Returns false when the host is gone, so mode routing falls back to the detail view model
        // during teardown.
        return activity != null && activity.subjectType == 7
    }

    /**
     * Checks run in priority order: a pre-roll ignores the toggle, a visible pause ad is
     * dismissed, a playing player is paused and the pause ad attempted, and otherwise playback
     * resumes with a delayed probe.
     */
    fun togglePlayPause() {
        val activity = getActivityHost() as? DetailPlayerActivity
        if (activity != null && activity.isAdShowing()) {
            AppLogger.d(TAG, "前贴广告展示中，忽略播放/暂停切换")
            return
        }
        if (activity != null && activity.isPlayerPaused()) {
            activity.dismissAd()
            AppLogger.d(TAG, "OK 键：关闭暂停广告，恢复播放")
            return
        }
        if (PlayerHolder.isPlaying()) {
            PlayerHolder.pause()
            getPlaybackTracker()?.trackPause()
            binding?.tvPlayerView?.updatePlayPauseState(false)
            AppLogger.d(TAG, "暂停播放")
            showPauseAd()
        } else {
            val beforePositionMs = PlayerHolder.getPositionMs()
            val beforeIsPlaying = PlayerHolder.isPlaying()
            reportProbeLog(
                stage = "full_play_request",
                fields = mapOf(
                    "log_path" to "ui/fullscreen/play_request",
                    "source" to "toggle_play_pause",
                    "before_is_playing" to beforeIsPlaying,
                    "before_position_ms" to beforePositionMs,
                    "before_duration_ms" to PlayerHolder.getDurationMs(),
                    "is_preroll_ad_visible" to (activity != null && activity.isAdShowing()),
                    "is_pause_ad_visible" to (activity != null && activity.isPlayerPaused()),
                    "player_ui_state" to (binding?.tvPlayerView?.getController()?.getUiState()?.name ?: "unknown")
                ),
                level = "i"
            )
            PlayerHolder.play()
            getPlaybackTracker()?.trackPlay()
            binding?.tvPlayerView?.updatePlayPauseState(true)
            // The activity is told of the resume only on this path, not when a pause ad is
            // dismissed.
            activity?.onPlaybackResumed()
            AppLogger.d(TAG, "恢复播放")
            scheduleFullScreenPlayRequestProbe("toggle_play_pause", beforeIsPlaying, beforePositionMs)
        }
    }

    /**
     * Each stage is reported twice with the same fields, once under playback_issue and once under
     * video_audio_quality.
     */
    private fun reportProbeLog(stage: String, fields: Map<String, Any?> = emptyMap(), level: String = "i") {
        logPlaybackIssue(stage, fields, level)
        logVideoAudioQuality(stage, fields, level)
    }

    private fun logPlaybackIssue(stage: String, fields: Map<String, Any?>, level: String) {
        FeedbackIssueLogHelper.report("FullScreenFragment", "playback_issue", stage, fields, level)
    }

    private fun logVideoAudioQuality(stage: String, fields: Map<String, Any?>, level: String) {
        FeedbackIssueLogHelper.report("FullScreenFragment", "video_audio_quality", stage, fields, level)
    }

    /**
     * Each event switches the dub session in the view model of the current mode at the given seek
     * position. It then sets the language label, using the default when the event's language is
     * blank.
     */
    suspend fun observeAudioLanguageSwitchEvent() {
        audioLanguageManager.switchEvents().collect { event ->
            if (isShortTvMode()) {
                shortTvViewModel.switchDub(event.newSubjectId, event.seekMs)
            } else {
                detailViewModel.switchDubSession(event.newSubjectId, event.seekMs)
            }
            var languageText = event.language
            if (languageText.isBlank()) {
                languageText = getString(R.string.tv_player_language)
            }
            binding?.tvPlayerView?.getControlBar()?.updateLanguageText(languageText)
            binding?.tvPlayerView?.getSettingsPanel()?.notifyLanguageDataChanged()
            AppLogger.d(
                TAG,
                "处理配音切换事件: language=${event.language}, newSubjectId=${event.newSubjectId}, seek=${event.seekMs}ms"
            )
        }
    }

    suspend fun observeDubInfo() {
        detailViewModel.dubInfo.collect { result ->
            if (result is Resource.Success) {
                // A null item list becomes empty, so the manager is always handed a list.
                val items = result.data.items ?: emptyList()
                audioLanguageManager.setDubs(items, detailViewModel.getPlaybackSubjectId())
                binding?.tvPlayerView?.getSettingsPanel()?.notifyLanguageDataChanged()
                val canSwitchAudio = audioLanguageManager.hasMultipleLanguages()
                val lanName = audioLanguageManager.languageState().value.currentDub?.lanName
                // The current dub's name is shown only when more than one language is available;
                // otherwise the generic language label is kept.
                if (canSwitchAudio && lanName != null && !lanName.isBlank()) {
                    binding?.tvPlayerView?.getControlBar()?.updateLanguageText(lanName)
                } else {
                    binding?.tvPlayerView?.getControlBar()?.updateLanguageText(getString(R.string.tv_player_language))
                }
                AppLogger.d(
                    TAG,
                    "全屏收到配音列表: count=${items.size}, canSwitchAudio=$canSwitchAudio, current=${lanName ?: "none"}"
                )
            } else if (result is Resource.Failure) {
                AppLogger.v(TAG, "配音列表加载失败: ${result.message}")
            }
        }
    }

    suspend fun observeEpisodeChange() {
        // Emissions before the subject title is available are skipped, so the title is never
        // overwritten with an empty value here.
        detailViewModel.currentEpisode.collect {
            val subjectState = detailViewModel.subjectInfo.value
            val title = (if (subjectState is Resource.Success) subjectState.data?.title else null)
                ?: return@collect
            updateTitle(title)
            updatePlayerStateUi(
                binding?.tvPlayerView?.getController()?.getUiState()
                    ?: TvPlayerController.PlayerUiState.HIDDEN
            )
        }
    }

    /**
     * Each successful play-info load rebuilds the quality options from the new stream list.
     */
    private suspend fun observePlayInfo() {
        detailViewModel.playInfo.collect { result ->
            if (result is Resource.Success) {
                refreshQualityOptions()
            }
        }
    }

    suspend fun observeShortTvCaptions() {
        shortTvViewModel.captions.collect { state ->
            AppLogger.d("ShortTvPlayback", "fullscreen_caption_update miniId=${state.miniId} count=${state.captions.size}")
            // Short-TV captions are set without the caption context that the detail path passes.
            subtitleRuntime?.setCaptions(state.captions)
        }
    }

    suspend fun observeShortTvDubs() {
        shortTvViewModel.dubs.collect { result ->
            if (result is Resource.Success) {
                val dubs = result.data
                audioLanguageManager.setDubs(dubs, shortTvViewModel.currentSubjectId())
                binding?.tvPlayerView?.getSettingsPanel()?.notifyLanguageDataChanged()
                // Unlike observeDubInfo, the current dub's name is shown without checking for
                // multiple languages.
                val lanName = audioLanguageManager.languageState().value.currentDub?.lanName
                binding?.tvPlayerView?.getControlBar()?.updateLanguageText(
                    lanName ?: getString(R.string.tv_player_language)
                )
                AppLogger.d("ShortTvPlayback", "fullscreen_dub_update count=${dubs.size} current=${lanName ?: ""}")
            } else if (result is Resource.Failure) {
                AppLogger.v("ShortTvPlayback", "fullscreen_dub_error message=${result.message ?: ""}")
            }
        }
    }

    suspend fun observeShortTvEpisodeChange() {
        // Skips emissions until the short info has a title, then refreshes the title and the
        // quality options for the new episode.
        shortTvViewModel.currentEpisode.collect {
            val shortState = shortTvViewModel.shortInfo.value
            val title = (if (shortState is Resource.Success) shortState.data?.title else null)
                ?: return@collect
            updateTitle(title)
            refreshQualityOptions()
        }
    }

    suspend fun observeShortTvInfo() {
        shortTvViewModel.shortInfo.collect { result ->
            if (result is Resource.Success) {
                updateTitle(result.data.title ?: "")
                updatePlayerStateUi(
                    binding?.tvPlayerView?.getController()?.getUiState()
                        ?: TvPlayerController.PlayerUiState.HIDDEN
                )
            }
        }
    }

    /**
     * Logs up to three captions as a preview. When no subtitle runtime exists, the safe call below
     * skips injection after the log.
     */
    suspend fun observeStreamCaptions() {
        detailViewModel.captionCache.collect { state ->
            val preview = state.captions.take(3).joinToString(" | ") {
                "id=${it.captionId}, lang=${it.language}, code=${it.languageCode}, format=${it.format}, url=${it.url}"
            }
            AppLogger.d(
                TAG,
                "收到流字幕状态: subjectId=${state.subjectId}, streamId=${state.streamId}, " +
                    "count=${state.captions.size}, preview=$preview"
            )
            if (subtitleRuntime == null) {
                AppLogger.v(TAG, "subtitleManager 未初始化，跳过字幕注入")
            }
            val captionContext = detailViewModel.buildTvPlayerParams(state.subjectId)
            subtitleRuntime?.setCaptions(state.captions, captionContext)
        }
    }

    suspend fun observeSubtitleState() {
        // Collection never starts if the runtime is null when this coroutine launches.
        val subtitleStates = subtitleRuntime?.state ?: return
        subtitleStates.collect { state ->
            updateSubtitleSelection(state)
            binding?.tvPlayerView?.getSettingsPanel()?.notifyLanguageDataChanged()
        }
    }

    /**
     * Callback removal and the poll stop mirror onResume, so the player cannot call into the
     * fragment while it is paused.
     */
    override fun onPause() {
        super.onPause()

        reportProbeLog(
            stage = "full_on_pause",
            fields = mapOf(
                "log_path" to "ui/fullscreen/lifecycle",
                "is_playing" to PlayerHolder.isPlaying(),
                "position_ms" to PlayerHolder.getPositionMs(),
                "duration_ms" to PlayerHolder.getDurationMs()
            ),
            level = "i"
        )

        // 解除绑定
        PlayerHolder.removeCallback(playerCallback)

        // 停止进度轮询
        mainHandler.removeCallbacks(progressRunnable)

        AppLogger.d(TAG, "全屏播放 onPause，停止进度轮询")
    }

    /**
     * Order matters here: visuals are recovered, then focus or the trial state is handled, then ad
     * or auto-play branches run, and only then are the callback and poll registered.
     */
    override fun onResume() {
        super.onResume()

        reportProbeLog(
            stage = "full_on_resume",
            fields = mapOf(
                "log_path" to "ui/fullscreen/lifecycle",
                "is_playing" to PlayerHolder.isPlaying(),
                "has_auto_play_on_enter" to hasAutoPlayedOnEnter,
                "is_current_user_vip" to isCurrentUserVip,
                "pending_restore_focus_after_vip_pay" to pendingRestoreFocus
            ),
            level = "i"
        )
        recoverVisualOnResume()
        // Returning from a VIP page opened by user action resets the controller and refocuses the
        // player after 100 ms. Otherwise a non-VIP user has trialLimitReached cleared so the limit
        // can fire again.
        if (pendingRestoreFocus) {
            pendingRestoreFocus = false
            binding?.tvPlayerView?.getController()?.updateUiState(
                TvPlayerController.PlayerUiState.INITIAL
            )
            binding?.tvPlayerView?.postDelayed({
                requestPlayerFocus()
            }, 100)
        } else if (!isCurrentUserVip) {
            trialLimitReached = false
            updatePlayerStateUi(
                binding?.tvPlayerView?.getController()?.getUiState() ?: TvPlayerController.PlayerUiState.HIDDEN
            )
        }

        val activity = getActivityHost() as? DetailPlayerActivity

        // Branch order gives a pre-roll priority over the pause ad, and both over auto-play.
        if (activity != null && activity.isAdShowing()) {
            // 前贴广告展示中，不操作播放/暂停
            reportProbeLog(
                stage = "full_resume_preroll_wait",
                fields = mapOf(
                    "log_path" to "ui/fullscreen/transition",
                    "reason" to "preroll_visible",
                    "is_playing" to PlayerHolder.isPlaying()
                ),
                level = "i"
            )
            AppLogger.d(TAG, "进入全屏时前贴广告展示中，等待广告关闭后再播放")
        } else if (activity != null && activity.isPlayerPaused()) {
            reportProbeLog(
                stage = "full_resume_pause_ad_transition",
                fields = mapOf(
                    "log_path" to "ui/fullscreen/transition",
                    "reason" to "pause_ad_visible",
                    "is_playing" to PlayerHolder.isPlaying()
                ),
                level = "i"
            )
            hidePlayButton()
            hideLoadingState()
            // 暂停广告展示中，使用组合动画过渡到全屏暂停广告
            activity.showAdCard(
                getCurrentTitle(),
                {
                    PlayerHolder.play()
                    getPlaybackTracker()?.trackPlay()
                    binding?.tvPlayerView?.updatePlayPauseState(true)
                    binding?.tvPlayerView?.requestFocus()
                },
                { AppLogger.d(TAG, "组合过渡动画完成") }
            )
            AppLogger.d(TAG, "进入全屏时暂停广告展示中，组合动画过渡到全屏暂停广告")
        } else if (!hasAutoPlayedOnEnter && !PlayerHolder.isPlaying()) {
            // 首次进入全屏：自动开始播放
            PlayerHolder.play()
            getPlaybackTracker()?.trackPlay()
            binding?.tvPlayerView?.updatePlayPauseState(true)
            reportProbeLog(
                stage = "full_enter_auto_play",
                fields = mapOf(
                    "log_path" to "ui/fullscreen/transition",
                    "reason" to "first_enter_fullscreen",
                    "after_start_is_playing" to PlayerHolder.isPlaying(),
                    "position_ms" to PlayerHolder.getPositionMs(),
                    "duration_ms" to PlayerHolder.getDurationMs()
                ),
                level = "i"
            )
            AppLogger.d(TAG, "进入全屏自动播放")
        }
        // Set after every branch, so a first resume spent waiting on an ad also uses up auto-play.
        hasAutoPlayedOnEnter = true

        PlayerHolder.addCallback(playerCallback)
        // 重启进度轮询
        mainHandler.post(progressRunnable)

        // A render probe is scheduled on every resume.
        scheduleFullScreenRenderProbe()
        AppLogger.d(TAG, "全屏播放 onResume，启动进度轮询")
    }

    /**
     * Skips when an ad overlay is visible or the player is not playing. Otherwise it hides any
     * leftover loading overlay and shows the pause icon state.
     */
    private fun recoverVisualOnResume() {
        val activity = getActivityHost() as? DetailPlayerActivity ?: return
        if (activity.isAdShowing() || activity.isPlayerPaused()) {
            reportProbeLog(
                stage = "full_resume_visual_recover_skip",
                fields = mapOf(
                    "log_path" to "ui/fullscreen/ui_state",
                    "reason" to "ad_overlay_visible"
                ),
                level = "i"
            )
            return
        }
        if (!PlayerHolder.isPlaying()) {
            reportProbeLog(
                stage = "full_resume_visual_recover_skip",
                fields = mapOf(
                    "log_path" to "ui/fullscreen/ui_state",
                    "reason" to "player_not_playing"
                ),
                level = "i"
            )
            return
        }
        hideLoadingState()
        binding?.tvPlayerView?.updatePlayPauseState(true)
        reportProbeLog(
            stage = "full_resume_visual_recover_apply",
            fields = mapOf(
                "log_path" to "ui/fullscreen/ui_state",
                "result" to "loading_hidden",
                "position_ms" to PlayerHolder.getPositionMs(),
                "duration_ms" to PlayerHolder.getDurationMs()
            ),
            level = "i"
        )
        AppLogger.d(TAG, "onResume 播放态自愈：收敛全屏 loading 覆盖层")
    }

    /**
     * Removes the poll and player callback, releases the subtitle runtime and controller, and
     * clears view callbacks before calling super.
     */
    override fun onDestroyView() {
        // 清理回调
        mainHandler.removeCallbacks(progressRunnable)
        PlayerHolder.removeCallback(playerCallback)
        binding?.tvPlayerView?.releaseSubtitleRuntime()
        subtitleRuntime = null
        binding?.tvPlayerView?.getControlBar()?.setCallback(null)
        binding?.tvPlayerView?.getController()?.setOnPlayerStateChangeListener(null)
        binding?.tvPlayerView?.getController()?.release()
        binding?.tvPlayerView?.getSettingsPanel()?.callback = null

        super.onDestroyView()
    }

    /**
     * bindPlayerView must run before observeViewModel so subtitleRuntime and the panel callbacks
     * exist when the collectors start.
     */
    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        bindPlayerView()
        // 初始化阶段先隐藏加载指示器
        hideLoadingIndicator()
        observeViewModel()
    }

    /**
     * The player view receives initial focus.
     */
    override fun getInitialFocusView(): View? = binding?.tvPlayerView

    companion object Fragments {
        private const val TAG = "FullScreenFragment"
        private const val ERROR_CODE_SEVERE_UNDERRUN = 4003

        /**
         * 创建 Fragment 实例（需要 subjectId）
         */
        fun newInstance(subjectId: String): FullScreenFragment =
            FullScreenFragment().apply {
                // Writes the key that getSubjectIdArgument reads back.
                arguments = Bundle().apply { putString("subjectId", subjectId) }
            }
    }
}
