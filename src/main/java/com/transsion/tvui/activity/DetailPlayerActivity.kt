/*
 * Hosts a TV detail page in which one shared player container floats over a detail fragment,
 * either the regular DetailFragment or the short-TV fragment when subjectType is 7, and a
 * FullScreenFragment pushed onto the back stack. Setup injects the page fields, starts tracking,
 * places the player, wires the sticky and ad controllers, adds the fragment and loads the subject
 * through the view model that matches the type. A new intent resets the fields and runs
 * switchSubject. The isFullScreen flag is shared state: entering fullscreen sets it, while
 * restoreDetailPage, closeOverlays and the back stack listener clear it. Pause records the play
 * state, and resume waits out a 500 ms cooldown, reattaches the surface, probes for a black screen
 * and resumes playback.
 */
package com.transsion.tvui.activity

import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.binding.DetailPlayerBinding
import com.therouter.TheRouter
import com.transsion.baselib.helper.FeedbackIssueLogHelper
import com.transsion.baseui.R
import com.transsion.baseui.activity.BaseActivity
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvui.R as TvR
import com.transsion.tvui.ad.AdController
import com.transsion.tvui.controller.DetailStickyController
import com.transsion.tvui.fragment.DetailFragment
import com.transsion.tvui.fragment.FullScreenFragment
import com.transsion.tvui.fragment.ShortTvDetailFragment
import com.transsion.tvui.viewmodel.DetailPlayerViewModel
import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import logging.AppLogger
import app.pagelog.LogViewConfig
import com.transsion.tvui.constants.VipPayPageFrom
import vip.VipNavigator
import resource.Resource
import tracking.PlaybackTracker
import kotlin.math.max

/**
 * The two delegating controllers exist only between onCreateExtra and onDestroy. Every public
 * helper that forwards to them uses a safe call, so outside that window those helpers do nothing
 * or report false.
 */
class DetailPlayerActivity : BaseActivity<DetailPlayerBinding>() {
    companion object {
        private const val TAG = "DetailPlayerActivity"

        // 短剧作品类型
        private const val SUBJECT_TYPE_SHORT_TV = 7
    }

    /**
     * Both view models are declared, but subjectType picks which one loads and stops loading.
     * saveLoadDuration and the tracking collector always read detailViewModel, even for short-TV
     * subjects.
     */
    val detailViewModel: DetailPlayerViewModel by viewModels()
    val shortTvViewModel: ShortTvDetailViewModel by viewModels()


    /**
     * Stays true from enterFullScreen or switchToFullScreen until a restore path clears it. While
     * it is true, applyPlayerWindow ignores the window updates pushed by the sticky controller.
     */
    private var isFullScreen = false
    /**
     * Readable from outside but written only here. Unlike subjectType and the URLs, onNewIntent
     * does not clear it before injecting again.
     */
    var subjectId = ""
        private set
    private var subjectTitle: String = ""
    private var pendingSubjectTitle: String = ""
    private var stickyController: DetailStickyController? = null
    private var adController: AdController? = null

    // 播放器状态恢复相关
    private var wasPlaying = false // 页面离开前是否在播放
    private var pauseTimeMs = 0L // 页面离开时刻（elapsedRealtime）
    private var resumeJob: Job? = null // 恢复延迟 Job，支持取消
    private var renderProbeJob: Job? = null // 恢复后渲染健康检查 Job，支持取消
    /**
     * Set before leaving for the VIP page and consumed exactly once by the next resume job,
     * whether or not the restart condition holds.
     */
    private var pendingRestartFromVip = false

    /**
     * Compared with SUBJECT_TYPE_SHORT_TV to choose the fragment, view model and loading path.
     * onNewIntent sets it back to 0 before injecting again.
     */
    var subjectType = 0
        private set
    private var coverUrl = ""
    private var thumbUrl = ""
    private var pageFrom: String = "unknown"
    /**
     * -1 is the default that onNewIntent restores before a new subject's values are injected.
     */
    private var _sourceTypeFlag = -1

    private val _playbackTracker = PlaybackTracker()

    //加载打点
    private var needReportLoad = true
    /**
     * An elapsedRealtime base. The load_duration reports measure from here, and resetLoadTracking
     * restarts it.
     */
    private var loadStartTime = 0L

    // 聚合追踪状态订阅启动保护（仅订阅一次）
    private var trackingObserved = false

    /**
     * Kept as a field so that onDestroy can remove the same listener instance it registered.
     */
    private val backStackListener = FragmentManager.OnBackStackChangedListener {
        handleBackStackChanged()
    }

