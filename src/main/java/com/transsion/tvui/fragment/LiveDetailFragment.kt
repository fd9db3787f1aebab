/*
 * Drives a TV live-match page: it collects the shared view model's flows, turns them into exactly
 * one of four display states (live, preview expired, finished, not started), and sets overlays,
 * focus rules and player placement to match. refreshStatus is the hub. It caches the last applied
 * flags, so repeated emissions cost nothing, and onHiddenChanged clears that cache to force a full
 * reapply. The shared PlayerHolder gets this page's callback in onStart and is released in onStop,
 * while view model polling starts and stops in the same two callbacks. Player errors raise a retry
 * overlay, and a rendered first frame removes it. tryStartPlayback compares the selected line's
 * path with the loaded stream URL to avoid restarting a healthy stream. The hosting
 * LiveDetailActivity moves the player view between the anchor and its own container.
 */
package com.transsion.tvui.fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.therouter.TheRouter
import com.transsion.baseui.R as BaseR
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffSportVideo
import com.transsion.tvplayer.PlayerCallback
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvplayer.StreamFormat
import com.transsion.tvplayer.StreamInfo
import com.transsion.tvui.R
import com.transsion.tvui.activity.LiveDetailActivity
import com.transsion.tvui.adapter.LiveLineAdapter
import com.transsion.tvui.constants.VipPayPageFrom
import com.transsion.tvui.viewmodel.LiveDetailViewModel
import com.transsion.tvui.viewmodel.LiveStatus
import compat.ContextColors
import binding.LiveDetailBinding
import initializer.ContextInitializer
import kotlinx.coroutines.launch
import logging.AppLogger
import resource.Resource
import vip.VipTracker

/**
 * Pages get the match id only through newInstance, and every visible state is recomputed in
 * refreshStatus from view model values plus the current VIP flag.
 */
class LiveDetailFragment : BaseFragment<LiveDetailBinding>() {

    /**
     * Read once from the arguments that newInstance set. A missing argument becomes an empty id,
     * which is still handed to startPolling.
     */
    private val matchId: String by lazy {
        arguments?.getString(ARG_MATCH_ID).orEmpty()
    }
    /**
     * Scoped to the activity, so the view model and its flow values outlive a rebuilt fragment
     * view.
     */
    internal val viewModel: LiveDetailViewModel by activityViewModels()
    /**
     * Holds the VIP flag captured just before the pay page opens, so onResume can detect a change
     * from not VIP to VIP. It is reset on every resume.
     */
    private var wasVip = false
    /**
     * These five caches hold the flags last applied by refreshStatus. A null never equals a
     * Boolean, so after a reset the next refresh always applies in full.
     */
    private var cachedIsLive: Boolean? = null
    private var cachedIsExpired: Boolean? = null
    private var cachedFinished: Boolean? = null
    private var cachedNotStarted: Boolean? = null
    private var cachedVip: Boolean? = null
    // No stream of this page is loaded yet (the shared player may still hold an earlier page's), so
    // the first tryStartPlayback starts the line instead of keeping a matching URL.
    private var playerError = true
    /**
     * Set by onRetryClick. It is cleared by the first frame, by a player error, or by
     * refreshStatus once the page stops being live. While set, applied states leave the error
     * overlay up, and tryStartPlayback restarts the line even when its URL matches.
     */
    internal var awaitingRetry = false
    /**
     * The adapter reports a clicked line's index. The choice goes to the view model, and playback
     * follows whatever observes selectedIndex.
     */
    internal val lineAdapter = LiveLineAdapter { selectLine(it) }
    /**
     * Registered with PlayerHolder in onStart and removed in onStop, so it only reacts while the
     * page is started.
     */
    private val playerListener = object : PlayerCallback {
        override fun onError(errorCode: Int, errorMessage: String) {
            AppLogger.error("LiveDetailFragment", "[TV_LIVE] player error code=$errorCode msg=$errorMessage", false)
            // Marks the stream unhealthy so the next tryStartPlayback restarts it, then drops the
            // player and offers Retry.
            playerError = true
            awaitingRetry = false // 取消等待首帧
            PlayerHolder.release()
            showErrorOverlay()
        }

        override fun onFirstFrameRendered() {
            AppLogger.info("LiveDetailFragment", "[TV_LIVE] player video start", false)
            // A rendered frame proves the stream works, so any pending retry is over and the
            // overlay can go.
            awaitingRetry = false
            hideErrorOverlay()
        }

        override fun onBufferingEnd() {
            AppLogger.info("LiveDetailFragment", "[TV_LIVE] player buffering end", false)
        }

        override fun onBufferingStart() {
            AppLogger.info("LiveDetailFragment", "[TV_LIVE] player buffering start", false)
        }

        override fun onCompletion() {
            AppLogger.info("LiveDetailFragment", "[TV_LIVE] player completion", false)
        }
    }

