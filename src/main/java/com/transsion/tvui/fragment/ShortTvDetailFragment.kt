/*
 * Runs the short TV detail page on a TV screen. It shows the cover, the top navigation row, the
 * action buttons and an episode grid inside a scroll view, and it keeps a player window owned by
 * DetailPlayerActivity lined up with the playerAnchor placeholder. Layout changes, scroll changes,
 * resume, re-show and new-title events all lead to syncPlayerBoundsToAnchor or
 * syncPlayerBoundsWithCallback. These pick sticky mode once the anchor scrolls above the scroll
 * view; otherwise they send the anchor's screen rect, clipped to the scroll view while the cover
 * is shown, to applyPlayerWindow. The fields stickyHeaderEnabled, navBarHidden and
 * lastAnchorBounds are shared by those paths to skip repeated work. PlayerHolder callbacks are
 * registered only between onResume and onPause, and a play request for a non-VIP user shows an ad
 * over the player.
 */
package com.transsion.tvui.fragment

import android.content.res.ColorStateList
import android.graphics.Rect
import android.os.Bundle
import android.os.SystemClock
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.GridLayoutManager
import com.therouter.TheRouter
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffShortTvInfo
import com.transsion.tvplayer.PlayerCallback
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvui.R
import com.transsion.tvui.activity.DetailPlayerActivity
import com.transsion.tvui.adapter.EpisodeAdapter
import com.transsion.tvui.constants.VipPayPageFrom
import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import databinding.ShortTvDetailBinding
import focus.GridSpacingItemDecoration
import image.ImageLoader
import kotlinx.coroutines.launch
import logging.AppLogger
import vip.VipTracker

/**
 * Almost every method first reads binding or getAliveActivity and returns early when either is
 * null, so calls that arrive after the view or the activity is gone do nothing.
 */
class ShortTvDetailFragment : BaseFragment<ShortTvDetailBinding>() {

    companion object {
        /**
         * Takes no arguments. Page data comes from the activity-scoped view model and from
         * DetailPlayerActivity.
         */
        fun createFragment(): ShortTvDetailFragment {
            return ShortTvDetailFragment()
        }
    }

    /**
     * Scoped to the host activity, so this instance is shared with anything else in the same
     * activity that asks for it the same way.
     */
    internal val viewModel: ShortTvDetailViewModel by activityViewModels()
    /**
     * Created in setupEpisodeList, and emptied by playNewCover when a new title starts.
     */
    internal var episodeAdapter: EpisodeAdapter? = null

    private var layoutChangeListener: View.OnLayoutChangeListener? = null
    private var scrollChangeListener: View.OnScrollChangeListener? = null
    /**
     * Uptime of the last scroll-driven sync, used by the 16 ms throttle and reset in
     * onDestroyView.
     */
    private var lastScrollTime = 0L
    /**
     * Last bounds sent to applyPlayerWindow. A non-forced apply with equal bounds returns early,
     * and nulling this field (leaving sticky mode, destroying the view) makes the next apply
     * always go through.
     */
    private var lastAnchorBounds: PlayerAnchorBounds? = null

    /**
     * True while the anchor is scrolled above the scroll view. While it is true, bound syncs only
     * ask the activity for forceStickyUpdate instead of following the anchor.
     */
    private var stickyHeaderEnabled = false
    /**
     * Mirrors the last value applied by setTopNavHidden, so repeated calls with the same value are
     * skipped.
     */
    private var navBarHidden = false
    internal var isUnlockedAll = false
    /**
     * Read once at construction and refreshed on every handlePlayRequest. It decides the nav label
     * and whether an ad is shown before playback.
     */
    private var isVipUser: Boolean = TvServiceLocator.isVip()
    private var collectionToggledByUser = false

    /**
     * Last URLs given to loadCover, even blank ones. updateCover falls back to the detail info
     * cover only when both are blank.
     */
    private var coverUrl: String = ""
    private var thumbnailUrl: String = ""

    /**
     * Kept so the old decoration can be removed before a new one is added when the span count
     * changes; otherwise the spacing would stack.
     */
    private var episodeSpacingDecoration: GridSpacingItemDecoration? = null
    /**
     * Starts at 1. The layoutManager null check in updateEpisodeGridLayout still forces the first
     * GridLayoutManager when the computed span is also 1.
     */
    private var spanCount = 1

    /**
     * Added to PlayerHolder in onResume and removed in onPause and onDestroyView.
     */
    private val playerCallback = object : PlayerCallback {
        override fun onFirstFrameRendered() {
            val activity = getAliveActivity() as? DetailPlayerActivity ?: return
            // If a preroll ad is on screen when the first frame arrives, the video is paused at
            // once and the cover stays visible, so the video does not play under the ad.
            if (activity.isAdShowing()) {
                PlayerHolder.pause()
                AppLogger.info("ShortTvPlayback", "preroll_visible_pause_video")
                return
            }
            activity.onDetailPlaybackStarted()
            binding?.ivPlayerCover?.visibility = View.GONE
        }

        override fun onError(errorCode: Int, errorMessage: String) {
            AppLogger.error(
                "ShortTvPlayback",
                "detail_player_error code=$errorCode message=$errorMessage",
            )
        }

        override fun onCompletion() {
            // Auto-advance happens only while the fragment is resumed and not hidden. The
            // coroutine uses the view lifecycle scope, so it is cancelled if the view is
            // destroyed.
            if (isResumed && !isHidden) {
                viewLifecycleOwner.lifecycleScope.launch {
                    viewModel.playNextEpisode()
                }
            }
        }
    }