    /**
     * The guard stops a second call from starting a duplicate collector. repeatOnLifecycle cancels
     * the block on STOP and runs it again on START, so collectTrackingState, which suspends until
     * it is cancelled, only feeds the tracker while the page is started.
     */
    private fun observeTrackingState() {
        if (trackingObserved) return
        trackingObserved = true
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observeTrackingState(this)
                collectTrackingState()
            }
        }
    }

    override fun shouldUseHardwareLayer(): Boolean = false

    /**
     * Builds the page-view record for the detail page, with the source page, the content id and,
     * for subject types 1 and 2 only, a content_type.
     */
    override fun createReportInfo() = LogViewConfig("content_detail").apply {
        fromPage = pageFrom
        extras.put("content_id", subjectId)
        applyContentType(this, subjectType)
    }

    override fun createViewBinding(): DetailPlayerBinding =
        DetailPlayerBinding.inflate(layoutInflater)

    /**
     * Order matters here. Injection runs first so the tracker and the report see the routed
     * values. The player container is set up before the sticky controller, because its callbacks
     * move that container. The fragment is committed with commitNow so getCurrentFragment already
     * finds it when focus is set and loading starts.
     */
    override fun onCreateExtra(savedInstanceState: Bundle?) {
        TheRouter.inject(this)
        // 初始化追踪信息
        _playbackTracker.update(
            pageFrom,
            subjectId,
            subjectType,
            "",
            false,
            _sourceTypeFlag
        )
        applyContentType(reportInfo, subjectType)
        resetLoadTracking(subjectId)

        // 启动聚合追踪状态收集
        observeTrackingState()
        observePaidPreviewEvents()

        AppLogger.info(
            TAG,
            "initView subjectId=$subjectId, subjectType=$subjectType, " +
                    "hasCover=${coverUrl.isNotBlank()}, hasThumb=${thumbUrl.isNotBlank()}, pageFrom=$pageFrom"
        )

        //初始化播放器
        PlayerHolder.setupPlayerInContainer(this, binding.playerViewContainer)
        // The lambdas read the activity state each time they are called, so the controller always
        // sees the current subject type and fullscreen flag rather than values fixed at
        // construction.
        stickyController = DetailStickyController(
            binding,
            detailViewModel,
            shortTvViewModel,
            this,
            { isShortTvSubject() },
            { isFullScreen },
            { enable -> setPlayerFocusEnabled(enable) },
            { left, top, width, height ->
                applyPlayerWindow(left, top, width, height)
            },
        )
        stickyController?.bindStickyHeader()
        binding.ivVideoLoading.hideLoading()
        // 创建广告控制器
        adController = AdController(binding).apply {
            // The callback passed to attach ends ad playback through endAdPlayback.
            attach(this@DetailPlayerActivity) {
                // 结束广告播放
                endAdPlayback()
            }
        }
        // 添加Fragment
        if (savedInstanceState == null) {
            // Only on a fresh start, because after recreation the FragmentManager restores the
            // previous fragment and adding again would create a duplicate.
            val (fragment, tag) = createInitialFragment()
            supportFragmentManager.beginTransaction()
                .add(TvR.id.fragmentContainer, fragment, tag)
                .commitNow()
        }

        // 播放器容器不抢焦点，详情页焦点可用
        setPlayerFocusEnabled(true)
        // 监听Back Stack变化
        supportFragmentManager.addOnBackStackChangedListener(backStackListener)
        // 加载详情
        loadSubject()
    }

    /**
     * Runs when a new intent arrives. It ignores blank targets and a repeat of the current id. It
     * then stops the old tracking, clears the state held by the view model of the previous type,
     * closes the drawer and fullscreen, swaps the fragment if the type changed, and loads. For
     * example, going from type 7 to type 1 clears shortTvViewModel, removes ShortTvDetailFragment
     * and adds DetailFragment before detailViewModel reloads.
     */
    fun switchSubject(previousSubjectId: String, previousSubjectType: Int, targetSubjectId: String) {
        if (targetSubjectId.isBlank()) {
            AppLogger.warn(TAG, "忽略详情切换：targetSubjectId 为空")
            return
        }
        if (previousSubjectId == targetSubjectId) {
            AppLogger.info(TAG, "重复打开同一详情，忽略切换：subjectId=$targetSubjectId")
            return
        }

        resetPlaybackTracking("subject_change")
        resetLoadTracking(targetSubjectId)
        resetTracking()

        // Disables both the ad and sticky controllers during the switch. Nothing in this method
        // turns them back on.
        setStickyEnabled(false)
        adController?.reset()
        if (previousSubjectType == SUBJECT_TYPE_SHORT_TV) {
            shortTvViewModel.clearSubject()
        } else {
            detailViewModel.resetSessionState()
        }

        closeOverlays()
        ensureFragmentAttached()
        updateFragmentDetails()
        loadSubject()
    }

    private fun resetPlaybackTracking(
        sourcePage: String
    ) {
        _playbackTracker.stop(sourcePage)
    }

    /**
     * Restarts the load timer and arms needReportLoad. Whichever of saveLoadDuration,
     * onSubjectLoadFailed or onSubjectInfoReady runs first then writes load_duration, and the
     * other two do nothing.
     */
    private fun resetLoadTracking(targetSubjectId: String) {
        loadStartTime = SystemClock.elapsedRealtime()
        needReportLoad = true
        reportInfo.autoStart = false
        reportInfo.sourcePage = ""
        applyContentType(reportInfo, subjectType)
    }

    /**
     * Short-TV subjects load through shortTvViewModel with the id. All others ask detailViewModel
     * to reload.
     */
    private fun loadSubject() {
        if (isShortTvSubject()) {
            shortTvViewModel.loadSubject(subjectId)
            AppLogger.info("ShortTvPlayback", "activity_load_short_tv subjectId=$subjectId")
        } else {
            detailViewModel.requestSubjectReload(subjectId)
        }
    }

    /**
     * Lets the visible detail fragment realign its player. When neither fragment is present, the
     * callback runs immediately so callers still continue.
     */
    private fun syncDetailPage(afterDetailReady: (() -> Unit)? = null) {
        when (val fragment = getCurrentFragment()) {
            is DetailFragment -> fragment.syncDetail(afterDetailReady)
            is ShortTvDetailFragment -> fragment.syncPlayerBoundsWithCallback(afterDetailReady, true)
            else -> afterDetailReady?.invoke()
        }
    }

    /**
     * Called from onPause when the subject has not reported a load result yet, so leaving mid-load
     * still records a duration. For example, with loadStartTime 10000 and onPause at 12350,
     * load_duration is "2350". The max call keeps the value from going negative.
     */
    private fun saveLoadDuration() {
        if (!needReportLoad) return
        val detailViewData = detailViewModel.getSubjectState().value
        // This is null unless the state is Resource.Success. In that case auto-start stays off
        // and no source page is set.
        val subjectInfo = (detailViewData as? Resource.Success<*>)?.data as BffSubjectInfo?
        val loadDuration = max(SystemClock.elapsedRealtime() - loadStartTime, 0L)
        reportInfo?.apply {
            autoStart = subjectInfo != null
            if (subjectInfo != null) {
                val resolvedSubjectType =
                    subjectInfo.subjectType.takeIf { it > 0 } ?: subjectType
                sourcePage = subjectInfo.ops ?: ""
                applyContentType(this, resolvedSubjectType)
            }
            extras.put("load_duration", loadDuration.toString())
        }
        needReportLoad = false
    }

    /**
     * Marks a failed load: auto-start is off and the elapsed time is recorded once.
     */
    fun onSubjectLoadFailed() {
        if (!needReportLoad) return
        val loadDuration = max(SystemClock.elapsedRealtime() - loadStartTime, 0L)
        reportInfo?.apply {
            autoStart = false
            extras.put("load_duration", loadDuration.toString())
        }
        needReportLoad = false
    }

    /**
     * Updates the tracker and the report on every call, so that later refreshes keep the source
     * page and type current. Only the first call after resetLoadTracking records load_duration and
     * sets auto-start. A blank server id falls back to the page's subjectId.
     */
    fun onSubjectInfoReady(subjectInfo: BffSubjectInfo) {
        val resolvedSubjectId = subjectInfo.subjectId?.takeIf { it.isNotBlank() } ?: subjectId
        val resolvedSubjectType = subjectInfo.subjectType.takeIf { it > 0 } ?: subjectType
        val resolvedSourcePage = subjectInfo.ops ?: ""
        // 更新追踪信息，统一管理追踪数据
        _playbackTracker.update(
            pageFrom,
            resolvedSubjectId,
            resolvedSubjectType,
            resolvedSourcePage,
            subjectInfo.hasResource,
            _sourceTypeFlag
        )
        applyContentType(reportInfo, resolvedSubjectType)
        reportInfo.sourcePage = resolvedSourcePage
        if (!needReportLoad) return
        val loadDuration = max(SystemClock.elapsedRealtime() - loadStartTime, 0L)
        reportInfo?.apply {
            autoStart = true
            extras.put("load_duration", loadDuration.toString())
        }
        needReportLoad = false
    }

    // 作品类型 1、2 分别上报为 "0"、"1"，其余类型不上报
    private fun applyContentType(config: LogViewConfig?, rawSubjectType: Int) {
        val contentType = when (rawSubjectType) {
            1 -> "0"
            2 -> "1"
            else -> null
        }
        if (contentType == null) {
            config?.extras?.remove("content_type")
            return
        }
        config?.extras?.put("content_type", contentType)
    }

    // 同时记入播放问题与音画质量两类反馈日志
    private fun logPlaybackEvent(stage: String, fields: Map<String, Any> = emptyMap(), level: String = "i") {
        logPlaybackIssue(stage, fields, level)
        logVideoAudioQuality(stage, fields, level)
    }

    private fun logPlaybackIssue(stage: String, fields: Map<String, Any>, level: String) {
        FeedbackIssueLogHelper.report(TAG, "playback_issue", stage, fields, level)
    }

    private fun logVideoAudioQuality(stage: String, fields: Map<String, Any>, level: String) {
        FeedbackIssueLogHelper.report(TAG, "video_audio_quality", stage, fields, level)
    }

    /**
     * Writes the time since the report's startTime. onPause calls it each time, so the last pause
     * overwrites earlier values.
     */
    private fun saveStayDuration() {
        val config = reportInfo ?: return
        val duration = max(SystemClock.elapsedRealtime() - config.startTime, 0L)
        config.extras.put("duration", duration.toString())
    }

    /**
     * Unlike observeTrackingState this has no guard. Here it is called only from onCreateExtra, so
     * a single collector loop is started.
     */
    private fun observePaidPreviewEvents() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                observePaidPreviewEvents(this)
            }
        }
    }

    /**
     * collectLatest keeps only the newest tracking state and copies its pay fields into the
     * tracker. It suspends until repeatOnLifecycle cancels it.
     */
    private suspend fun collectTrackingState() {
        detailViewModel.trackingState.collectLatest { state ->
            _playbackTracker.updatePayload(
                payTypeCode = state.payTypeCode,
                bizCode = state.bizCode,
                canWatch = state.canWatch,
            )
        }
    }

    private fun resetTracking() {
        // 用当前页面参数重新初始化追踪数据
        _playbackTracker.update(
            pageFrom,
            subjectId,
            subjectType,
            "",
            false,
            _sourceTypeFlag
        )
        applyContentType(reportInfo, subjectType)
    }

    fun markPendingRestartFromVip() {
        pendingRestartFromVip = true
    }

    /**
     * Pauses even when the player does not report playing, which covers buffering. A tracker pause
     * event is recorded only when playback was actually running.
     */
    fun pauseForVipNavigation(scene: String) {
        val wasPlayingBeforePause = PlayerHolder.isPlaying()
        PlayerHolder.pause()
        logPlaybackEvent(
            stage = "vip_pay_navigation_pause",
            fields = mapOf(
                "scene" to scene,
                "was_playing" to wasPlayingBeforePause,
                "position_ms" to PlayerHolder.getPositionMs(),
                "duration_ms" to PlayerHolder.getDurationMs(),
            )
        )
        if (wasPlayingBeforePause) {
            _playbackTracker.trackPause()
            AppLogger.info(TAG, "跳会员页前暂停播放: scene=$scene")
        } else {
            AppLogger.info(TAG, "跳会员页前执行兜底暂停(含缓冲态): scene=$scene")
        }
    }

    // 进入和退出全屏

    /**
     * 进入全屏模式
     */
    fun enterFullScreen() {
        if (isFullScreen) {
            AppLogger.info(TAG, "忽略重复的全屏模式请求")
            return
        }

        isFullScreen = true
        stickyController?.refreshStickyState()

        // 播放器容器铺满父布局
        binding.playerViewContainer.run {
            // Returns without resizing if the container does not have ConstraintLayout parameters.
            // At that point isFullScreen has already been set.
            val params = layoutParams as? ConstraintLayout.LayoutParams ?: return
            params.width = 0
            params.height = 0
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams = params
            translationX = 0f
            translationY = 0f
            pivotX = width / 2f
            pivotY = height / 2f
            scaleX = 1f
            scaleY = 1f
            visibility = View.VISIBLE
        }

        resetPlayerView()
        adController?.onEnterFullScreen()
        // 全屏时设置广告暂停背景
        binding.root.setBackgroundResource(TvR.drawable.bg_pause_ad)

        AppLogger.info(TAG, "进入全屏模式")
    }

    /**
     * 退出全屏模式
     */
    fun exitFullScreen() {
        // ShortTV 详情直接返回独立详情页
        if (getCurrentFragment() is ShortTvDetailFragment) {
            clearAdOverlay()
            restoreDetailPage()
            AppLogger.info(
                TAG,
                "ShortTV 退出全屏：清理暂停广告并返回独立详情页"
            )
            return
        }

        adController?.animateExitFullScreen { fromLeft: Int, fromTop: Int, fromWidth: Int, fromHeight: Int, toLeft: Int, toTop: Int, toWidth: Int, toHeight: Int ->
            applyFullScreenBounds(
                fromLeft,
                fromTop,
                fromWidth,
                fromHeight,
                toLeft,
                toTop,
                toWidth,
                toHeight
            )
        }
        AppLogger.info(TAG, "退出全屏，暂停广告及播放器带动画过渡到半屏")
    }

    /**
     * Restores the detail page first. The animation runs in the callback that fires after the
     * detail sync, so DetailFragment animates from the fullscreen rectangle to a half-screen
     * rectangle that is already up to date.
     */
    private fun applyFullScreenBounds(
        fromLeft: Int,
        fromTop: Int,
        fromWidth: Int,
        fromHeight: Int,
        toLeft: Int,
        toTop: Int,
        toWidth: Int,
        toHeight: Int
    ) {
        clearAdOverlay()
        restoreDetailPage {
            val fragment = supportFragmentManager.findFragmentByTag(
                "DetailFragment"
            ) as? DetailFragment
            fragment?.animateFromFullScreen(
                fromLeft, fromTop, fromWidth, fromHeight,
                toLeft, toTop, toWidth, toHeight
            )
        }

    }

    /**
     * 返回栈变化时，若已离开全屏页则恢复详情页播放器尺寸
     */
    private fun handleBackStackChanged() {
        // Catches exits from fullscreen that went through the back stack instead of
        // restoreDetailPage. restoreDetailPage clears isFullScreen before it pops, so this branch
        // does not sync a second time.
        val fullscreenFrag = supportFragmentManager.findFragmentByTag("FullScreenFragment")
        if (isFullScreen && (fullscreenFrag == null || !fullscreenFrag.isVisible)) {
            isFullScreen = false
            // 同步详情页
            syncDetailPage()
            stickyController?.refreshStickyState()
            AppLogger.info(TAG, "检测到退出全屏，恢复详情页播放器尺寸")
        }
    }

    // 切换作品前关闭抽屉与全屏，并重新显示详情页
    private fun closeOverlays() {
        // The drawer is popped first. If fullscreen is showing, restoreDetailPage already clears
        // the flag, shows the detail fragment and refreshes sticky, so the method returns early.
        val drawer = supportFragmentManager.findFragmentByTag("DetailDrawerFragment")
        if (drawer?.isVisible == true) {
            supportFragmentManager.popBackStackImmediate()
            AppLogger.info(TAG, "切作品前关闭详情抽屉")
        }
        val fullScreen = supportFragmentManager.findFragmentByTag("FullScreenFragment")
        if (fullScreen?.isVisible == true) {
            restoreDetailPage()
            AppLogger.info(TAG, "切作品前退出全屏")
            return
        }
        isFullScreen = false
        val current = getCurrentFragment()
        if (current?.isHidden == true) {
            supportFragmentManager.beginTransaction().show(current).commit()
        }
        stickyController?.refreshStickyState()
    }

    // 页面恢复与播放控制

    private fun schedulePostResumeRenderProbe() {
        renderProbeJob?.cancel()
        renderProbeJob = lifecycleScope.launch {
            delay(1500)
            repeat(3) { attempt ->
                if (isDestroyed || isFinishing) return@launch
                val position = PlayerHolder.getPositionMs()
                delay(700)
                if (isDestroyed || isFinishing) return@launch

                val currentPosition = PlayerHolder.getPositionMs()
                val positionDelta = max(currentPosition - position, 0L)
                val isMoving = positionDelta >= 120
                val isPlaying = PlayerHolder.isPlaying()
                val videoHeight = PlayerHolder.getVideoHeightText().orEmpty()
                val hasVideoOutput = videoHeight.isNotEmpty()
                val containerHidden = binding.playerViewContainer.run {
                    visibility != View.VISIBLE || alpha <= 0f || width <= 0 || height <= 0
                }
                val isOverlayVisible = isPlayerPaused() || isAdShowing()
                val hasUsableRenderSnapshot = hasVideoOutput && !containerHidden
                // 播放进度在走、无广告遮挡，但没有可用画面，视为疑似黑屏
                val isBlackScreen = isPlaying && isMoving && !isOverlayVisible && !hasUsableRenderSnapshot
                val durationMs = PlayerHolder.getDurationMs()
                if (!isBlackScreen) {
                    if (attempt > 0) {
                        logPlaybackEvent(
                            stage = "post_resume_render_probe",
                            fields = mapOf(
                                "result" to "render_recovered",
                                "attempt" to attempt,
                                "position_ms" to currentPosition,
                                "position_delta_ms" to positionDelta,
                                "duration_ms" to durationMs,
                                "video_resolution" to videoHeight.ifBlank { "empty" },
                                "is_in_fullscreen_mode" to isFullScreen,
                                "is_playing" to isPlaying,
                                "has_video_output" to hasVideoOutput,
                                "player_container_hidden" to containerHidden,
                                "player_container_visibility" to binding.playerViewContainer.visibility,
                                "player_container_alpha" to binding.playerViewContainer.alpha,
                                "player_container_width" to binding.playerViewContainer.width,
                                "player_container_height" to binding.playerViewContainer.height,
                                "fragment_container_visibility" to binding.fragmentContainer.visibility,
                                "is_ad_overlay_visible" to isOverlayVisible,
                            )
                        )
                    }
                    return@launch
                }

                if (attempt == 2) {
                    logPlaybackEvent(
                        stage = "post_resume_render_probe",
                        fields = mapOf(
                            "result" to "suspicious_black_screen_after_retry",
                            "attempt" to attempt,
                            "position_ms" to currentPosition,
                            "position_delta_ms" to positionDelta,
                            "duration_ms" to durationMs,
                            "video_resolution" to videoHeight.ifBlank { "empty" },
                            "is_in_fullscreen_mode" to isFullScreen,
                            "pending_restart_from_vip_trial" to pendingRestartFromVip,
                            "has_video_output" to hasVideoOutput,
                            "player_container_hidden" to containerHidden,
                            "player_container_visibility" to binding.playerViewContainer.visibility,
                            "player_container_alpha" to binding.playerViewContainer.alpha,
                            "player_container_width" to binding.playerViewContainer.width,
                            "player_container_height" to binding.playerViewContainer.height,
                            "fragment_container_visibility" to binding.fragmentContainer.visibility,
                            "is_ad_overlay_visible" to isOverlayVisible,
                        ),
                        level = "w"
                    )
                    return@launch
                }

                // The strategy grows from attach to a full surface-view recreation. The logs here
                // number attempts from 1.
                val strategy = if (attempt == 0) "attach" else "recreate_surface_view"
                logPlaybackEvent(
                    stage = "post_resume_render_probe",
                    fields = mapOf(
                        "result" to "suspicious_black_screen",
                        "attempt" to attempt + 1,
                        "recover_strategy" to strategy,
                        "position_ms" to currentPosition,
                        "position_delta_ms" to positionDelta,
                        "duration_ms" to durationMs,
                        "video_resolution" to videoHeight.ifBlank { "empty" },
                        "is_in_fullscreen_mode" to isFullScreen,
                        "pending_restart_from_vip_trial" to pendingRestartFromVip,
                        "has_video_output" to hasVideoOutput,
                        "player_container_hidden" to containerHidden,
                        "player_container_visibility" to binding.playerViewContainer.visibility,
                        "player_container_alpha" to binding.playerViewContainer.alpha,
                        "player_container_width" to binding.playerViewContainer.width,
                        "player_container_height" to binding.playerViewContainer.height,
                        "fragment_container_visibility" to binding.fragmentContainer.visibility,
                        "is_ad_overlay_visible" to isOverlayVisible,
                    ),
                    level = "w"
                )

                val recovered = tryRecoverPlayer(
                    attempt = attempt + 1,
                    strategy = strategy,
                )
                logPlaybackEvent(
                    stage = "post_resume_surface_recover",
                    fields = mapOf(
                        "attempt" to attempt + 1,
                        "strategy" to strategy,
                        "action_success" to recovered,
                        "position_ms" to PlayerHolder.getPositionMs(),
                        "duration_ms" to PlayerHolder.getDurationMs(),
                        "is_in_fullscreen_mode" to isFullScreen,
                    ),
                    level = if (recovered) "i" else "w"
                )
                delay(900)
            }
        }
    }

    /**
     * attach always reports success. The recreate result comes from PlayerHolder. In both cases
     * play is issued again only if the player still reports playing, so a paused player is not
     * started. Any other strategy returns false.
     */
    private fun tryRecoverPlayer(attempt: Int, strategy: String): Boolean {
        return when (strategy) {
            "attach" -> {
                PlayerHolder.attachSurface("post_resume_recover_attach_attempt_$attempt")
                if (PlayerHolder.isPlaying()) {
                    PlayerHolder.play()
                }
                true
            }

            "recreate_surface_view" -> PlayerHolder
                .recreateSurfaceView(
                    this,
                    binding.playerViewContainer,
                    "post_resume_recover_recreate_surface_attempt_$attempt"
                )
                .also {
                    if (it && PlayerHolder.isPlaying()) {
                        PlayerHolder.play()
                    }
                }

            else -> false
        }
    }

    // 播放器尺寸设置与焦点控制

    /**
     * 禁止播放器容器获取焦点，并按 enabled 设置详情页的焦点可用状态
     */
    private fun setPlayerFocusEnabled(enabled: Boolean) {
        binding.playerViewContainer.apply {
            isFocusable = false
            isFocusableInTouchMode = false
        }
        val fragment = getCurrentFragment()
        setFragmentEnabled(enabled)
        // 播放器容器持有焦点时，将焦点交还给详情页
        if (binding.playerViewContainer.hasFocus() && fragment != null) {
            // Posted so the focus request runs after the current layout and focus pass.
            fragment.view?.post {
                focusFragmentView(fragment)
            }
        }
    }

    /**
     * Requests the default view only when nothing inside the fragment already has focus, so
     * existing focus is not moved.
     */
    private fun focusFragmentView(fragment: BaseFragment<*>) {
        if (fragment.view?.findFocus() == null) {
            fragment.getDefaultFocusView()?.requestFocus()
        }
    }

    /**
     * Clips the part of the window above the screen top. For example, left 0, top -100, 960x540
     * gives hiddenTop 100, a render rectangle of 960x440 at top 0, a source of 960x540 and
     * contentOffsetY -100. With top -600 the visible height is -60, so the window is invisible and
     * renderHeight is 1. A zero width gives a source width of 1 and the window is invisible.
     */
    private fun computePlayerWindow(left: Int, top: Int, width: Int, height: Int): PlayerWindowUpdate {
        val sourceWidth = max(width, 1)
        val sourceHeight = max(height, 1)
        // 顶部超出部分不渲染，用内容偏移补偿
        val hiddenTop = max(-top, 0)
        val visibleHeight = sourceHeight - hiddenTop
        val isVisible = width > 0 && height > 0 && visibleHeight > 0
        val renderHeight = max(visibleHeight, 1)
        val renderTop = max(top, 0)
        val contentOffsetY = if (hiddenTop > 0) -hiddenTop.toFloat() else 0f
        return PlayerWindowUpdate(
            left,
            renderTop,
            sourceWidth,
            renderHeight,
            sourceWidth,
            sourceHeight,
            contentOffsetY,
            isVisible
        )
    }

    /**
     * Clears the parent constraints so that the explicit size and translation place the container
     * absolutely. Source size and offset go to PlayerHolder, and the same clipped rectangle goes
     * to the ad controller for both the player window and the ad window.
     */
    fun applyPlayerWindow(left: Int, top: Int, width: Int, height: Int) {
        if (isFullScreen) return
        val update = computePlayerWindow(left, top, width, height)
        val container = binding.playerViewContainer
        val params = container.layoutParams as? ConstraintLayout.LayoutParams ?: return
        params.width = update.renderWidth
        params.height = update.renderHeight
        params.startToStart = ConstraintLayout.LayoutParams.UNSET
        params.endToEnd = ConstraintLayout.LayoutParams.UNSET
        params.topToTop = ConstraintLayout.LayoutParams.UNSET
        params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
        container.layoutParams = params
        container.translationX = update.renderLeft.toFloat()
        container.translationY = update.renderTop.toFloat()
        container.pivotX = update.renderWidth / 2f
        container.pivotY = update.renderHeight / 2f
        container.scaleX = 1f
        container.scaleY = 1f
        container.visibility = if (update.isVisible) View.VISIBLE else View.INVISIBLE
        updatePlayerSourceSize(update.sourceWidth, update.sourceHeight, update.contentOffsetY)
        adController?.updatePlayerWindow(update.renderLeft, update.renderTop, update.renderWidth, update.renderHeight)
        adController?.updateAdWindow(update.renderLeft, update.renderTop, update.renderWidth, update.renderHeight)
    }

    fun updatePlayerSourceSize(sourceWidth: Int, sourceHeight: Int, contentOffsetY: Float) {
        PlayerHolder.updateSourceSize(sourceWidth, sourceHeight, contentOffsetY)
    }

    // 返回键处理

    /**
     * 先把左右键交给当前详情页，再处理返回键、上键与全屏页按键。
     * @param event 按键事件
     * @return 是否已处理该事件
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Left and right keys go to a visible detail fragment first. They are consumed only when
        // the fragment reports them handled.
        if (event.action == KeyEvent.ACTION_DOWN && (event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT || event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
            val currentFragment = getCurrentFragment()
            if (currentFragment?.isVisible == true && dispatchFragmentKey(event)) {
                return true
            }
        }

        if (event.action == KeyEvent.ACTION_DOWN) {
            // While the ad controller reports paused and loading, BACK either closes the
            // fullscreen ad and returns focus to the fullscreen player, or finishes the activity.
            // Either way the key is consumed.
            if (event.keyCode == KeyEvent.KEYCODE_BACK && isPlayerPaused() && isLoadingPlayer()) {
                if (isFullScreenOverlay()) {
                    closeFullScreenAd()
                    if (isFullScreen) {
                        (supportFragmentManager.findFragmentByTag("FullScreenFragment") as? FullScreenFragment)?.requestPlayerFocus()
                    }
                } else {
                    finish()
                }
                return true
            }
            if (event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                val currentFragment = getCurrentFragment()
                if (currentFragment?.isVisible == true) {
                    // DPAD_UP is passed to the fragment but not consumed, so normal dispatch still
                    // runs afterwards.
                    currentFragment.handleDpadUp(event)
                }
            }
            val fullScreenFragment = supportFragmentManager.findFragmentByTag("FullScreenFragment")
            if (fullScreenFragment?.isVisible == true) {
                // Any key pressed while fullscreen is visible goes to handleOkKey, and the event
                // stops here only when that returns true.
                val handled = when (fullScreenFragment) {
                    is FullScreenFragment -> fullScreenFragment.handleOkKey(event)
                    else -> false
                }
                if (handled) {
                    return true
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Back is handled in this order: the paused-and-loading ad state, then fullscreen (end the ad
     * if one is showing, otherwise restore the detail page), then the drawer, then the fragment's
     * own handling, and finally the default finish. An exception from the fragment is printed and
     * falls through to super.
     */
    override fun onBackPressed() {
        if (isPlayerPaused() && isLoadingPlayer()) {
            if (isFullScreenOverlay()) {
                closeFullScreenAd()
                if (isFullScreen) {
                    (supportFragmentManager.findFragmentByTag("FullScreenFragment") as? FullScreenFragment)?.requestPlayerFocus()
                }
            } else {
                finish()
            }
            return
        }
        // 全屏：广告中则结束广告，否则返回详情页
        val fullscreenFragment = supportFragmentManager.findFragmentByTag("FullScreenFragment")
        if (isFullScreen && fullscreenFragment?.isVisible == true) {
            if (isAdShowing()) {
                endAdPlayback()
            } else {
                restoreDetailPage()
            }
            return
        }

        // 详情抽屉：如果抽屉在前台显示，则关闭抽屉回到详情页
        val drawer = supportFragmentManager.findFragmentByTag("DetailDrawerFragment")
        if (drawer?.isVisible == true) {
            supportFragmentManager.popBackStackImmediate()
            return
        }

        // 将返回事件分发给当前详情页处理
        try {
            val current = getCurrentFragment()
            if (current?.isVisible == true && handleFragmentBack()) {
                return
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        super.onBackPressed()
    }

    /**
     * A true result from either fragment consumes the back press. Other fragment types never do.
     */
    private fun handleFragmentBack(): Boolean {
        return when (val current = getCurrentFragment()) {
            is DetailFragment -> current.handleBack()
            is ShortTvDetailFragment -> current.scrollToTopIfNeeded()
            else -> false
        }
    }

    /**
     * 恢复详情页显示：弹出全屏页，重新显示详情页并同步数据
     */
    fun restoreDetailPage(afterDetailSync: (() -> Unit)? = null) {
        // Cleared before popping, so handleBackStackChanged sees the flag already false and skips
        // its own sync.
        isFullScreen = false
        // 隐藏全屏页中央播放按钮
        (supportFragmentManager.findFragmentByTag("FullScreenFragment") as? FullScreenFragment)
            ?.let { fullScreenFragment ->
                fullScreenFragment.binding?.tvPlayerView?.setCenterPlayButtonVisible(false)
            }
        // Runs synchronously, so getCurrentFragment and the show call below act on the detail
        // fragment right after the top entry is removed.
        supportFragmentManager.popBackStackImmediate()
        // 重新显示详情页并同步
        (getCurrentFragment())?.let { current ->
            supportFragmentManager.beginTransaction().show(current)
                .commit()
            syncDetailPage(afterDetailSync)
        }
        stickyController?.refreshStickyState()
        // 全屏背景恢复成详情页背景
        binding.root.setBackgroundColor(getColor(R.color.gray_dark_00))
        AppLogger.info(TAG, "返回详情页")
    }

    /**
     * 切换到全屏模式：调整播放器后隐藏详情页并打开 FullScreenFragment
     */
    fun switchToFullScreen() {
        if (isFullScreen) {
            AppLogger.info(TAG, "忽略重复的全屏切换请求")
            return
        }
        resetPlayerView()

        if (!isAdShowing()) {
            // 无广告时把播放器铺满全屏
            enterFullScreen()
        } else {
            // 广告阶段只标记全屏并切换背景
            isFullScreen = true
            stickyController?.refreshStickyState()
            binding.root.setBackgroundResource(TvR.drawable.bg_pause_ad)
        }

        // 切换到 FullScreenFragment
        val fullScreenFragment: BaseFragment<*> = FullScreenFragment.newInstance(subjectId)
        val transaction = supportFragmentManager.beginTransaction()
        val currentFragment = getCurrentFragment() ?: return
        transaction.hide(currentFragment)
            .add(TvR.id.fragmentContainer, fullScreenFragment, "FullScreenFragment")
            .addToBackStack(null)
            .commit()
        // Runs the commit now so that later isVisible checks on FullScreenFragment see it at once.
        supportFragmentManager.executePendingTransactions()
    }

    // 生命周期

    override fun onStop() {
        super.onStop()
        // 解绑播放器视图
        PlayerHolder.detachPlayerView()
        // 聚合属性追踪：播放停止事件
        resetPlaybackTracking("activity_stop")
        // 停止加载
        if (subjectType == SUBJECT_TYPE_SHORT_TV) {
            shortTvViewModel.stopLoading()
        } else {
            detailViewModel.stopLoading()
        }
    }

    override fun onPause() {
        // The pending resume job is cancelled first so it cannot start playback after this pause.
        renderProbeJob?.cancel()
        // 取消挂起的恢复 Job
        resumeJob?.cancel()
        resumeJob = null
        renderProbeJob = null
        // 加载打点
        saveLoadDuration()
        saveStayDuration()
        // 记录页面离开前播放状态
        wasPlaying = PlayerHolder.isPlaying()

        if (wasPlaying) {
            PlayerHolder.pause()
            // 聚合追踪：用户触发暂停
            _playbackTracker.trackPause()
            AppLogger.info(TAG, "onPause: 页面离开，自动暂停播放")
        } else {
            AppLogger.info(TAG, "onPause: 页面离开时已是暂停态，不触发自动暂停")
        }
        // Read by the next resume to enforce the 500 ms cooldown.
        pauseTimeMs = SystemClock.elapsedRealtime()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // 播放器视图移回容器
        PlayerHolder.moveViewTo(binding.playerViewContainer)

        // For example, if the page paused at 10000 and resumed at 10200, the job waits 300 ms. A
        // gap of more than 500 ms, or the first resume where pauseTimeMs is 0, does not wait.
        resumeJob = lifecycleScope.launch {
            val elapsedSincePause = SystemClock.elapsedRealtime() - pauseTimeMs
            val remaining = (500L - elapsedSincePause).coerceAtLeast(0L)
            if (remaining > 0) {
                AppLogger.info(TAG, "onResume: 快速进出冷却，等待 ${remaining}ms 后恢复播放器")
                delay(remaining)
            }

            PlayerHolder.attachSurface("activity_on_resume")
            logPlaybackEvent(
                stage = "surface_attach_request",
                fields = mapOf(
                    "reason" to "activity_on_resume",
                    "is_in_fullscreen_mode" to isFullScreen,
                    "pending_restart_from_vip_trial" to pendingRestartFromVip,
                )
            )
            schedulePostResumeRenderProbe()

            // 会员页返回后，满足条件时当前集从头播放
            if (pendingRestartFromVip) {
                pendingRestartFromVip = false
                if (!TvServiceLocator.isVip() && detailViewModel.canRestartTrial()) {
                    wasPlaying = false
                    detailViewModel.restartCurrentEpisode()
                    PlayerHolder.seekTo(0)
                    PlayerHolder.play()
                    // 聚合追踪：用户触发继续播放
                    _playbackTracker.trackPlay()
                    AppLogger.info(TAG, "会员页返回，当前集从头播放")
                    return@launch
                } else {
                    AppLogger.info(TAG, "会员页返回，当前播放不满足试看限制，不从头播放")
                }
            }
            // Resumes only if playback was running at the last pause, then clears the flag so a
            // later resume does not play again.
            if (wasPlaying) {
                PlayerHolder.play()
                // 聚合追踪：用户触发继续播放（自动恢复也算）
                _playbackTracker.trackPlay()
                AppLogger.info(TAG, "onResume: 页面返回，自动恢复播放")
                wasPlaying = false
            }
        }
    }


    /**
     * Jobs, tracking, the listener and both controllers are torn down before super. The player is
     * released last, after super.
     */
    override fun onDestroy() {
        renderProbeJob?.cancel()
        renderProbeJob = null
        resumeJob?.cancel()
        resumeJob = null
        // 聚合追踪：播放停止事件
        resetPlaybackTracking("activity_destroy")
        supportFragmentManager.removeOnBackStackChangedListener(backStackListener)
        stickyController?.removeLayoutListener()
        stickyController = null
        adController?.release()
        adController = null

        super.onDestroy()
        PlayerHolder.release()
        AppLogger.info(TAG, "Activity 销毁，释放播放器")
    }

    override fun onNewIntent(intent: Intent) {
        // Captured before injection overwrites the fields, so switchSubject can compare with and
        // clean up the old subject.
        val previousSubjectId = subjectId
        val previousSubjectType = subjectType
        // 终止上一条详情的播放追踪
        resetPlaybackTracking("new_intent")

        super.onNewIntent(intent)
        // 更新 Activity 的 intent，确保 getIntent() 拿到最新数据
        setIntent(intent)

        // 重置旧数据状态
        subjectType = 0
        // Reset before injecting again, so values from the previous subject do not remain.
        coverUrl = ""
        thumbUrl = ""
        pageFrom = "unknown"
        _sourceTypeFlag = -1
        TheRouter.inject(this)
        resetTracking()

        AppLogger.info(
            TAG,
            "onNewIntent previousSubjectId=$previousSubjectId, targetSubjectId=$subjectId, " +
                    "subjectType=$subjectType, hasCover=${coverUrl.isNotBlank()}, " +
                    "hasThumb=${thumbUrl.isNotBlank()}, pageFrom=$pageFrom"
        )

        switchSubject(previousSubjectId, previousSubjectType, subjectId)
    }

    // ==================== 外部接口（供 Fragment / DrawerFragment 调用）====================

    /** 上次因试看到限打开会员页的时刻（elapsedRealtime），用于去重。 */
    var savedPositionMs = 0L

    /** 试看到限：打开会员页，回来后当前集可从头再试看。 */
    fun openVipPayPage() {
        // The flag and the pause happen before navigation, so the next resume sees
        // pendingRestartFromVip.
        onEnterVipPayPage()
        VipNavigator.openVipPay(VipPayPageFrom.CONTENT_VIP_AUTO, subjectId)
    }

    /** 即将进入会员页：暂停播放，并记下回来后从头试看。 */
    fun onEnterVipPayPage() {
        markPendingRestartFromVip()
        pauseForVipNavigation("vip_pay_page")
    }

    fun isPreRollAdSkippable(): Boolean = adController?.isPreRollSkippable() == true

    /** 带着暂停广告退出全屏：广告缩回半屏播放器上。 */
    fun exitFullScreenWithPauseAd() {
        // Unlike exitFullScreen, this restores the page immediately and only runs the ad's exit
        // animation, with a callback that does nothing.
        restoreDetailPage()
        adController?.animateExitFullScreen { _, _, _, _, _, _, _, _ -> }
    }

    /** 恢复播放后收起暂停广告。 */
    fun onPlaybackResumed() {
        clearAdOverlay()
    }

    /** 详情页首帧出来：收起加载指示。 */
    fun onDetailPlaybackStarted() {
        binding.ivVideoLoading.hideLoading()
    }


    /**
     * Returns the screen x, the screen y, the width and the height of the player container, or
     * null before it has a laid-out size.
     */
    fun getPlayerRect(): IntArray? {
        binding.playerViewContainer.run {
            if (width > 0 && height > 0) {
                val location = IntArray(2)
                getLocationOnScreen(location)
                return intArrayOf(location[0], location[1], width, height)
            }
        }
        return null
    }

    /**
     * 把全屏区域、锚点区域与播放器区域同步给广告控制器。
     */
    fun updatePlayerRect(
        fullLeft: Int,
        fullTop: Int,
        fullW: Int,
        fullH: Int,
        anchorLeft: Int,
        anchorTop: Int,
        anchorWidth: Int,
        anchorHeight: Int,
        playerLeft: Int,
        playerTop: Int,
        playerW: Int,
        playerH: Int
    ) {
        adController?.updateBounds(
            fullLeft,
            fullTop,
            fullW,
            fullH,
            anchorLeft,
            anchorTop,
            anchorWidth,
            anchorHeight,
            playerLeft,
            playerTop,
            playerW,
            playerH
        )
    }

    /**
     * 刷新吸顶状态。
     */
    fun forceStickyUpdate(force: Boolean) {
        // The flag is forwarded unchanged to the sticky controller's anchor update.
        stickyController?.updatePlayerAnchor(force)
    }

    // 子 Fragment 读取的封面与缩略图
    fun getCoverUrl(): String = coverUrl
    fun getThumbUrl(): String = thumbUrl

    /**
     * 重置播放器视图布局。
     */
    fun resetPlayerView() {
        PlayerHolder.resetViewLayout()
    }

    fun endAdPlayback() {
        adController?.finishAd()
    }

    /**关闭广告**/
    fun closeFullScreenAd() {
        adController?.closeFullScreenAd()
    }

    fun clearAdOverlay() {
        adController?.clearOverlay()
    }

    fun dismissAd() {
        adController?.dismiss()
    }

    fun notifyAdRefresh() {
        adController?.refresh()
    }

    fun pauseAdPlayback() {
        adController?.pauseAd()
    }

    /**
     * Each of these state queries returns false when there is no ad controller.
     */
    fun isAdShowing(): Boolean = adController?.isAdShowing() == true

    fun isPlayerPaused(): Boolean = adController?.isPlayerPaused() == true

    fun isFullScreenOverlay(): Boolean = adController?.isFullScreenOverlay() == true

    fun isLoadingPlayer(): Boolean = adController?.isLoadingPlayer() == true

    /**
     * 启用或停用广告控制器与吸顶控制器。
     */
    fun setStickyEnabled(enabled: Boolean) {
        adController?.setEnabled(enabled)
        stickyController?.setStickyEnabled(enabled)
    }

    fun setAdVisible(visible: Boolean) {
        adController?.setAdVisible(visible)
    }

    /**
     * Only the two detail fragment types take a focus setting. Any other fragment is left alone.
     */
    fun setFragmentEnabled(enabled: Boolean) {
        val currentFragment = getCurrentFragment() ?: return
        when (currentFragment) {
            is DetailFragment -> currentFragment.setFocusEnabled(enabled)
            is ShortTvDetailFragment -> currentFragment.setFocusEnabled(enabled)
        }
    }

    /**
     * The short-TV tag is checked first. FullScreenFragment is never returned, so during
     * fullscreen this gives the hidden detail fragment.
     */
    fun getCurrentFragment(): BaseFragment<*>? {
        return supportFragmentManager.findFragmentByTag("ShortTvDetailFragment") as? BaseFragment<*>
            ?: supportFragmentManager.findFragmentByTag("DetailFragment") as? BaseFragment<*>
    }

    /**
     * Keeps a fragment that already matches the current type. Otherwise it removes the previous
     * fragment and adds the new one in a single commitNow, so updateFragmentDetails right after it
     * reaches the new fragment.
     */
    private fun ensureFragmentAttached(): BaseFragment<*> {
        val targetTag = if (isShortTvSubject()) "ShortTvDetailFragment" else "DetailFragment"
        (supportFragmentManager.findFragmentByTag(targetTag) as? BaseFragment<*>)?.let { return it }

        val previousFragment = getCurrentFragment()
        val targetFragment = createInitialFragment().first
        supportFragmentManager.beginTransaction().apply {
            previousFragment?.let { remove(it) }
            add(TvR.id.fragmentContainer, targetFragment, targetTag)
            commitNow()
        }
        return targetFragment
    }

    private fun createInitialFragment(): Pair<BaseFragment<*>, String> {
        return if (isShortTvSubject()) {
            // The short-TV fragment is created without a subject id. loadSubject passes the id to
            // shortTvViewModel instead.
            ShortTvDetailFragment.createFragment() to "ShortTvDetailFragment"
        } else {
            DetailFragment.newInstance(subjectId) to "DetailFragment"
        }
    }

    private fun isShortTvSubject(): Boolean =
        subjectType == SUBJECT_TYPE_SHORT_TV

    private fun dispatchFragmentKey(event: KeyEvent): Boolean {
        return when (val currentFragment = getCurrentFragment()) {
            is DetailFragment -> currentFragment.handleHorizontalKey(event)
            is ShortTvDetailFragment -> currentFragment.handleDpadNavigation(event)
            else -> false
        }
    }

    fun getAdController(): AdController? = adController

    fun getPlaybackTracker(): PlaybackTracker = _playbackTracker

    // 把封面与缩略图传给当前详情页
    fun updateFragmentDetails() {
        when (val currentFragment = getCurrentFragment()) {
            is DetailFragment -> currentFragment.setCoverInfo(coverUrl, thumbUrl)
            is ShortTvDetailFragment -> currentFragment.playNewCover(coverUrl, thumbUrl)
        }
    }

    /**
     * 展示广告卡片。
     * @param subjectTitle 作品标题
     * @param onHide 卡片隐藏时回调
     * @param onAnimEnd 动画结束时回调
     */
    fun showAdCard(
        subjectTitle: String,
        onHide: () -> Unit,
        onAnimEnd: () -> Unit
    ) {
        adController?.showAdCard(subjectTitle, onHide, onAnimEnd)
    }

    /**
     * 展示广告层，无广告控制器时返回 false。
     * @param subjectTitle 作品标题
     * @param onHide 广告层隐藏时回调
     * @param reloadAd 是否重新加载广告
     */
    fun showAdOverlay(
        subjectTitle: String,
        onHide: () -> Unit,
        reloadAd: Boolean
    ): Boolean =
        adController?.showAdOverlay(subjectTitle, onHide, reloadAd) ?: false

    /**
     * 展示广告；没有广告控制器时直接回调关闭。
     */
    fun showAd(onAdShowing: (() -> Unit)?, onAdClosed: () -> Unit) {
        // Without a controller, onAdClosed runs synchronously so the caller's flow continues, and
        // onAdShowing is never called.
        val controller = adController
        if (controller != null) {
            controller.showAd(this, onAdShowing, onAdClosed)
        } else {
            onAdClosed()
        }
    }

    /**
     * The render fields are the container rectangle after the top is clipped. The source fields
     * are the full unclipped size, at least 1x1. contentOffsetY is the negative shift that keeps
     * the video aligned when the top is cut off.
     */
    data class PlayerWindowUpdate(
        val renderLeft: Int,
        val renderTop: Int,
        val renderWidth: Int,
        val renderHeight: Int,
        val sourceWidth: Int,
        val sourceHeight: Int,
        val contentOffsetY: Float,
        val isVisible: Boolean,
    )
}