    companion object {
        private const val ARG_MATCH_ID = "matchId"

        /**
         * The id travels in the arguments Bundle, which the framework restores when it recreates
         * the fragment.
         */
        fun newInstance(matchId: String): LiveDetailFragment {
            return LiveDetailFragment().apply {
                arguments = Bundle().apply { putString(ARG_MATCH_ID, matchId) }
            }
        }
    }

    override fun createBinding(inflater: LayoutInflater): LiveDetailBinding {
        return LiveDetailBinding.inflate(inflater)
    }

    override fun onFirstVisible() {}

    /**
     * Collectors are set up here, and bindViews then handles focus and the line list on the same
     * view.
     */
    override fun setupViews(view: View, savedInstanceState: Bundle?) {
        observeViewModel()
    }

    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        setupFocusOrder()
        setupFocusStyling()
        setupLineList()
    }

    override fun initListeners() {
        binding?.navHome?.setOnClickListener { handleBackClick() }
        binding?.navSearch?.setOnClickListener { openSearch() }
        binding?.navHistory?.setOnClickListener { openHistory() }
        binding?.navPremiumTab?.setOnClickListener { openVipPayFromPlayer() }
        binding?.btnFullScreen?.setOnClickListener { onFullscreenClick() }
        binding?.playerAnchor?.setOnClickListener { onPlayerAnchorClick() }
        binding?.actionUnlockPremium?.setOnClickListener { openVipPay() }
        binding?.btnRetry?.setOnClickListener { onRetryClick() }
    }

    /**
     * Focus priority is: a failed detail load goes to Retry, a playable match to fullscreen, an
     * expired preview to unlock, and anything else to Home. For example, a live, unfinished match
     * whose preview ended gives canPlay false and isExpired true for a non-VIP user, so unlock
     * gets focus. For a VIP user canPlay is true, which wins first.
     */
    override fun getDefaultFocusView(): View? {
        if (viewModel.detailFlow().value is Resource.Failure) {
            return binding?.btnRetry
        }
        val isPreviewEnded = viewModel.previewEndedFlow().value
        val isFinished = viewModel.isMatchFinished().value
        val canPlay = viewModel.statusFlow().value == LiveStatus.MatchIng && !isLockedForUser() && !isFinished
        val isExpired = viewModel.statusFlow().value == LiveStatus.MatchIng && isPreviewEnded && !isFinished
        return when {
            canPlay -> binding?.btnFullScreen
            isExpired -> binding?.actionUnlockPremium
            else -> binding?.navHome
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ContextInitializer.attach(context)
    }

    /**
     * Clearing the caches makes the next refreshStatus reapply every view and player move. Only
     * the visible transition refreshes, because refreshStatus skips player moves while hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] hidden changed, hidden=$hidden", false)
        cachedIsLive = null
        cachedIsExpired = null
        cachedFinished = null
        cachedNotStarted = null
        cachedVip = null
        if (!hidden) {
            refreshStatus(viewModel.statusFlow().value)
        }
    }

    /**
     * Only an already loaded stream is resumed here. Starting a new line is left to
     * tryStartPlayback or resumeOrStartPlayback.
     */
    override fun onStart() {
        super.onStart()
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] enter live detail page", false)
        PlayerHolder.addCallback(playerListener)
        viewModel.startPolling(matchId)
        if (viewModel.statusFlow().value == LiveStatus.MatchIng &&
            isLockedForUser().not() && viewModel.isMatchFinished().value.not()
        ) {
            if (PlayerHolder.currentStream() != null) PlayerHolder.play()
        }
    }

    /**
     * Mirrors onStart: the player is released before this page's callback is removed, and polling
     * stops until the next onStart.
     */
    override fun onStop() {
        super.onStop()
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] exit live detail page", false)
        PlayerHolder.release()
        PlayerHolder.removeCallback(playerListener)
        viewModel.stopAllJobs()
    }

    /**
     * Only a change from not VIP to VIP triggers a refresh. A user who was already VIP and never
     * opened the pay page also passes this test, but refreshStatus then returns early because the
     * cached flags, isVip included, are unchanged.
     */
    override fun onResume() {
        super.onResume()
        val nowVip = TvServiceLocator.isVip()
        if (!wasVip && nowVip) {
            AppLogger.info("LiveDetailFragment", "[TV_LIVE] vip state changed: $wasVip -> $nowVip, refresh UI", false)
            refreshStatus(viewModel.statusFlow().value)
        }
        wasVip = false
    }

    /**
     * repeatOnLifecycle cancels every collector when the view stops and relaunches them all on the
     * next start. Each stream therefore restarts from its current value.
     */
    private fun observeViewModel() {
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                // One coroutine a stream (each collect suspends). The status one refreshes the page and goes
                // first: its first apply hides the error overlay, which a load that failed before collection
                // began (the answer beat onStart, or the page was rebuilt over the kept view model) then shows.
                launch { observeLiveStatus(this@LiveDetailFragment) }
                launch { observeMatchState() }
                launch { observeLiveEnded(this@LiveDetailFragment) }
                launch { observeVideoSources() }
                launch { observeLineSelection(this@LiveDetailFragment) }
                launch { observePreviewExpiry(this@LiveDetailFragment) }
                launch { observePreviewLabel(this@LiveDetailFragment) }
                launch { observeVipState(this@LiveDetailFragment) }
                launch { observeTitleText() }
                launch { observeQuaternaryText(this@LiveDetailFragment) }
                launch { observePrimaryText(this@LiveDetailFragment) }
                launch { observeSecondaryText(this@LiveDetailFragment) }
                launch { observePrimaryImage(this@LiveDetailFragment) }
                launch { observeSecondaryImage(this@LiveDetailFragment) }
                launch { observeTertiaryText(this@LiveDetailFragment) }
                launch { observeScoreText() }
                launch { observeInfoText() }
                launch { observeSubtitle(this@LiveDetailFragment) }
                launch { observeNoOpText() }
                // The countdown is written straight into its label, and refreshStatus decides
                // whether that group is visible.
                launch { viewModel.countdownText().collect { binding?.tvCountdownValue?.text = it } }
            }
        }
    }

    /**
     * Derives the page state. For example, status MatchIng, preview ended, not VIP and not
     * finished gives isLocked true, isLive false, isExpired true and isNotStarted false. A
     * finished match clears the other three flags, and without it MatchIng gives either live or
     * expired while any other status gives not started. Exactly one of the four flags is therefore
     * true.
     */
    internal fun refreshStatus(status: LiveStatus?) {
        val isVip = TvServiceLocator.isVip()
        val isLocked = viewModel.previewEndedFlow().value && !isVip
        val isFinished = viewModel.isMatchFinished().value
        val isLive = status == LiveStatus.MatchIng && !isLocked && !isFinished
        val isExpired = status == LiveStatus.MatchIng && isLocked && !isFinished
        val isNotStarted = status != LiveStatus.MatchIng && !isFinished

        // This runs before the cache check, so a pending retry is dropped even when the state
        // itself has not changed.
        if (!isLive && awaitingRetry) {
            AppLogger.info("LiveDetailFragment", "[TV_LIVE] cancel retry first frame waiting, isLive=$isLive", false)
            awaitingRetry = false
        }

        // isVip is part of the comparison, so a VIP change alone is applied and updatePreviewMode
        // runs.
        val sameState = isLive == cachedIsLive &&
            isExpired == cachedIsExpired &&
            isFinished == cachedFinished &&
            isNotStarted == cachedNotStarted &&
            isVip == cachedVip
        if (sameState) {
            return
        }
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] apply live status: isLive=$isLive isExpired=$isExpired isFinished=$isFinished isNotStarted=$isNotStarted isVip=$isVip isHidden=$isHidden", false)
        cachedIsLive = isLive
        cachedIsExpired = isExpired
        cachedFinished = isFinished
        cachedNotStarted = isNotStarted
        cachedVip = isVip
        // Each applied state hides the error overlay unless a retry is pending. The status
        // collector relies on this when it starts first.
        if (!awaitingRetry) {
            hideErrorOverlay()
        }
        val ui = binding ?: return
        ui.ivPlayerPlaceholder.visibility = if (isNotStarted || isFinished) View.VISIBLE else View.GONE
        ui.tvNotStartedHint.visibility = if (isNotStarted) View.VISIBLE else View.GONE
        ui.cardSeparator.visibility = if (isNotStarted) View.VISIBLE else View.GONE
        ui.countdownGroup.visibility = if (isNotStarted) View.VISIBLE else View.GONE
        ui.tvMatchDate.visibility = if (isNotStarted) View.VISIBLE else View.GONE
        ui.layoutLiveFinished.visibility = if (isFinished) View.VISIBLE else View.GONE
        ui.layoutPreviewExpired.visibility = if (isExpired) View.VISIBLE else View.GONE
        ui.premiumBadge.visibility = if (isLive) View.VISIBLE else View.GONE
        ui.playerBottomGradient.visibility = if (isLive) View.VISIBLE else View.GONE
        ui.layoutPressOkHint.visibility = if (isLive) View.VISIBLE else View.GONE
        // The line picker appears only when more than one line exists, since a single line leaves
        // nothing to choose.
        ui.linesGroup.visibility =
            if (isLive && viewModel.playSource().value.size > 1) View.VISIBLE else View.GONE
        ui.tvPenaltyScore.visibility =
            if (isLive && viewModel.penaltyText().value.isNotEmpty()) View.VISIBLE else View.GONE
        ui.lineContainer.setBackgroundResource(
            if (isLive || isFinished) R.drawable.bg_live_match_card_live else R.drawable.bg_live_match_card
        )
        // The fullscreen button and player anchor can take focus only while live. The button is
        // dimmed to half opacity otherwise.
        ui.btnFullScreen.isFocusable = isLive
        ui.btnFullScreen.isFocusableInTouchMode = isLive
        ui.btnFullScreen.alpha = if (isLive) 1f else 0.5f
        ui.playerAnchor.isFocusable = isLive
        ui.playerAnchor.isFocusableInTouchMode = isLive
        // A non-live anchor cannot hold focus, so its white focus border is cleared here.
        if (!isLive) setAnchorFocusBorder(false)
        // Player moves and z-order changes happen only while visible. The flags are still cached
        // and preview mode is still updated while hidden.
        if (!isHidden) {
            when {
                isLive -> {
                    // The hint views are raised above the moved player view, then focus goes to
                    // the anchor so that OK opens fullscreen.
                    attachPlayer(ui.playerAnchor)
                    ui.premiumBadge.bringToFront()
                    ui.playerBottomGradient.bringToFront()
                    ui.layoutPressOkHint.bringToFront()
                    ui.playerAnchor.requestFocus()
                }

                // The expired state keeps the player in the anchor but raises the expired layout
                // above it.
                isExpired -> {
                    attachPlayer(ui.playerAnchor)
                    ui.layoutPreviewExpired.bringToFront()
                }

                isFinished -> {
                    detachPlayer(ui.playerAnchor)
                    ui.layoutLiveFinished.bringToFront()
                }

                else -> {
                    detachPlayer(ui.playerAnchor)
                }
            }
        }
        updatePreviewMode(isLive)
    }

    /**
     * The player is released before the activity takes its view back. The move does nothing when
     * the host is not a LiveDetailActivity.
     */
    fun detachPlayer(anchor: ConstraintLayout) {
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] detach player from anchor", false)
        PlayerHolder.release()
        (activity as? LiveDetailActivity)?.moveToContainer(anchor)
    }

    /**
     * The preview timer is shown only to non-VIP viewers of a live match, and the promo title
     * switches text to match.
     */
    fun updatePreviewMode(isLive: Boolean) {
        val ui = binding ?: return
        val showPreview = isLive && !TvServiceLocator.isVip()
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] apply preview mode, isLive=$isLive isPreview=$showPreview", false)
        ui.tvPreviewTimer.visibility = if (showPreview) View.VISIBLE else View.GONE
        ui.promoTitle.text =
            if (showPreview) getString(R.string.tv_detail_preview_unlock_all) else getString(R.string.tv_live_premium_info)
    }

    fun setupLineList() {
        val ui = binding ?: return
        // Lines are laid out three per row.
        ui.lineList.layoutManager = GridLayoutManager(ui.lineList.context, 3)
        ui.lineList.adapter = lineAdapter
    }

    /**
     * Uses the same lock rule as isLocked in refreshStatus, with the VIP flag read at call time.
     */
    fun isLockedForUser(): Boolean {
        return viewModel.previewEndedFlow().value && !TvServiceLocator.isVip()
    }

    fun attachPlayer(anchor: ConstraintLayout) {
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] attach player to anchor", false)
        (activity as? LiveDetailActivity)?.moveToAnchor(anchor)
    }

    /**
     * Returns false in every case.
     */
    fun isPlayControlEnabled(): Boolean {
        return false
    }

    /**
     * Splits the value into whole minutes and leftover seconds. For example, 125 gives "02:05" and
     * 3600 gives "60:00", because minutes are not wrapped into hours.
     */
    fun formatSeconds(totalSeconds: Int): String {
        val minutes = totalSeconds / 60
        val seconds = totalSeconds % 60
        return String.format("%02d:%02d", minutes, seconds)
    }

    /**
     * A line without a path is skipped. A missing id falls back to the path's hashCode as text,
     * and every stream is played as HLS.
     */
    fun startStream(line: BffSportVideo) {
        val path = line.path ?: return
        val format = StreamFormat.HLS
        val lineId = line.id ?: path.hashCode().toString()
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] player start stream, lineId=$lineId format=$format", false)
        PlayerHolder.play(StreamInfo(lineId, path, format))
    }

    /**
     * Returns true when the page is playable and the selected line has a non-blank path, whether
     * the stream is kept or started. It returns false when the state is not playable, the index is
     * out of range, or the path is blank.
     */
    fun tryStartPlayback(): Boolean {
        if (viewModel.statusFlow().value == LiveStatus.MatchIng &&
            !isLockedForUser() && !viewModel.isMatchFinished().value
        ) {
            val video = viewModel.playSource().value.getOrNull(viewModel.selectedIndex().value)
            if (video != null && !video.path.isNullOrBlank()) {
                // The selected line is already loaded and healthy: keep it playing
                if (video.path == PlayerHolder.currentStream()?.url && !playerError && !awaitingRetry) {
                    return true
                }
                // The flag is cleared before starting, so a later call for the same URL keeps the
                // stream unless an error or retry sets it again.
                playerError = false
                startStream(video)
                return true
            }
        }
        return false
    }

    /**
     * Any loaded stream is resumed, even one that is not the selected line. A new line is started
     * only when nothing is loaded.
     */
    fun resumeOrStartPlayback() {
        if (viewModel.statusFlow().value == LiveStatus.MatchIng &&
            !isLockedForUser() && !viewModel.isMatchFinished().value
        ) {
            if (PlayerHolder.currentStream() != null) {
                PlayerHolder.play()
                return
            }
            tryStartPlayback()
        }
    }

    /**
     * Sets explicit D-pad targets between the nav tabs, the anchor, the fullscreen button and
     * Retry, so moving up and down skips the views in between.
     */
    fun setupFocusOrder() {
        val ui = binding ?: return
        ui.btnFullScreen.nextFocusUpId = R.id.navPremiumTab
        ui.playerAnchor.nextFocusUpId = R.id.navHome
        ui.actionUnlockPremium.nextFocusUpId = R.id.navHome
        ui.btnRetry.nextFocusUpId = R.id.navHome
        ui.navHome.nextFocusDownId = R.id.playerAnchor
        ui.navSearch.nextFocusDownId = R.id.playerAnchor
        ui.navHistory.nextFocusDownId = R.id.playerAnchor
        ui.navPremiumTab.nextFocusDownId = R.id.btnFullScreen
        ui.playerAnchor.nextFocusRightId = R.id.btnFullScreen
        ui.btnFullScreen.nextFocusLeftId = R.id.playerAnchor
    }


    /**
     * Each focus listener swaps colours, and the same colours are also applied once up front so
     * the unfocused look shows before any focus change. Nav tabs and Retry use gray_dark_00 when
     * focused and white_80 when not. Premium, fullscreen and unlock use a fixed dark colour when
     * focused and the gold text colour when not.
     */
    fun setupFocusStyling() {
        val context = context ?: return

        // Colors
        val normalBg = ContextColors.getColor(context, BaseR.color.gray_dark_00)
        val normalIcon = ContextColors.getColor(context, BaseR.color.white_80)
        val progressInactive = Color.parseColor("#332701")
        val progressActive = ContextColors.getColor(context, R.color.tv_vip_pay_gold_text)

        // 1. Home Tab
        binding?.navHome?.setOnFocusChangeListener { _, hasFocus ->
            val color = if (hasFocus) normalBg else normalIcon
            binding?.navHomeIcon?.setColorFilter(color)
            binding?.navHomeText?.setTextColor(color)
        }
        binding?.navHomeIcon?.setColorFilter(normalIcon)
        binding?.navHomeText?.setTextColor(normalIcon)

        // 2. Search Tab
        binding?.navSearch?.setOnFocusChangeListener { _, hasFocus ->
            val color = if (hasFocus) normalBg else normalIcon
            binding?.navSearchIcon?.setColorFilter(color)
            binding?.navSearchText?.setTextColor(color)
        }
        binding?.navSearchIcon?.setColorFilter(normalIcon)
        binding?.navSearchText?.setTextColor(normalIcon)

        // 3. History Tab
        binding?.navHistory?.setOnFocusChangeListener { _, hasFocus ->
            val color = if (hasFocus) normalBg else normalIcon
            binding?.navHistoryIcon?.setColorFilter(color)
            binding?.navHistoryText?.setTextColor(color)
        }
        binding?.navHistoryIcon?.setColorFilter(normalIcon)
        binding?.navHistoryText?.setTextColor(normalIcon)

        // 4. Premium Nav
        binding?.navPremiumTab?.setOnFocusChangeListener { _, hasFocus ->
            val color = if (hasFocus) progressInactive else progressActive
            binding?.navPremiumIcon?.setColorFilter(color)
            binding?.navPremiumText?.setTextColor(color)
        }
        binding?.navPremiumIcon?.setColorFilter(progressActive)
        binding?.navPremiumText?.setTextColor(progressActive)


        // 5. Fullscreen Button
        binding?.btnFullScreen?.setOnFocusChangeListener { _, hasFocus ->
            val color = if (hasFocus) progressInactive else progressActive
            binding?.progressThumb?.setColorFilter(color)
            binding?.btnFullScreenIcon?.setColorFilter(color)
            binding?.elapsedLabel?.setTextColor(color)
            // Any focus change sets full opacity, overriding the 0.5 that refreshStatus gives a
            // non-live page until the next applied state.
            binding?.btnFullScreen?.alpha = 1f
        }
        binding?.progressThumb?.setColorFilter(progressActive)
        binding?.btnFullScreenIcon?.setColorFilter(progressActive)
        binding?.elapsedLabel?.setTextColor(progressActive)

        // 6. Unlock Premium Button
        binding?.actionUnlockPremium?.setOnFocusChangeListener { _, hasFocus ->
            val color = if (hasFocus) progressInactive else progressActive
            binding?.unlockPremiumIcon?.setColorFilter(color)
            binding?.unlockPremiumText?.setTextColor(color)
        }
        binding?.unlockPremiumIcon?.setColorFilter(progressActive)
        binding?.unlockPremiumText?.setTextColor(progressActive)


        // 7. Retry Button
        binding?.btnRetry?.setOnFocusChangeListener { _, hasFocus ->
            val color = if (hasFocus) normalBg else normalIcon
            binding?.retryText?.setTextColor(color)
        }
        binding?.retryText?.setTextColor(normalIcon)

        // 8. Anchor background - apply white border on focus
        binding?.playerAnchor?.setOnFocusChangeListener { _, hasFocus ->
            setAnchorFocusBorder(hasFocus)
        }
        // Set initial border
        setAnchorFocusBorder(false)
    }

    /**
     * The border is drawn as the anchor's foreground so it sits over the player view: an 8dp
     * corner radius, a 2dp white stroke and a transparent fill. At density 2 that is a 16px radius
     * and a 4px stroke.
     */
    fun setAnchorFocusBorder(hasFocus: Boolean) {
        val anchor = binding?.playerAnchor ?: return
        if (hasFocus) {
            val border = android.graphics.drawable.GradientDrawable().apply {
                shape = android.graphics.drawable.GradientDrawable.RECTANGLE
                cornerRadius = resources.displayMetrics.density * 8f
                setColor(0x00000000)
                setStroke((resources.displayMetrics.density * 2f).toInt(), 0xFFFFFFFF.toInt())
            }
            anchor.foreground = border
        } else {
            anchor.foreground = null
        }
    }

    /**
     * Only a live page with a selected path gets a new player. awaitingRetry keeps the overlay up
     * through state refreshes until a frame arrives, and playerError forces tryStartPlayback to
     * restart even the same URL. viewModel.retry() runs in every case.
     */
    private fun onRetryClick() {
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] retry", false)
        val ui = binding ?: return
        val isLive = viewModel.statusFlow().value == LiveStatus.MatchIng &&
            !isLockedForUser() && !viewModel.isMatchFinished().value
        if (isLive) {
            val selectedVideo = viewModel.playSource().value.getOrNull(viewModel.selectedIndex().value)
            if (!selectedVideo?.path.isNullOrBlank()) {
                (activity as? LiveDetailActivity)?.recreatePlayerToAnchor(ui.playerAnchor)
                awaitingRetry = true
                playerError = true
            }
        }
        viewModel.retry()
    }

    /**
     * Hides the state layouts and raises the mask, message and Retry above the player, then moves
     * focus to Retry so OK retries at once.
     */
    fun showErrorOverlay() {
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] show error overlay", false)
        binding?.let { ui ->
            ui.vPlayerMask.visibility = View.VISIBLE
            ui.tvErrorInfo.visibility = View.VISIBLE
            ui.btnRetry.visibility = View.VISIBLE
            ui.tvNotStartedHint.visibility = View.GONE
            ui.ivPlayerPlaceholder.visibility = View.GONE
            ui.layoutPreviewExpired.visibility = View.GONE
            ui.layoutLiveFinished.visibility = View.GONE
            ui.vPlayerMask.bringToFront()
            ui.tvErrorInfo.bringToFront()
            ui.btnRetry.bringToFront()
            ui.btnRetry.requestFocus()
        }
    }

    /**
     * Returns null for an activity that is finishing or destroyed, so fullscreen is never
     * requested from a dying screen.
     */
    internal fun getActivityOrNull(): FragmentActivity? {
        val activity = activity ?: return null
        if (activity.isFinishing || activity.isDestroyed) return null
        return activity
    }

    /**
     * The player is released before leaving, not left for onStop.
     */
    private fun handleBackClick() {
        PlayerHolder.release()
        activity?.onBackPressed()
    }

    private fun openSearch() {
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] navigate to search", false)
        TheRouter.build("/tv/search").navigation()
    }

    private fun openHistory() {
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] navigate to history", false)
        TheRouter.build("/tv/history").navigation()
    }

    /**
     * Records the VIP flag before opening the pay page, for the comparison in onResume.
     */
    private fun openVipPayFromPlayer() {
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] navigate to vip pay", false)
        wasVip = TvServiceLocator.isVip()
        VipTracker.openPayPage(VipPayPageFrom.SPORTS_LIVE)
    }

    private fun onFullscreenClick() {
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] navigate to fullscreen", false)
        toggleFullscreen()
    }

    private fun onPlayerAnchorClick() {
        toggleFullscreen()
    }

    private fun openVipPay() {
        AppLogger.info("LiveDetailFragment", "[TV_LIVE] navigate to vip pay", false)
        wasVip = TvServiceLocator.isVip()
        VipTracker.openPayPage(VipPayPageFrom.SPORTS_LIVE)
    }

    private fun selectLine(index: Int) {
        viewModel.selectIndex(index)
    }

    /**
     * Hands the current matchTitleText value to switchToFullScreen. Nothing happens when the
     * activity is gone, finishing, or not a LiveDetailActivity.
     */
    fun toggleFullscreen() {
        val url = viewModel.matchTitleText().value
        (getActivityOrNull() as? LiveDetailActivity)?.switchToFullScreen(url)
    }

    /**
     * Hides only the three error views. The state layouts that showErrorOverlay hid are restored
     * when refreshStatus next applies a state.
     */
    fun hideErrorOverlay() {
        binding?.apply {
            tvErrorInfo.visibility = View.GONE
            btnRetry.visibility = View.GONE
            vPlayerMask.visibility = View.GONE
        }
    }

}