    /**
     * Screen position and size of the player window. Data-class equality drives the skip in
     * applyPlayerBounds.
     */
    private data class PlayerAnchorBounds(
        val left: Int,
        val top: Int,
        val width: Int,
        val height: Int,
    )

    override fun createBinding(inflater: LayoutInflater): ShortTvDetailBinding {
        return ShortTvDetailBinding.inflate(inflater)
    }

    override fun onFirstVisible() {
    }

    /**
     * The cover loads first so a placeholder shows before playback. The episode adapter is created
     * before the view model collectors start. The anchor listeners are attached last, after
     * everything else is bound.
     */
    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        loadCoverFromActivity()
        bindNavButtons()
        bindRemoveAdsButton()
        bindClickListeners()
        setupEpisodeList()
        observeViewModel()
        bindPlayerAnchorListeners()
    }

    override fun getDefaultFocusView(): View? {
        return binding?.btnRemoveAds
    }

    /**
     * An anchor layout change runs a non-forced bounds sync, which skips equal bounds. A scroll
     * change runs the full syncPlayerBoundsToAnchor, which also re-checks sticky mode and the nav
     * bar.
     */
    private fun bindPlayerAnchorListeners() {
        val b = binding ?: return
        layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            syncPlayerBoundsWithCallback()
        }
        b.playerAnchor.addOnLayoutChangeListener(layoutChangeListener)

        scrollChangeListener = View.OnScrollChangeListener { _, _, _, _, _ ->
            // Throttle to roughly one sync per frame.
            val now = SystemClock.uptimeMillis()
            // Example: scroll events arrive 5 ms, 12 ms and 17 ms after the last sync. The first
            // two are dropped and the third syncs and becomes the new reference time.
            if (now - lastScrollTime >= 16L) {
                lastScrollTime = now
                syncPlayerBoundsToAnchor()
            }
        }
        b.scrollView.setOnScrollChangeListener(scrollChangeListener)

        // Posted so the first forced sync runs after layout. Before layout the views have zero
        // size and getViewScreenRect returns null.
        b.playerAnchor.post {
            syncPlayerBoundsToAnchor(true)
        }
    }

    fun updateCover(info: BffShortTvInfo) {
        // Fills the cover from the detail info only when the activity supplied no URLs. No
        // thumbnail is passed in that case.
        if (coverUrl.isBlank() && thumbnailUrl.isBlank()) {
            loadCover(info.cover?.url ?: "", "")
        }
    }

    fun syncPlayerBoundsToAnchor(force: Boolean = false) {
        val b = binding ?: return
        val anchorRect = getViewScreenRect(b.playerAnchor) ?: return
        val scrollRect = getViewScreenRect(b.scrollView) ?: return
        // Sticky once the anchor's bottom edge is at or above the scroll view's top. Example:
        // scroll top at 80 and anchor bottom at 60 gives sticky; anchor bottom at 81 does not.
        val shouldSticky = anchorRect.bottom <= scrollRect.top
        setStickyHeaderMode(shouldSticky, force = force)
        // The nav bar is hidden in sticky mode, and also when it overlaps the player's current
        // rect.
        setTopNavHidden(shouldSticky || isNavBarOverlappingPlayer(anchorRect, b))
        // In sticky mode, setStickyHeaderMode has already told the activity, so the player only
        // follows the anchor when the page is not sticky.
        if (!shouldSticky) {
            syncPlayerBoundsWithCallback(null, force = force)
        }
    }

    private fun bindClickListeners() {
        val b = binding ?: return
        b.btnPlayFullScreen.setOnClickListener {
            (getAliveActivity() as? DetailPlayerActivity)?.switchToFullScreen()
        }
        // Consumes D-pad down even when focusEpisodeList returns false for an empty list, so focus
        // does not move.
        b.btnPlayFullScreen.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                focusEpisodeList()
                true
            } else false
        }
        b.btnCollection.setOnClickListener {
            collectionToggledByUser = true
            viewModel.toggleCollection()
        }
        // Unlike the full-screen button, this returns focusEpisodeList's result. With an empty
        // list the key is not consumed and falls through to the nextFocusDownId below.
        b.btnCollection.setOnKeyListener { _, keyCode, event ->
            event.action == KeyEvent.ACTION_DOWN &&
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN &&
                focusEpisodeList()
        }
        b.btnDrawer.setOnClickListener {
            openDetailDrawer()
        }

        // Explicit vertical chain: drawer to full screen to collection to the episode list. Up
        // from the first two goes to btnNavHome.
        b.btnDrawer.nextFocusUpId = R.id.btnNavHome
        b.btnDrawer.nextFocusDownId = R.id.btnPlayFullScreen
        b.btnPlayFullScreen.nextFocusUpId = R.id.btnNavHome
        b.btnPlayFullScreen.nextFocusDownId = R.id.btnCollection
        b.btnCollection.nextFocusUpId = R.id.btnPlayFullScreen
        b.btnCollection.nextFocusDownId = R.id.rvEpisodes
        b.btnRemoveAds.nextFocusUpId = R.id.btnNavRemoveAds

        // Applies the paid or free style for the current episode at bind time.
        updateFullscreenButton()
    }

    private fun openDetailDrawer() {
        val activity = getAliveActivity() ?: return
        val fragmentManager = activity.supportFragmentManager
        val existing = fragmentManager.findFragmentByTag("DetailDrawerFragment")
        // Skips the transaction when a drawer with this tag is already visible, so repeated clicks
        // do not stack copies.
        if (existing != null && existing.isVisible) {
            AppLogger.info("ShortTvPlayback", "open_short_tv_drawer_skipped reason=drawer_already_visible")
            return
        }
        // Added over fragmentContainer and pushed on the back stack under the same tag, so Back
        // pops it and the visibility check above can find it.
        fragmentManager.beginTransaction()
            .add(R.id.fragmentContainer, ShortTvDetailDrawerFragment.newInstance(), "DetailDrawerFragment")
            .addToBackStack("DetailDrawerFragment")
            .commit()
        AppLogger.info("ShortTvPlayback", "open_short_tv_drawer")
    }

    fun bindNavButtons() {
        val b = binding ?: return
        b.navBack.setOnClickListener { activity?.finish() }
        b.navSearch.setOnClickListener {
            TheRouter.build("/tv/search").navigation()
        }
        b.navHistory.setOnClickListener {
            // The history page receives the subject id of the host activity, and that activity is
            // used as the navigation context.
            val activity = getAliveActivity() as? DetailPlayerActivity ?: return@setOnClickListener
            TheRouter.build("/tv/history")
                .withString("historySource", "detail_nav")
                .withString("historySourceSubjectId", activity.subjectId)
                .navigation(activity)
        }
        b.navVip.setOnClickListener {
            val activity = getAliveActivity() as? DetailPlayerActivity ?: return@setOnClickListener
            // Playback is paused before the VIP click is tracked.
            pauseBeforeVip("detail_top_vip_entry")
            VipTracker.trackClick(VipPayPageFrom.CONTENT_VIP_REMOVE_ADS_DETAIL_TOP, activity.subjectId)
        }
        // The label reflects isVipUser as read at construction time.
        updateNavLabel()
    }

    fun bindRemoveAdsButton() {
        val b = binding ?: return
        // Click does the same as the full-screen button.
        b.btnRemoveAds.setOnClickListener {
            (getAliveActivity() as? DetailPlayerActivity)?.switchToFullScreen()
        }
        // Like the full-screen button, this consumes D-pad down even when the list is empty.
        b.btnRemoveAds.setOnKeyListener { _, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                focusEpisodeList()
                true
            } else false
        }
        b.btnRemoveAds.setOnFocusChangeListener { _, hasFocus ->
            b.viewTopGradient.visibility = if (hasFocus) View.VISIBLE else View.GONE
            b.viewBottomGradient.visibility = if (hasFocus) View.VISIBLE else View.GONE
            b.tvStickyHint.visibility = if (hasFocus) View.VISIBLE else View.GONE
            if (hasFocus) {
                (getAliveActivity() as? DetailPlayerActivity)?.setAdVisible(true)
            } else {
                (getAliveActivity() as? DetailPlayerActivity)?.setAdVisible(false)
            }
        }
    }

    fun setupEpisodeList() {
        val b = binding ?: return
        // An item click is forwarded to the view model as an episode to play.
        episodeAdapter = EpisodeAdapter { episode ->
            viewModel.playEpisode(episode)
        }
        val rv = b.rvEpisodes
        rv.adapter = episodeAdapter
        // With no item animator, list updates redraw without change animations.
        rv.itemAnimator = null
        rv.overScrollMode = View.OVER_SCROLL_NEVER
        // Item content may draw past the padding and outside the RecyclerView's bounds.
        rv.clipChildren = false
        rv.clipToPadding = false
        // Disabled so the outer scroll view does the vertical scrolling.
        rv.isNestedScrollingEnabled = false
        // No layout manager is set here. Items appear once updateEpisodeGridLayout assigns a
        // GridLayoutManager after the first layout, and it runs again on every size change.
        rv.post { updateEpisodeGridLayout() }
        rv.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
            updateEpisodeGridLayout()
        }
        rv.addOnScrollListener(object : androidx.recyclerview.widget.RecyclerView.OnScrollListener() {
            override fun onScrolled(
                recyclerView: androidx.recyclerview.widget.RecyclerView,
                dx: Int,
                dy: Int,
            ) {
                // Returns while no GridLayoutManager has been assigned yet.
                val layoutManager = recyclerView.layoutManager as? androidx.recyclerview.widget.GridLayoutManager
                    ?: return
                viewModel.onLastVisibleEpisodeChanged(layoutManager.findLastVisibleItemPosition())
            }
        })
    }

    fun updateEpisodeGridLayout() {
        val b = binding ?: return
        val rv = b.rvEpisodes
        // Width inside the horizontal padding. It is zero or less before layout, and the function
        // returns so the next layout change can retry.
        val available = rv.width - rv.paddingStart - rv.paddingEnd
        if (available <= 0) return
        val itemWidth = dpToPx(60)
        val spacing = dpToPx(8)
        // Fits n items and n-1 gaps: floor((available + spacing) / (item + spacing)), at least 1.
        // Example at density 2: item 120 px, spacing 16 px, available 1000 gives 1016 / 136 = 7,
        // since 7 items use 936 px and 8 would need 1072.
        val newSpanCount = ((available + spacing) / (itemWidth + spacing)).coerceAtLeast(1)
        // Rebuilds only when the span changes or no layout manager exists yet.
        if (newSpanCount == spanCount && rv.layoutManager != null) return
        val context = context ?: return
        spanCount = newSpanCount
        rv.layoutManager = GridLayoutManager(context, spanCount)
        episodeSpacingDecoration?.let { rv.removeItemDecoration(it) }
        episodeSpacingDecoration = GridSpacingItemDecoration(spanCount, spacing).also {
            rv.addItemDecoration(it)
        }
        AppLogger.info(
            "ShortTvPlayback",
            "episode_grid_layout width=$available, spanCount=$spanCount, itemWidth=$itemWidth, spacing=$spacing",
        )
    }

    private fun dpToPx(dp: Int): Int {
        // Truncates toward zero. Example at density 1.5: 60 dp is 90 px and 8 dp is 12 px.
        return (dp * resources.displayMetrics.density).toInt()
    }

    private fun observeViewModel() {
        // The collectors run only while the view is at least STARTED. repeatOnLifecycle cancels
        // them on stop and relaunches them on start, and the outer launch ends with the view
        // lifecycle. Each collector gets its own child coroutine so one suspended collection does
        // not block the others.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { observeDetailInfo() }
                launch { observeEpisodeList() }
                launch { observeCurrentEpisode() }
                launch { observePlayerEvent() }
                launch { observeLockedEpisode() }
                launch { observeUiState() }
            }
        }
    }

    /** 抽屉等盖在上面时不让详情页取焦点。 */
    fun setFocusEnabled(enabled: Boolean) {
        (view as? android.view.ViewGroup)?.descendantFocusability =
            if (enabled) android.view.ViewGroup.FOCUS_AFTER_DESCENDANTS else android.view.ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }

    internal fun updateFullscreenButton() {
        val b = binding ?: return
        val context = context ?: return
        // A null current episode counts as unlocked, so the free style applies.
        val isPaid = viewModel.currentEpisode.value?.isLocked == true
        // Paid style: gold text and icons normally, the premium icon color when focused or
        // selected, and a visible badge. Free style hides the badge.
        if (isPaid) {
            b.btnPlayFullScreen.setBackgroundResource(R.drawable.bg_detail_fullscreen_btn_paid)
            val paidTextColor = ContextCompat.getColor(context, R.color.tv_vip_pay_gold_text)
            val focusPaidIconTint = ContextCompat.getColor(context, R.color.tv_member_badge_premium_icon)
            b.tvFullscreen.setTextColor(
                buildFocusColorStateList(
                    focusColor = ContextCompat.getColor(context, R.color.tv_member_badge_premium_icon),
                    normalColor = paidTextColor,
                ),
            )
            b.ivFullscreen.imageTintList = buildFocusColorStateList(
                focusColor = focusPaidIconTint,
                normalColor = paidTextColor,
            )
            b.ivFullscreenBadge.imageTintList = buildFocusColorStateList(
                focusColor = focusPaidIconTint,
                normalColor = paidTextColor,
            )
            b.ivFullscreenBadge.visibility = View.VISIBLE
        } else {
            b.btnPlayFullScreen.setBackgroundResource(R.drawable.bg_detail_fullscreen_btn)
            b.tvFullscreen.setTextColor(
                buildFocusColorStateList(
                    focusColor = ContextCompat.getColor(context, com.transsion.baseui.R.color.text_01),
                    normalColor = ContextCompat.getColor(context, com.transsion.baseui.R.color.white_80),
                ),
            )
            b.ivFullscreen.imageTintList = buildFocusColorStateList(
                focusColor = ContextCompat.getColor(context, com.transsion.baseui.R.color.gray_dark_00),
                normalColor = ContextCompat.getColor(context, com.transsion.baseui.R.color.white_80),
            )
            b.ivFullscreenBadge.visibility = View.GONE
        }
    }

    internal fun updateCollectionButton(isInList: Boolean) {
        val b = binding ?: return
        // The same string is used for the visible label and for both accessibility descriptions.
        val labelRes = if (isInList) R.string.tv_remove_from_list else R.string.tv_add_to_list
        b.tvCollection.setText(labelRes)
        b.ivCollection.setImageResource(if (isInList) R.drawable.ic_detail_added else R.drawable.ic_detail_collection)
        b.btnCollection.contentDescription = getString(labelRes)
        b.ivCollection.contentDescription = getString(labelRes)
    }

    private fun buildFocusColorStateList(
        focusColor: Int,
        normalColor: Int,
    ): ColorStateList {
        // The first matching state set wins, so the empty set, which matches any state, must come
        // last. Focused or selected uses focusColor, and every other state uses normalColor.
        return ColorStateList(
            arrayOf(
                intArrayOf(android.R.attr.state_focused),
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(),
            ),
            intArrayOf(focusColor, focusColor, normalColor),
        )
    }

    fun loadCover(coverUrl: String, thumbnailUrl: String) {
        val b = binding ?: return
        // Stored before the blank check, so updateCover can later see that nothing was supplied.
        this.coverUrl = coverUrl
        this.thumbnailUrl = thumbnailUrl
        if (coverUrl.isBlank() && thumbnailUrl.isBlank()) {
            b.ivPlayerCover.setImageDrawable(null)
            return
        }
        // The cover is preferred and the thumbnail is the fallback. Example: cover blank and
        // thumbnail t loads t, with t also as its thumbnail.
        val imageUrl = coverUrl.ifBlank { thumbnailUrl }
        ImageLoader.with(b.ivPlayerCover.context)
            .load(imageUrl)
            .thumbnail(thumbnailUrl)
            .placeholder(com.transsion.baseui.R.color.gray_dark_20)
            .into(b.ivPlayerCover)
    }

    private fun loadCoverFromActivity() {
        val activity = getAliveActivity() as? DetailPlayerActivity ?: return
        loadCover(activity.getCoverUrl(), activity.getThumbUrl())
    }

    /**
     * Resets the page for a new title: the episode list is emptied, the cover is shown, the page
     * scrolls to the top, sticky mode is forced off, the nav bar is shown, focus goes to
     * remove-ads, and a forced bounds sync runs.
     */
    fun playNewCover(coverUrl: String, thumbnailUrl: String) {
        val b = binding ?: return
        loadCover(coverUrl, thumbnailUrl)
        episodeAdapter?.updateEpisodes(emptyList(), "")
        b.ivPlayerCover.visibility = View.VISIBLE
        b.scrollView.scrollTo(0, 0)
        // Sticky mode must be off before the sync below, so the sync follows the anchor instead of
        // only calling forceStickyUpdate. A forced disable when sticky mode is already off does
        // nothing.
        setStickyHeaderMode(enable = false, force = true)
        setTopNavHidden(false)
        b.btnRemoveAds.requestFocus()
        syncPlayerBoundsWithCallback(null, force = true)
    }

    fun bindDetailInfo(info: BffShortTvInfo) {
        val b = binding ?: return
        b.tvTitle.text = info.title ?: ""
        b.tvTitle.isSelected = true
        // Keeps only the first four characters, so a value that starts with a year shows just the
        // year.
        b.tvReleaseDate.text = info.releaseDate?.take(4) ?: ""
        b.tvGenre.text = info.genre ?: ""
        b.tvDescription.text = info.description ?: ""
        // Badge, rating and tags are always hidden by this binding.
        b.tvBadge.visibility = View.GONE
        b.tvRating.visibility = View.GONE
        b.tvTags.visibility = View.GONE
        updateCover(info)
        AppLogger.info(
            "ShortTvPlayback",
            "detail_ui_bound subjectId=${info.subjectId ?: ""}, totalEpisode=${info.totalEpisode ?: 0}, isVip=${info.isVip}",
        )
    }

    fun setStickyHeaderMode(enable: Boolean, force: Boolean) {
        val activity = getAliveActivity() as? DetailPlayerActivity ?: return
        // When the state is unchanged, only a forced enable re-sends sticky mode to the activity.
        // A forced disable returns without doing anything.
        if (stickyHeaderEnabled == enable) {
            if (enable && force) {
                activity.setStickyEnabled(true)
                activity.forceStickyUpdate(true)
            }
            return
        }
        stickyHeaderEnabled = enable
        // Remove-ads is focusable only outside sticky mode.
        setRemoveAdsFocusable(!enable)
        activity.setStickyEnabled(enable)
        if (enable) {
            activity.forceStickyUpdate(true)
        } else {
            // Leaving sticky mode clears the saved bounds, so the next apply to the anchor is not
            // skipped as a repeat.
            lastAnchorBounds = null
        }
        AppLogger.info("ShortTvPlayback", "sticky_header_mode enable=$enable")
    }

    fun setTopNavHidden(hidden: Boolean) {
        val b = binding ?: return
        if (navBarHidden == hidden) return
        navBarHidden = hidden
        val navFocusable = !hidden
        // INVISIBLE keeps the bar's layout space, so views below it do not shift.
        b.layoutNavBar.visibility = if (hidden) View.INVISIBLE else View.VISIBLE
        b.layoutNavBar.alpha = if (hidden) 0f else 1f
        for (view in listOf(b.navBack, b.navSearch, b.navHistory, b.navVip)) {
            // Hidden nav items are made unfocusable so D-pad focus cannot land on them.
            view.isFocusable = navFocusable
            view.isFocusableInTouchMode = navFocusable
        }
        AppLogger.info("ShortTvPlayback", "top_navigation_visibility hidden=$hidden")
    }

    fun setRemoveAdsFocusable(focusable: Boolean) {
        val b = binding ?: return
        b.btnRemoveAds.isFocusable = focusable
        b.btnRemoveAds.isFocusableInTouchMode = focusable
        // If remove-ads held focus when it became unfocusable, focus moves to the full-screen
        // button.
        if (!focusable && b.btnRemoveAds.hasFocus()) {
            b.btnPlayFullScreen.requestFocus()
        }
    }

    private fun showAdOverPlayer(onAdShowing: () -> Unit, onAdClosed: () -> Unit) {
        // With no binding or live activity, onAdClosed runs at once so the caller still resumes
        // its flow.
        val b = binding ?: run {
            onAdClosed.invoke()
            return
        }
        val activity = getAliveActivity() as? DetailPlayerActivity ?: run {
            onAdClosed.invoke()
            return
        }
        val anchor = b.playerAnchor
        // The player window is moved to the anchor before the ad shows, but only if the anchor has
        // been measured.
        if (anchor.width > 0 && anchor.height > 0) {
            val loc = IntArray(2)
            anchor.getLocationOnScreen(loc)
            activity.applyPlayerWindow(loc[0], loc[1], anchor.width, anchor.height)
        }
        activity.showAd(onAdShowing, onAdClosed)
    }

    fun handlePlayRequest(request: ShortTvDetailViewModel.PlaybackRequest) {
        val b = binding ?: return
        try {
            // The VIP state is re-read for every request, which also affects later updateNavLabel
            // calls.
            isVipUser = TvServiceLocator.isVip()
            PlayerHolder.play(request.stream)
            // Seeks only for a positive resume position, so zero starts from the beginning.
            if (request.resumePositionMs > 0L) {
                PlayerHolder.seekTo(request.resumePositionMs)
            }
            // VIP users get no ad and the cover is hidden at once. For other users the cover stays
            // until onFirstFrameRendered finds no ad showing.
            if (isVipUser) {
                b.ivPlayerCover.visibility = View.GONE
            } else {
                showAdOverPlayer(
                    onAdShowing = { PlayerHolder.pause() },
                    onAdClosed = closed@{
                        val activity = getAliveActivity() as? DetailPlayerActivity ?: return@closed
                        PlayerHolder.play()
                        activity.notifyAdRefresh()
                    },
                )
            }
            AppLogger.info(
                "ShortTvPlayback",
                "player_play_started miniId=${request.miniId} ep=${request.episode} streamId=${request.stream.streamId} resolution=${request.stream.resolution} format=${request.stream.format} isVipUser=$isVipUser",
            )
        } catch (e: Exception) {
            // Any exception while starting brings the cover back and logs the error.
            b.ivPlayerCover.visibility = View.VISIBLE
            AppLogger.error(
                "ShortTvPlayback",
                "player_play_failed miniId=${request.miniId} ep=${request.episode} error=${e.message}",
            )
        }
    }

    fun focusEpisodeList(): Boolean {
        val b = binding ?: return false
        val recycler = b.rvEpisodes
        // Returns false for an empty or missing adapter, so key handlers can decide whether to
        // consume the key.
        if ((recycler.adapter?.itemCount ?: 0) <= 0) return false
        recycler.scrollToPosition(0)
        val holder = recycler.findViewHolderForAdapterPosition(0)
        val itemView = holder?.itemView
        // If item 0 is already laid out and focusable, the result of requestFocus is returned.
        if (itemView != null && itemView.isShown && itemView.isFocusable) {
            return itemView.requestFocus()
        }
        // Otherwise it retries after the scroll has laid out item 0 and returns true before that
        // focus is confirmed.
        recycler.post {
            val holder2 = recycler.findViewHolderForAdapterPosition(0)
            holder2?.itemView?.requestFocus()
        }
        return true
    }

    fun scrollToTopIfNeeded(): Boolean {
        val b = binding ?: return false
        // Returns false at the top so the caller can fall back to its own key handling.
        if (b.scrollView.scrollY <= 0) return false
        b.scrollView.smoothScrollTo(0, 0)
        // Sticky mode and the nav bar are reset at once rather than waiting for scroll events from
        // the smooth scroll.
        setStickyHeaderMode(enable = false, force = true)
        setTopNavHidden(false)
        b.btnRemoveAds.requestFocus()
        return true
    }

    fun handleDpadNavigation(event: KeyEvent): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        val b = binding ?: return false
        val navViews = listOf(b.navBack, b.navSearch, b.navHistory, b.navVip)
        // Finds which nav item holds focus, either itself or through a descendant. return here is
        // a non-local return from handleDpadNavigation, because indexOfFirst is inline, so having
        // no focused view ends the whole call with false.
        val currentIndex = navViews.indexOfFirst { nav ->
            val focused = activity?.currentFocus ?: return false
            focused === nav || isDescendantOf(focused, nav)
        }
        if (currentIndex == -1) return false
        return when (event.keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Clamped at the ends. Left on navBack keeps focus there but still consumes the
                // key, and the same holds for right on navVip.
                navViews[(currentIndex - 1).coerceAtLeast(0)].requestFocus()
                true
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                navViews[(currentIndex + 1).coerceAtMost(navViews.lastIndex)].requestFocus()
                true
            }
            else -> false
        }
    }

    fun updateNavLabel() {
        val b = binding ?: return
        // Priority order: VIP, then unlocked-all, then the remove-ads label.
        val labelRes = when {
            isVipUser -> R.string.tv_nav_premium
            isUnlockedAll -> R.string.tv_nav_unlock_all
            else -> R.string.tv_nav_remove_ads
        }
        b.tvNavLabel.setText(labelRes)
        b.tvNavLabel.contentDescription = getString(labelRes)
        b.ivNavIcon.contentDescription = getString(labelRes)
        b.navVip.contentDescription = getString(labelRes)
    }

    /**
     * Once the initial binding and activity checks pass, afterSync runs exactly once on every
     * branch, including the posted retries. If either check fails at call time, afterSync is never
     * run.
     */
    fun syncPlayerBoundsWithCallback(afterSync: (() -> Unit)? = null, force: Boolean = false) {
        val b = binding ?: return
        val activity = getAliveActivity() as? DetailPlayerActivity ?: return
        // In sticky mode the activity places the player, so the anchor is not used.
        if (stickyHeaderEnabled) {
            activity.forceStickyUpdate(force)
            afterSync?.invoke()
            return
        }
        // A forced sync always waits one post, so layout requested just before (such as by
        // scrollTo in playNewCover) can run first. If applying still fails, it posts once more,
        // applies again and logs whether it recovered.
        if (force) {
            b.playerAnchor.post {
                val act = getAliveActivity() as? DetailPlayerActivity
                val currentBinding = binding
                if (act != null && currentBinding != null) {
                    if (stickyHeaderEnabled) {
                        act.forceStickyUpdate(true)
                        afterSync?.invoke()
                    } else if (applyPlayerBounds(currentBinding.playerAnchor, act, force = true)) {
                        afterSync?.invoke()
                    } else {
                        currentBinding.playerAnchor.post {
                            val a2 = getAliveActivity() as? DetailPlayerActivity
                            val retryBinding = binding
                            if (a2 != null && retryBinding != null) {
                                if (stickyHeaderEnabled) {
                                    a2.forceStickyUpdate(true)
                                    afterSync?.invoke()
                                } else {
                                    val recovered = applyPlayerBounds(retryBinding.playerAnchor, a2, force = true)
                                    AppLogger.info(
                                        "ShortTvPlayback",
                                        "sync_player_to_anchor_force_retry recovered=$recovered",
                                    )
                                    afterSync?.invoke()
                                }
                            } else {
                                afterSync?.invoke()
                            }
                        }
                    }
                } else {
                    afterSync?.invoke()
                }
            }
            return
        }
        // True also covers a non-forced apply that was skipped because the bounds are unchanged.
        if (applyPlayerBounds(b.playerAnchor, activity, force = false)) {
            afterSync?.invoke()
            return
        }
        // Single retry after a post. It uses force = true so the equal-bounds check cannot skip
        // it.
        b.playerAnchor.post {
            val act = getAliveActivity() as? DetailPlayerActivity
            val currentBinding = binding
            if (act != null && currentBinding != null) {
                if (stickyHeaderEnabled) {
                    act.forceStickyUpdate(true)
                    afterSync?.invoke()
                } else {
                    val recovered = applyPlayerBounds(currentBinding.playerAnchor, act, force = true)
                    AppLogger.info(
                        "ShortTvPlayback",
                        "sync_player_to_anchor_retry recovered=$recovered",
                    )
                    afterSync?.invoke()
                }
            } else {
                afterSync?.invoke()
            }
        }
    }

    fun applyPlayerBounds(anchor: View, activity: DetailPlayerActivity, force: Boolean): Boolean {
        // Returns false for an unmeasured anchor, a missing binding, or an empty clipped rect.
        // Returns true when the bounds were applied or were skipped as unchanged.
        if (anchor.width <= 0 || anchor.height <= 0) return false
        val b = binding ?: return false
        val anchorRect = getViewScreenRect(anchor) ?: return false
        val targetRect = clipAnchorToScroll(anchorRect, b) ?: run {
            AppLogger.debug(
                "ShortTvPlayback",
                "sync_player_bounds_skipped reason=empty_target_rect anchor=$anchorRect",
            )
            return false
        }
        val nextBounds = PlayerAnchorBounds(
            left = targetRect.left,
            top = targetRect.top,
            width = targetRect.width(),
            height = targetRect.height(),
        )
        if (!force && nextBounds == lastAnchorBounds) return true
        // Example of clipping: with the cover visible, anchor (0,-50,960,490) inside scroll view
        // (0,0,1920,1080) gives target (0,0,960,490), which is logged as clipped.
        if (targetRect != anchorRect) {
            val isCoveredVisible = b.ivPlayerCover.visibility == View.VISIBLE
            AppLogger.info(
                "ShortTvPlayback",
                "sync_player_bounds_clipped anchor=$anchorRect target=$targetRect coverVisible=$isCoveredVisible",
            )
        }
        // Saved before the window is applied, so the next non-forced call with the same bounds
        // returns early.
        lastAnchorBounds = nextBounds
        activity.applyPlayerWindow(
            nextBounds.left,
            nextBounds.top,
            nextBounds.width,
            nextBounds.height,
        )
        return true
    }

    fun isNavBarOverlappingPlayer(playerAnchorRect: Rect, b: ShortTvDetailBinding): Boolean {
        val navRect = getViewScreenRect(b.layoutNavBar) ?: return false
        var playerRect = playerAnchorRect
        // Prefer the player's actual on-screen bounds when the activity reports them.
        (getAliveActivity() as? DetailPlayerActivity)?.getPlayerRect()?.let { bounds ->
            playerRect = Rect(
                bounds[0],
                bounds[1],
                bounds[0] + bounds[2],
                bounds[1] + bounds[3],
            )
        }
        // Rect.intersects needs a real overlap, so a nav bar whose bottom edge equals the player's
        // top edge does not count.
        return Rect.intersects(navRect, playerRect)
    }

    fun clipAnchorToScroll(anchorRect: Rect, b: ShortTvDetailBinding): Rect? {
        // Clipping to the scroll view happens only while the cover is visible. Otherwise, or when
        // the scroll view is unmeasured, a copy of the anchor rect is returned.
        if (b.ivPlayerCover.visibility != View.VISIBLE) return Rect(anchorRect)
        val clipRect = getViewScreenRect(b.scrollView) ?: return Rect(anchorRect)
        val target = Rect()
        // Null when the anchor and the scroll view do not overlap at all or the overlap has zero
        // area, which makes applyPlayerBounds skip the update.
        if (!target.setIntersect(anchorRect, clipRect)) return null
        return target.takeIf { it.width() > 0 && it.height() > 0 }
    }

    private fun getViewScreenRect(view: View): Rect? {
        // Null for unmeasured views. Position comes from getLocationOnScreen and size from the
        // view's width and height.
        if (view.width <= 0 || view.height <= 0) return null
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Rect(
            location[0],
            location[1],
            location[0] + view.width,
            location[1] + view.height,
        )
    }

    private fun isDescendantOf(target: View, ancestor: View): Boolean {
        var current: View? = target
        // Includes target itself. The walk ends when a parent is not a View, such as the view
        // root.
        while (current != null) {
            if (current === ancestor) return true
            current = current.parent as? View
        }
        return false
    }

    internal fun getAliveActivity(): FragmentActivity? {
        val activity = activity
        // Null when detached, destroyed or finishing. Callers check this before every call into
        // the activity.
        return if (activity == null || activity.isDestroyed || activity.isFinishing) null else activity
    }

    internal fun pauseBeforeVip(scene: String) {
        val wasPlaying = PlayerHolder.isPlaying()
        // Always pauses, but logs only when playback was running.
        PlayerHolder.pause()
        if (wasPlaying) {
            AppLogger.info("ShortTvPlayback", "pause_before_vip_navigation scene=$scene")
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Nothing happens on hide. On show, a posted forced sync runs, then a forced
        // syncPlayerBoundsToAnchor re-checks sticky mode and the nav bar against the current
        // scroll.
        if (hidden) return
        val b = binding ?: return
        b.root?.post {
            if (getAliveActivity() == null) return@post
            syncPlayerBoundsWithCallback(
                afterSync = resync@{
                    if (getAliveActivity() == null) return@resync
                    syncPlayerBoundsToAnchor(force = true)
                    AppLogger.info("ShortTvPlayback", "on_hidden_changed_visible_resync")
                },
                force = true,
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Registered before the binding check, so the callback is added even when there is no
        // binding. onPause removes it.
        PlayerHolder.addCallback(playerCallback)
        val b = binding ?: return
        b.root.post {
            if (getAliveActivity() == null) return@post
            syncPlayerBoundsWithCallback(
                afterSync = resync@{
                    if (getAliveActivity() == null) return@resync
                    syncPlayerBoundsToAnchor(force = true)
                    // After the sync, focus moves to remove-ads when nothing is focused or when
                    // focus sits in the nav bar, which the sync may have just hidden.
                    val f = b.root.findFocus()
                    if (f != null) {
                        if (isDescendantOf(f, b.layoutNavBar)) {
                            b.btnRemoveAds.requestFocus()
                        }
                    } else {
                        b.btnRemoveAds.requestFocus()
                    }
                },
                force = true,
            )
        }
    }

    override fun onPause() {
        // Removed before super.onPause so no callback reaches a paused fragment.
        PlayerHolder.removeCallback(playerCallback)
        super.onPause()
    }

    override fun onDestroyView() {
        // Forces sticky mode off first, so the activity leaves sticky mode if it was on.
        setStickyHeaderMode(enable = false, force = true)
        // The cast fixes the type of null, so the call resolves to the setter that takes a
        // View.OnScrollChangeListener, the one used in bindPlayerAnchorListeners.
        binding?.scrollView?.setOnScrollChangeListener(null as View.OnScrollChangeListener?)
        layoutChangeListener?.let { binding?.playerAnchor?.removeOnLayoutChangeListener(it) }
        layoutChangeListener = null
        scrollChangeListener = null
        // The remaining fields are reset so a recreated view starts with no saved bounds, no
        // throttle time and a visible nav state.
        lastAnchorBounds = null
        lastScrollTime = 0L
        navBarHidden = false
        PlayerHolder.removeCallback(playerCallback)
        super.onDestroyView()
    }
}
