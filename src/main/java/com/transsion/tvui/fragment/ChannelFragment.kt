/*
 * Drives one channel tab of a TV home screen: a horizontal banner strip with a large main card
 * sits above a vertical stack of operating rows inside a scroll view. Two flows from
 * ChannelViewModel are collected while the view is at least STARTED. Each state goes through
 * renderChannelState, which turns the parallel per-field lists into BannerItem and SectionModel
 * lists, binds the rows and rewires D-pad focus ids between the tab bar, the banner, the rows and
 * the bottom actions. Shared fields hold the current banner index, the focused strip position, a
 * focus target to restore after returning from the detail player, and dedupe sets so each exposure
 * is reported once per view lifetime. A coroutine advances the banner every five seconds while the
 * fragment is visible and the banner is not focused.
 */
package com.transsion.tvui.fragment

import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.util.SparseBooleanArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.binding.ChannelBinding
import com.bumptech.glide.Priority
import com.therouter.TheRouter
import com.transsion.baseui.fragment.BaseStateHostFragment
import com.transsion.tvdata.bean.BffOperatingItem
import com.transsion.tvdata.bean.BffZenreNiaItemType
import com.transsion.tvui.R
import com.transsion.tvui.adapter.HomeBannerAdapter
import com.transsion.tvui.adapter.BannerItem
import com.transsion.tvui.adapter.HomeCustomAdapter
import com.transsion.tvui.adapter.OperateFilterAdapter
import com.transsion.tvui.adapter.PosterAdapter
import com.transsion.tvui.adapter.PosterItem
import com.transsion.tvui.viewmodel.ChannelLoadResult
import com.transsion.tvui.viewmodel.ChannelState
import com.transsion.tvui.viewmodel.ChannelViewModel
import com.transsion.tvui.widget.TvHorizontalLayoutManager
import focus.ListEndKeyHandler
import focus.PosterCardTitleFocus
import focus.ScrollFocusHelper
import focus.ScrollVisibility
import image.ImageLoader
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import logging.AppLogger as Logger
import model.SectionModel
import app.pagelog.LogViewConfig
import report.ChannelReporter
import app.home.section.SectionItem
import app.zenrenia.section.CustomOpsProvider
import app.zenrenia.section.FilterOpsProvider
import app.zenrenia.section.OperatingSectionCallbacks
import app.zenrenia.section.OpsItemProvider
import app.zenrenia.section.OpsProviderRegistry
import app.zenrenia.section.SubjectListOpsProvider

/**
 * Row bookkeeping goes through getRowControllers, bindRows and releaseRows. Row indexes used in
 * callbacks, focus wiring and exposure keys are positions in getRowControllers(), so they shift
 * whenever the rows are rebound.
 */
class ChannelFragment : BaseOperatingPageFragment<ChannelBinding>() {
    /**
     * Set by the first render whose page state is not LOADING, so the tab-bar focus request in
     * renderChannelState happens once per fragment instance; nothing here clears it again.
     */
    private var contentReported = false

    /**
     * Guards the load statistics. It is cleared on first visibility, set by applyLoadPayload when
     * a result arrives, and set by finishLoadStats, which writes a failure record only when no
     * result was applied before teardown.
     */
    private var loadReported = false

    /**
     * Where focus should go after coming back from another screen. It is set on item clicks and
     * consumed, then cleared, by restoreFocusReturn on resume.
     */
    private var pendingFocusReturn: ListRow? = null

    /**
     * Banner shown in the main card and highlighted in the strip. The carousel, selectBanner and
     * renderChannelState write it, and it is kept inside 0..lastIndex of banners.
     */
    private var currentBannerIndex = 0

    /**
     * Strip position that receives focus whenever focus comes back to the banner strip. It is kept
     * in step with the carousel, strip focus, clicks and the wrap-around keys.
     */
    private var bannerFocusPosition = 0

    /**
     * Running auto-advance coroutine. A null or inactive job means no loop is running, which
     * startBannerAutoCarousel checks so that a second loop is not started.
     */
    private var bannerCarouselJob: Job? = null

    private var needsRefresh = false

    /**
     * Coalesces focus-chain syncs: it is true while pendingSyncRunnable is posted, so a burst of
     * scroll events posts the runnable only once.
     */
    private var scrollUpdatePending = false

    /**
     * Dedupe keys of item exposures already reported. A repeat add returns false, which suppresses
     * the report. The set is cleared in onDestroyView, so a recreated view reports again.
     */
    private val reportedKeys: MutableSet<String> = LinkedHashSet()

    /**
     * Operating ids whose slot exposure has been reported. It is shared by reportOperatingExposure
     * and reportSectionItemExposure, so an id is sent once no matter which path sees it first.
     */
    private val reportedOpIds: MutableSet<String> = LinkedHashSet()

    /**
     * Current banner model. It is the index space for currentBannerIndex, bannerFocusPosition and
     * the positions in the strip adapter.
     */
    private var banners: List<BannerItem> = emptyList()

    /**
     * Runs on the next animation frame after scheduleFocusRefresh. It clears the pending flag
     * first so a later scroll can schedule again, and it skips the sync if the fragment lost its
     * view or its activity in the meantime.
     */
    private val pendingSyncRunnable =
        Runnable {
            scrollUpdatePending = false
            if (isAdded && view != null && getRequiredActivity() != null) {
                syncBannerFocusUp()
            }
        }

    /**
     * Scratch rect reused by every visibility check, so scroll events do not allocate.
     */
    private val visibleRect = Rect()

    /**
     * Fires on every scroll in the content view's tree and rechecks which rows have newly become
     * visible for exposure reporting. It is removed again in onDestroyView.
     */
    private val channelScrollChangedListener =
        ViewTreeObserver.OnScrollChangedListener {
            reportVisibleRows()
        }

    /**
     * Last known visibility of each row, keyed by the row RecyclerView's view id. A row reports
     * its exposure on the change from not visible to visible, unless the report is forced.
     */
    private val exposedRows = SparseBooleanArray()

    /**
     * Built lazily from positional callbacks: focus change, image load, click, per-item exposure,
     * a flag, and key handling. LazyThreadSafetyMode.NONE means it is created without locking, so
     * it must be first touched on the main thread.
     */
    val bannerAdapter: HomeBannerAdapter by lazy(LazyThreadSafetyMode.NONE) {
        HomeBannerAdapter(
            { view, hasFocus, position ->
                applyFocusEffect(view, hasFocus)
                // A focused strip item becomes the main-card selection. Only position 0 gets an
                // explicit left neighbour (the main card); any other position clears it with -1,
                // so default focus search decides.
                if (hasFocus && position >= 0) {
                    bannerFocusPosition = position
                    view.nextFocusLeftId = if (position == 0) R.id.bannerMainCard else -1
                    selectBanner(position)
                    // Posted so the view has its laid-out position before the strip is nudged to
                    // reveal it.
                    binding?.bannerRecycler?.post { ensureBannerViewVisible(view) }
                }
                onRenderDone()
            },
            { imageView, coverUrl, thumbUrl -> loadImageHigh(imageView, coverUrl, thumbUrl) },
            { item, position ->
                selectBanner(position)
                // Recording the position here means the BannerListRow focus return brings focus
                // back to this same strip item after the player closes.
                bannerFocusPosition = position
                openDetailPlayer(
                    subjectId = item.subjectId,
                    coverUrl = item.cover,
                    thumbnailUrl = item.thumbnail,
                    position = position,
                    contentType = item.subjectType,
                    optId = item.opId,
                    optTitle = item.opTitle.ifBlank { "banner" },
                    optType = "banner",
                    focusReturn = ListRow.BannerListRow,
                )
            },
            { item, position ->
                reportExposure(
                    bannerDedupeKey(item.subjectId),
                    item.subjectId,
                    item.subjectType,
                    position,
                    item.opId,
                    item.opTitle.ifBlank { "banner" },
                    "banner",
                )
            },
            true,
            { _, keyCode, event, position ->
                if (event.action != KeyEvent.ACTION_DOWN) false else handleDpadNavigation(keyCode, event, position)
            },
        )
    }

    /**
     * Provider registry for the row item types, created on first use and handed to bindRows on
     * each render.
     */
    val sectionHelper: OpsProviderRegistry by lazy(LazyThreadSafetyMode.NONE) { createSectionHelper() }

    internal val viewModel: ChannelViewModel by viewModels()

    /**
     * Falls back to "Channel" when the argument is missing; tabId falls back to an empty string.
     */
    val tabName: String get() = arguments?.getString("tabName", "Channel") ?: "Channel"

    val tabId: String get() = arguments?.getString("tabId").orEmpty()

    /**
     * Name passed to most ChannelReporter calls. It falls back to tabName when the argument is
     * missing or blank.
     */
    val pageTabName: String
        get() =
            arguments
                ?.getString("pageTabName")
                .orEmpty()
                .ifBlank { tabName }

    /**
     * Returns the host activity only while it is neither destroyed nor finishing, so posted
     * callbacks that arrive late can bail out instead of syncing or navigating.
     */
    internal fun getRequiredActivity(): FragmentActivity? {
        val activity = activity ?: return null
        if (activity.isDestroyed || activity.isFinishing) return null
        return activity
    }

    /**
     * Stores the time since the page config's startTime as the duration extra, clamped at zero.
     * Example: a startTime of 1000 and a current elapsedRealtime of 4500 store "3500".
     */
    private fun reportDuration() {
        val config = getLogConfig() ?: return
        val duration = (SystemClock.elapsedRealtime() - config.startTime).coerceAtLeast(0L)
        config.extras["duration"] = duration.toString()
    }

    /**
     * Collects only while the view lifecycle is at least STARTED. repeatOnLifecycle cancels the
     * collection on stop and starts it again on the next start, so the collector runs again after
     * every return to the foreground.
     */
    fun observeChannelData() {
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect(ChannelFragmentObserveChannelDataCollector(this@ChannelFragment))
            }
        }
    }

    /**
     * Same lifecycle-bound collection, applied to the view model's load-result flow.
     */
    fun observeChannelOperatingNetworkPhase() {
        val lifecycleOwner = viewLifecycleOwner
        lifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.loadResult.collect(ChannelFragmentObserveChannelOperatingNetworkPhaseCollector(this@ChannelFragment))
            }
        }
    }

    /**
     * Lazy first load: the load-report flag is reset so that this load's result can be recorded,
     * then the view model is asked for this tab's data.
     */
    override fun onFirstVisible() {
        loadReported = false
        Logger.log("ChannelFragment", "[TV_TAB] lazyLoadData: tabName=$tabName, tabId=$tabId")
        viewModel.loadChannelData(tabId)
    }

    /**
     * Page log config keyed by the tab id, with the page tab name added as an extra.
     */
    override fun createReportPage(): LogViewConfig =
        LogViewConfig(tabId).apply {
            extras["page_tab_name"] = pageTabName
            pageSpm = ""
        }

    override val isDpadEnabled: Boolean get() = true

    /**
     * Up from the top of the page goes to the host's current tab view, or to -1 when the host is
     * not a ChannelHostCallback.
     */
    override fun getFocusUpViewId(): Int = (activity as? ChannelHostCallback)?.getCurrentTabViewId() ?: -1

    override fun getStateHostId(): Int = R.id.channelStateHost

    override fun getStateHostView(): View? = binding?.channelStateHost

    /**
     * Retries both this tab's data and, through the host, the tab list itself.
     */
    override fun onRetry() {
        viewModel.loadChannelData(tabId)
        (activity as? ChannelHostCallback)?.onRetryLoadTabs()
    }

    override fun createBinding(inflater: LayoutInflater): ChannelBinding = ChannelBinding.inflate(inflater)

    /**
     * Content, banner metadata and bottom actions start hidden until renderChannelState sees
     * content. Listeners and the banner list are set up before the flows are observed, so the
     * first state arrives with the adapter and the scroll listeners already attached.
     */
    override fun bindViews(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        val currentBinding = binding ?: return
        currentBinding.channelScrollView.visibility = View.GONE
        currentBinding.bannerMetaContainer.visibility = View.GONE
        currentBinding.channelBottomActions.visibility = View.GONE
        // At this point there are no rows yet, so this returns without changes; later calls after
        // a render wire the real ids.
        syncBannerFocusUp()
        bindBackTopListeners()
        bindScrollListeners()
        bindBannerFocusListeners()
        setupBannerList()
        initOtherViews()
        observeChannelData()
        observeChannelOperatingNetworkPhase()
    }

    /**
     * Reports a row's exposure when it is visible and either the call is forced or the row was not
     * visible at the last check, then records the current visibility. Example: a row scrolled off
     * (false) and back (true) reports again, while two checks that both see it visible report only
     * once unless forced.
     */
    fun isRowVisible(
        rowIndex: Int,
        holder: SectionItem,
        forceReportVisible: Boolean,
    ) {
        if (binding == null) return
        val rowView = holder.binding.sectionRecycler
        // Hidden rows are skipped and keep the visibility they had at the last check.
        if (rowView.visibility != View.VISIBLE) return
        val isVisibleNow = isViewVisibleIn(rowView)
        if (isVisibleNow && (forceReportVisible || !exposedRows.get(rowView.id))) {
            reportSectionExposure(rowIndex, holder)
        }
        exposedRows.put(rowView.id, isVisibleNow)
    }

    /**
     * Scroll-driven pass: it reports only rows that have newly become visible.
     */
    fun reportVisibleRows() {
        if (getRequiredActivity() != null && isVisible) {
            getRowControllers().forEachIndexed { index, section ->
                isRowVisible(index, section, forceReportVisible = false)
            }
        }
    }

    /**
     * Points Up from the main card, from the banner adapter's items and from the first shown row
     * at the host's current tab view. It needs existing rows, a ChannelHostCallback host and an id
     * other than -1; otherwise nothing changes.
     */
    fun syncBannerFocusUp() {
        val currentBinding = binding ?: return
        if (getRowControllers().isEmpty()) return
        val callback = activity as? ChannelHostCallback ?: return
        val topFocusId = callback.getCurrentTabViewId()
        if (topFocusId == -1) return
        currentBinding.bannerMainCard.nextFocusUpId = topFocusId
        bannerAdapter.setFocusUpId(topFocusId)
        val firstSection =
            getRowControllers()
                .firstOrNull {
                    it.isShown()
                }?.binding
                ?.sectionRecycler ?: return
        if (firstSection.nextFocusUpId != topFocusId) {
            firstSection.nextFocusUpId = topFocusId
        }
    }

    /**
     * Zips the parallel lists into BannerItems. The count is the length of the shortest list;
     * heroUrls is not part of minOf and is read with getOrNull, so a short hero list only yields
     * blank heroes. Example: 3 titles but 2 subject ids give at most 2 items.
     */
    fun buildBannerItems(
        titles: List<String>,
        subjectIds: List<String>,
        covers: List<String>,
        thumbnails: List<String>,
        heroUrls: List<String>,
        years: List<String>,
        genres: List<String>,
        subjectTypes: List<Int>,
        ratings: List<String>,
        vipFlags: List<Boolean>,
        corners: List<String>,
        bannerOpId: String,
    ): List<BannerItem> {
        val count =
            minOf(
                titles.size,
                subjectIds.size,
                covers.size,
                thumbnails.size,
                years.size,
                genres.size,
                subjectTypes.size,
                ratings.size,
                vipFlags.size,
                corners.size,
            )
        return (0 until count).mapNotNull { index ->
            val subjectId = subjectIds.getOrNull(index).orEmpty()
            val title = titles.getOrNull(index).orEmpty()
            val cover = covers.getOrNull(index).orEmpty()
            val thumbnail = thumbnails.getOrNull(index).orEmpty()
            val hero = heroUrls.getOrNull(index).orEmpty()
            val year = years.getOrNull(index).orEmpty()
            val genre = genres.getOrNull(index).orEmpty()
            val type = subjectTypes.getOrNull(index) ?: 0
            val rating = ratings.getOrNull(index).orEmpty()
            val vip = vipFlags.getOrNull(index) ?: false
            val corner = corners.getOrNull(index).orEmpty()
            // Items with no subject id, or with none of title, cover and thumbnail, are dropped.
            // Dropping compacts the list, so adapter positions can differ from the source index
            // embedded in the key. The key joins that index with the displayed fields, so any
            // change to an item gives a new key.
            if (subjectId.isBlank() || (title.isBlank() && cover.isBlank() && thumbnail.isBlank())) {
                null
            } else {
                BannerItem(
                    "${index}_${subjectId}_${title}_${cover}_${thumbnail}_${type}_${rating}_${vip}_$corner",
                    subjectId,
                    title,
                    cover,
                    thumbnail,
                    hero,
                    year,
                    genre,
                    type,
                    rating,
                    corner,
                    vip,
                    bannerOpId,
                    "banner",
                )
            }
        }
    }

    /**
     * Forced pass run after a render, on resume and when a row asks for it. Every visible row
     * reports, and reportedKeys still keeps each item from being reported twice.
     */
    fun reportAllVisibleRows() {
        if (getRequiredActivity() != null && isVisible) {
            getRowControllers().forEachIndexed { index, section ->
                isRowVisible(index, section, forceReportVisible = true)
            }
        }
    }

    /**
     * Prefers the given op id, then the raw item's op id. With an id the key is id_TYPE, otherwise
     * TYPE_index. Example: blank ids, type TV_OPS_SUBJECT_LIST and index 3 give
     * "TV_OPS_SUBJECT_LIST_3".
     */
    fun buildSectionOpId(
        index: Int,
        sectionType: BffZenreNiaItemType,
        rawItem: BffOperatingItem?,
        sectionOpId: String,
    ): String {
        val resolvedOpId = sectionOpId.ifBlank { rawItem?.opId.orEmpty() }
        return if (resolvedOpId.isNotBlank()) {
            resolvedOpId + "_" + sectionType.name
        } else {
            sectionType.name + "_" + index
        }
    }

    /**
     * Applies one view-model state. A hidden fragment skips the render, and onHiddenChanged
     * re-renders the latest state when the tab is shown again. Order matters: banners are rebuilt
     * and synced before the rows are bound, rows are bound before focus ids are read from
     * getRowControllers(), and the ids are set before visibility changes and the exposure pass.
     */
    internal fun renderChannelState(state: ChannelState) {
        val currentBinding = binding ?: return
        Logger.log(
            "ChannelFragment",
            "[TV_TAB] renderChannelState: isOperatingLoading=${state.isOperatingLoading}, isOperatingNetworkError=${state.isOperatingError}, isVisible=$isVisible",
        )
        if (!isVisible) return
        val pageState = resolvePageState(state)
        showPageState(pageState)
        // The first state that is not loading hands focus to the host's current tab, once per
        // fragment.
        if (!contentReported && pageState != BaseStateHostFragment.PageState.LOADING) {
            contentReported = true
            (activity as? ChannelHostCallback)?.let { host ->
                activity?.findViewById<View>(host.getCurrentTabViewId())?.requestFocus()
            }
        }
        currentBinding.channelScrollView.visibility =
            if (pageState == BaseStateHostFragment.PageState.CONTENT) View.VISIBLE else View.GONE
        // Loading and error states stop here with the content view hidden.
        if (pageState != BaseStateHostFragment.PageState.CONTENT) return

        applyPageGradient()
        val incomingBanners =
            buildBannerItems(
                state.bannerTitles,
                state.bannerSubjectIds,
                state.bannerCoverUrls,
                state.bannerThumbUrls,
                state.bannerLogos,
                state.bannerDates,
                state.bannerTags,
                state.bannerSubjectTypes,
                state.bannerRatings,
                state.bannerIsVip,
                state.bannerTvCorners,
                state.bannerOpId,
            )
        // Banner keys that are unchanged and in the same order keep the user's place; any
        // difference resets both the index and the focus position to 0. Example: 5 unchanged
        // banners with the index at 3 stay at 3.
        val sameBanners =
            incomingBanners.isNotEmpty() &&
                banners.isNotEmpty() &&
                incomingBanners.map { it.key } == banners.map { it.key }
        banners = incomingBanners
        // sameBanners implies a non-empty list, so lastIndex is at least 0 for these clamps.
        currentBannerIndex = if (sameBanners) currentBannerIndex.coerceIn(0, incomingBanners.lastIndex) else 0
        bannerFocusPosition = if (sameBanners) bannerFocusPosition.coerceIn(0, banners.lastIndex.coerceAtLeast(0)) else 0
        syncBannerAdapter()
        val bannerEmpty = banners.isEmpty()
        val newSections = buildSections(state)
        val container = currentBinding.sectionContainer
        // The trailing lambda marks a row it is given as not yet exposed, so the forced pass at
        // the end reports that row again once it is visible.
        bindRows(
            container,
            newSections,
            sectionHelper,
            createSectionCallbacks(),
            rowGapDp,
            ChannelFragmentRenderChannelState1(this),
        ) { row ->
            exposedRows.put(row.binding.sectionRecycler.id, false)
        }
        Logger.log(
            "ChannelFragment",
            "[TV_TAB] renderChannelState.content: pageState=${pageState.name}, bannerCount=${banners.size}, sectionCount=${getRowControllers().size}",
        )
        val paddingPx = dpToPx(bottomMarginDp)
        val spacingPx = dpToPx(heightThresholdDp)
        var backTopId = currentBinding.channelBottomActions.backTopButtonId
        // Wires vertical focus. Row 0 goes up to the banner strip, or to the main card when there
        // are no banners; other rows go up to the previous row. The last row goes down to the
        // back-to-top button, the others to the next row. This expects getRowControllers() to line
        // up with newSections index by index.
        getRowControllers().forEachIndexed { index, section ->
            val row = newSections[index]
            val upId =
                if (index == 0) {
                    if (!bannerEmpty) R.id.bannerRecycler else R.id.bannerMainCard
                } else {
                    getRowControllers()[index - 1].binding.sectionRecycler.id
                }
            val downId = if (index == getRowControllers().lastIndex) backTopId else getRowControllers()[index + 1].binding.sectionRecycler.id
            section.bind(row, paddingPx, spacingPx, upId, downId) { reportAllVisibleRows() }
        }

        // A row counts as rendered when its subject list has items or, for other types, when its
        // adapter has items. Only rendered rows drive the bottom bar's visibility and focus.
        val renderedSections =
            getRowControllers().filterIndexed { index, section ->
                val row = newSections.getOrNull(index)
                row != null &&
                    if (row.type == BffZenreNiaItemType.TV_OPS_SUBJECT_LIST) {
                        row.items.isNotEmpty()
                    } else {
                        section.adapter.itemCount > 0
                    }
            }
        val sectionsEmpty = renderedSections.isEmpty()
        currentBinding.channelBottomActions.visibility = if (bannerEmpty && sectionsEmpty) View.GONE else View.VISIBLE
        // Up from the bottom actions goes to the last rendered row, else to the banner strip, else
        // to the main card.
        val topRelatedId =
            if (!sectionsEmpty) {
                renderedSections.last().binding.sectionRecycler.id
            } else if (!bannerEmpty) {
                R.id.bannerRecycler
            } else {
                R.id.bannerMainCard
            }
        currentBinding.channelBottomActions.updateNextFocusUp(topRelatedId)
        // When rows are rendered, Down from the banner reaches the first rendered row rather than
        // the bottom bar.
        if (!sectionsEmpty) {
            backTopId = renderedSections.first().binding.sectionRecycler.id
        }
        val nextFocusDownId = backTopId
        // Posted so the adapter gets the id after this pass. The identity check skips it if the
        // view was recreated in between.
        currentBinding.root.post {
            if (binding === currentBinding) {
                bannerAdapter.setFocusDownId(nextFocusDownId)
            }
        }
        currentBinding.bannerMainCard.nextFocusDownId = backTopId
        if (!bannerEmpty) {
            updateBannerIndicatorFor(currentBannerIndex)
        }
        setBannerVisible(!bannerEmpty)
        currentBinding.sectionContainer.visibility = if (sectionsEmpty) View.GONE else View.VISIBLE
        reportAllVisibleRows()
        scheduleFocusRefresh()
    }

    /**
     * Builds one SectionModel per index up to the shortest of the parallel state lists.
     * Subject-list sections get their poster items and are dropped when none survive; other types
     * carry only the raw item and title for their provider.
     */
    fun buildSections(state: ChannelState): List<SectionModel> {
        val sectionCount =
            minOf(
                state.sectionTitles.size,
                state.sectionLayoutOrder.size,
                state.sectionItems.size,
                state.sectionContentTitles.size,
                state.sectionContentSubjectIds.size,
                state.sectionContentCoverUrls.size,
                state.sectionContentThumbUrls.size,
                state.sectionOpIds.size,
                state.sectionSubjectTypes.size,
                state.sectionIsVip.size,
                state.sectionContentTvCorners.size,
            )
        return (0 until sectionCount).mapNotNull { index ->
            val sectionType = state.sectionLayoutOrder.getOrNull(index) ?: BffZenreNiaItemType.TV_OPS_SUBJECT_LIST
            val rawItem = state.sectionItems.getOrNull(index)
            val sectionTitle = state.sectionTitles.getOrNull(index).orEmpty()
            if (sectionType == BffZenreNiaItemType.TV_OPS_SUBJECT_LIST) {
                val sectionOpId = state.sectionOpIds.getOrNull(index).orEmpty()
                val shelfItems =
                    buildShelfItems(
                        state.sectionContentTitles.getOrNull(index).orEmpty(),
                        state.sectionContentSubjectIds.getOrNull(index).orEmpty(),
                        state.sectionContentCoverUrls.getOrNull(index).orEmpty(),
                        state.sectionContentThumbUrls.getOrNull(index).orEmpty(),
                        state.sectionSubjectTypes.getOrNull(index).orEmpty(),
                        state.sectionIsVip.getOrNull(index).orEmpty(),
                        state.sectionContentTvCorners.getOrNull(index).orEmpty(),
                        sectionOpId,
                        sectionTitle,
                    )
                if (shelfItems.isEmpty()) {
                    null
                } else {
                    SectionModel(
                        key = buildSectionOpId(index, sectionType, rawItem, sectionOpId),
                        title = sectionTitle,
                        items = shelfItems,
                        type = sectionType,
                        item = rawItem,
                    )
                }
            } else {
                // Non-list rows take their op id only from the raw item.
                SectionModel(
                    key = buildSectionOpId(index, sectionType, rawItem, rawItem?.opId.orEmpty()),
                    title = sectionTitle,
                    type = sectionType,
                    item = rawItem,
                )
            }
        }
    }

    /**
     * Uses the same zipping rules as buildBannerItems for poster rows. The count is the shortest
     * list, items without a subject id or without any of title, cover and thumbnail are dropped,
     * and each item carries the section's op id and title for reporting. The key covers index, id,
     * text fields, vip and corner, but not the subject type.
     */
    fun buildShelfItems(
        titles: List<String>,
        subjectIds: List<String>,
        covers: List<String>,
        thumbnails: List<String>,
        subjectTypes: List<Int>,
        vipFlags: List<Boolean>,
        corners: List<String>,
        sectionOpId: String,
        sectionTitle: String,
    ): List<PosterItem> {
        val count =
            minOf(
                titles.size,
                subjectIds.size,
                covers.size,
                thumbnails.size,
                subjectTypes.size,
                vipFlags.size,
                corners.size,
            )
        return (0 until count).mapNotNull { index ->
            val subjectId = subjectIds.getOrNull(index).orEmpty()
            val title = titles.getOrNull(index).orEmpty()
            val cover = covers.getOrNull(index).orEmpty()
            val thumbnail = thumbnails.getOrNull(index).orEmpty()
            val type = subjectTypes.getOrNull(index) ?: 0
            val vip = vipFlags.getOrNull(index) ?: false
            val corner = corners.getOrNull(index).orEmpty()
            if (subjectId.isBlank() || (title.isBlank() && cover.isBlank() && thumbnail.isBlank())) {
                null
            } else {
                PosterItem(
                    "${index}_${subjectId}_${title}_${cover}_${thumbnail}_${vip}_$corner",
                    subjectId,
                    title,
                    cover,
                    thumbnail,
                    type,
                    sectionOpId,
                    sectionTitle,
                    corner,
                    vip,
                )
            }
        }
    }

    /**
     * Scrolls back when the offset has passed the end, for example after a position jump near the
     * end. Example: a range of 3000 and an extent of 1920 give a maximum of 1080, and an offset of
     * 1200 scrolls by -120.
     */
    fun clampHorizontalScroll(recyclerView: RecyclerView) {
        val maxScroll =
            (recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent())
                .coerceAtLeast(0)
        val offset = recyclerView.computeHorizontalScrollOffset()
        if (offset > maxScroll) {
            recyclerView.scrollBy(maxScroll - offset, 0)
        }
    }

    /**
     * Returns how far to scroll so that the item's start edge sits at the padding start, clamped
     * to the scrollable range. It returns null when the index is out of range or the item's view
     * is not laid out. In RTL the distance is measured from the right edge. Example (LTR): item
     * left 500, padding 40, offset 200, max 1080 give a target of 460, a clamped 660 and a delta
     * of 460.
     */
    fun computeBannerScrollDelta(
        recyclerView: RecyclerView,
        layoutManager: LinearLayoutManager,
        index: Int,
    ): Int? {
        if (index !in 0 until layoutManager.itemCount) return null
        val itemView = layoutManager.findViewByPosition(index) ?: return null
        val paddingStart = recyclerView.paddingStart
        val targetStartScroll =
            if (recyclerView.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                recyclerView.width - recyclerView.paddingEnd - layoutManager.getDecoratedRight(itemView)
            } else {
                layoutManager.getDecoratedLeft(itemView) - paddingStart
            }
        val maxScroll =
            (recyclerView.computeHorizontalScrollRange() - recyclerView.computeHorizontalScrollExtent())
                .coerceAtLeast(0)
        val currentOffset = recyclerView.computeHorizontalScrollOffset()
        return (targetStartScroll + currentOffset).coerceIn(0, maxScroll) - currentOffset
    }

    /**
     * Reports an item in a filter or custom row. The id is the filter item's opItemId, or for a
     * custom item the movieListId query parameter of its deep link. The per-item key joins source,
     * row, op id and position, while the op id itself goes through the shared reportedOpIds set.
     */
    fun reportSectionItemExposure(
        rowIndex: Int,
        position: Int,
        isFilter: Boolean,
    ) {
        val row = getRowControllers().getOrNull(rowIndex) ?: return
        val source = if (isFilter) "filter" else "custom"
        val opItemId: String
        val subjectType: String
        val opId: String
        val opTitle: String
        if (isFilter) {
            val adapter = row.adapter as? OperateFilterAdapter ?: return
            val item = adapter.data.getOrNull(position) ?: return
            opItemId = item.opItemId.orEmpty()
            subjectType = item.subjectType.orEmpty()
            opId = row.item?.opId.orEmpty()
            opTitle = row.item?.title.orEmpty()
        } else {
            val adapter = row.adapter as? HomeCustomAdapter ?: return
            val item = adapter.data.getOrNull(position) ?: return
            // A missing deep link or a missing parameter leaves the id empty.
            opItemId = item.deepLink?.let { Uri.parse(it).getQueryParameter("movieListId") }.orEmpty()
            subjectType = item.objectType.orEmpty()
            opId = row.item?.opId.orEmpty()
            opTitle = row.item?.title.orEmpty()
        }
        // A hidden fragment reports nothing, even though the lookups above already ran.
        if (!isVisible) return
        val dedupeKey = "${source}_${rowIndex}_${opId}_$position"
        if (reportedKeys.add(dedupeKey)) {
            ChannelReporter.reportOpsItemExposure(pageTabName, opItemId, 0, position, opId, opTitle, source, subjectType)
        }
        if (opId.isNotBlank() && reportedOpIds.add(opId)) {
            ChannelReporter.reportOptExposure(pageTabName, opId, source)
        }
    }

    /**
     * Bundles the row callbacks into OperatingSectionCallbacks. The arguments are positional, so
     * their order must match that constructor. Poster rows load images at low priority, poster
     * clicks record a ShelfRow focus return, and three key handlers pass keys on list items to
     * ListEndKeyHandler with the item's position and the row's item count.
     */
    fun createSectionCallbacks(): OperatingSectionCallbacks =
        OperatingSectionCallbacks(
            { view, hasFocus, _ ->
                onItemFocusChanged(view, hasFocus, binding?.channelScrollView)
            },
            { imageView, coverUrl, thumbUrl ->
                loadImageLow(imageView, coverUrl, thumbUrl)
            },
            { item, rowIndex, position ->
                openDetailPlayer(
                    subjectId = item.subjectId,
                    coverUrl = item.cover,
                    thumbnailUrl = item.thumbnail,
                    position = position,
                    contentType = item.subjectType,
                    optId = item.opId,
                    optTitle = item.opTitle,
                    optType = "subject_list",
                    focusReturn = ListRow.ShelfRow(rowIndex, position),
                )
            },
            { itemView, event, listHost, rowRoot ->
                val position = listHost.getChildAdapterPosition(itemView)
                // A child that no longer has an adapter position leaves the key unhandled.
                if (position != RecyclerView.NO_POSITION) {
                    val itemCount = listHost.adapter?.itemCount ?: 0
                    ListEndKeyHandler.handleKeyAtListEndSimple(event.keyCode, event, position, itemCount, listHost, rowRoot)
                } else {
                    false
                }
            },
            { rowIndex -> onRowFocusFallback(rowIndex) },
            { rowIndex -> onBackTopFocusRequested(rowIndex) },
            { rowIndex ->
                if (rowIndex >= 0 && rowIndex < getRowControllers().size) {
                    focusRowStart(rowIndex)
                }
            },
            { rowIndex, _, child ->
                if (isVisible) {
                    // Per-child exposures wait until the row itself has been marked visible in
                    // exposedRows.
                    val rowId = getRowControllers().getOrNull(rowIndex)?.binding?.sectionRecycler?.id ?: 0
                    if (exposedRows.get(rowId, false)) {
                        val row = getRowControllers().getOrNull(rowIndex)
                        if (row != null) {
                            val position = row.binding.sectionRecycler.getChildAdapterPosition(child)
                            if (position != RecyclerView.NO_POSITION) {
                                reportShelfItemExposure(rowIndex, position)
                            }
                        }
                    }
                }
            },
            { scheduleFocusSync() },
            { rowIndex, position -> reportShelfItemExposure(rowIndex, position) },
            { rowIndex, position -> reportSectionItemExposure(rowIndex, position, true) },
            { rowIndex, position -> reportSectionItemExposure(rowIndex, position, false) },
            { rowIndex, position ->
                pendingFocusReturn = ListRow.FilterRow(rowIndex, position)
                reportSectionItemSelected(rowIndex, position, true)
            },
            { itemView, event, listHost, rowRoot ->
                val position = listHost.getChildAdapterPosition(itemView)
                if (position != RecyclerView.NO_POSITION) {
                    val itemCount = listHost.adapter?.itemCount ?: 0
                    ListEndKeyHandler.handleKeyAtListEndSimple(event.keyCode, event, position, itemCount, listHost, rowRoot)
                } else {
                    false
                }
            },
            { rowIndex, position ->
                pendingFocusReturn = ListRow.CustomRow(rowIndex, position)
                reportSectionItemSelected(rowIndex, position, false)
            },
            { itemView, event, listHost, rowRoot ->
                val position = listHost.getChildAdapterPosition(itemView)
                if (position != RecyclerView.NO_POSITION) {
                    val itemCount = listHost.adapter?.itemCount ?: 0
                    ListEndKeyHandler.handleKeyAtListEndSimple(event.keyCode, event, position, itemCount, listHost, rowRoot)
                } else {
                    false
                }
            },
            ChannelFragmentCreateSectionCallbacks17(this),
            sectionCacheSize(),
        )

    /**
     * Click report for filter and custom rows, using the same id rules as
     * reportSectionItemExposure; the content is the filter item's content or the custom item's
     * name. Clicks are not deduped.
     */
    fun reportSectionItemSelected(
        rowIndex: Int,
        position: Int,
        isFilter: Boolean,
    ) {
        val row = getRowControllers().getOrNull(rowIndex) ?: return
        val source = if (isFilter) "filter" else "custom"
        val opItemId: String
        val opId: String
        val content: String
        if (isFilter) {
            val adapter = row.adapter as? OperateFilterAdapter ?: return
            val item = adapter.data.getOrNull(position) ?: return
            opItemId = item.opItemId.orEmpty()
            opId = row.item?.opId.orEmpty()
            content = item.content.orEmpty()
        } else {
            val adapter = row.adapter as? HomeCustomAdapter ?: return
            val item = adapter.data.getOrNull(position) ?: return
            opItemId = item.deepLink?.let { Uri.parse(it).getQueryParameter("movieListId") }.orEmpty()
            opId = row.item?.opId.orEmpty()
            content = item.name.orEmpty()
        }
        ChannelReporter.reportItemClick(pageTabName, opItemId, 0, position, "", opId, content, source)
        if (opId.isNotBlank()) {
            ChannelReporter.reportOptClick(pageTabName, opId, source)
        }
    }

    /**
     * Reports one poster in a subject-list row plus its row's op slot. The key format matches
     * reportSectionExposure, so a poster seen by either path is reported once.
     */
    fun reportShelfItemExposure(
        rowIndex: Int,
        position: Int,
    ) {
        val row = getRowControllers().getOrNull(rowIndex) ?: return
        if (row.type != BffZenreNiaItemType.TV_OPS_SUBJECT_LIST) return
        val adapter = row.adapter as? PosterAdapter ?: return
        val item = adapter.currentList.getOrNull(position) ?: return
        reportExposure(
            "channel_section_exp_${item.subjectId}_${rowIndex}_$position",
            item.subjectId,
            item.subjectType,
            position,
            item.opId,
            item.opTitle,
            "subject_list",
        )
        reportOperatingExposure(item.opId, item.opTitle)
    }

    /**
     * Reports each on-screen poster of a subject-list row. The identity check drops calls for a
     * holder that is no longer the controller at that index, for example after the rows were
     * rebound. Blank subject ids are skipped.
     */
    fun reportSectionExposure(
        rowIndex: Int,
        holder: SectionItem,
    ) {
        if (rowIndex >= getRowControllers().size || getRowControllers()[rowIndex] !== holder) return
        val recyclerView = holder.binding.sectionRecycler
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val first = layoutManager.findFirstVisibleItemPosition()
        val last = layoutManager.findLastVisibleItemPosition()
        // A negative value means the layout manager has no items laid out.
        if (first < 0 || last < 0) return
        val adapter = holder.adapter as? PosterAdapter ?: return
        for (i in first..last) {
            val item = adapter.currentList.getOrNull(i) ?: continue
            if (item.subjectId.isBlank()) continue
            val dedupeKey = "channel_section_exp_${item.subjectId}_${rowIndex}_$i"
            if (reportedKeys.add(dedupeKey)) {
                ChannelReporter.reportItemExposure(
                    pageTabName,
                    item.subjectId,
                    item.subjectType,
                    i,
                    item.opId,
                    item.opTitle,
                    "subject_list",
                )
            }
        }
    }

    /**
     * Jumps the strip so that the target banner starts at the padding edge, then focuses its view
     * on the next frame. The position is clamped, so 9 with 5 banners becomes 4. If the direct
     * focus request fails, it tries the view holder found for that position.
     */
    fun scrollBannerTo(position: Int) {
        val currentBinding = binding ?: return
        val recyclerView = currentBinding.bannerRecycler
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        if (banners.isEmpty()) return
        val target = position.coerceIn(0, banners.lastIndex)
        recyclerView.stopScroll()
        layoutManager.scrollToPositionWithOffset(target, recyclerView.paddingStart)
        recyclerView.post {
            if (!isAdded) return@post
            var itemView = layoutManager.findViewByPosition(target)
            if (itemView == null) {
                // The target may not be laid out yet; jump to it and look again.
                layoutManager.scrollToPositionWithOffset(target, recyclerView.paddingStart)
                itemView = layoutManager.findViewByPosition(target)
            }
            if (itemView != null && itemView.requestFocus()) return@post
            recyclerView.findViewHolderForAdapterPosition(target)?.itemView?.requestFocus()
        }
    }

    /**
     * Chooses the first focus target: the retry button in the error state, else the remembered
     * banner, else the start of the first shown row. False means nothing was focused. The banner
     * branch returns true before its posted focus request has run.
     */
    fun requestInitialFocus(): Boolean {
        if (binding == null) return false
        if (currentPageState() == BaseStateHostFragment.PageState.NETWORK_ERROR) {
            return focusRetryButton()
        }
        if (banners.isNotEmpty()) {
            scrollBannerTo(bannerFocusPosition.coerceIn(0, banners.lastIndex.coerceAtLeast(0)))
            return true
        }
        val target = getRowControllers().firstOrNull { it.isShown() }
        if (target != null) {
            val index = getRowControllers().indexOf(target)
            if (index >= 0) {
                return focusRowStart(index)
            }
        }
        return false
    }

    /**
     * With immediate set, any posted sync is dropped and the sync runs now; otherwise the request
     * goes to the once-per-frame scheduler.
     */
    fun scheduleFocusSync(immediate: Boolean = false) {
        if (immediate) {
            view?.removeCallbacks(pendingSyncRunnable)
            scrollUpdatePending = false
            syncBannerFocusUp()
        } else {
            scheduleFocusRefresh()
        }
    }

    /**
     * Error is checked before loading, so a state with both flags shows the error page.
     */
    fun resolvePageState(state: ChannelState): BaseStateHostFragment.PageState =
        when {
            state.isOperatingError -> BaseStateHostFragment.PageState.NETWORK_ERROR
            state.isOperatingLoading -> BaseStateHostFragment.PageState.LOADING
            else -> BaseStateHostFragment.PageState.CONTENT
        }

    /**
     * Consumes the target once. Because it is cleared before dispatch, a restore that fails is not
     * retried on the next resume.
     */
    fun restoreFocusReturn() {
        val focusReturn = pendingFocusReturn ?: return
        pendingFocusReturn = null
        when (focusReturn) {
            is ListRow.BannerThumbnailRow -> binding?.bannerMainCard?.requestFocus()
            is ListRow.BannerListRow ->
                scrollBannerTo(bannerFocusPosition.coerceIn(0, banners.lastIndex.coerceAtLeast(0)))
            is ListRow.ShelfRow -> scrollToItemInRow(focusReturn.rowIndex, focusReturn.position)
            is ListRow.FilterRow -> scrollToItemInRow(focusReturn.rowIndex, focusReturn.position)
            is ListRow.CustomRow -> scrollToItemInRow(focusReturn.rowIndex, focusReturn.position)
        }
    }

    fun scheduleFocusRefresh() {
        if (scrollUpdatePending) return
        scrollUpdatePending = true
        // postOnAnimation defers the sync to the next frame, so a burst of scroll events collapses
        // into one sync.
        view?.postOnAnimation(pendingSyncRunnable)
    }

    /**
     * Moves the strip to currentBannerIndex on the next frame. The instant mode jumps and clamps;
     * the carousel uses it when wrapping from last to first, so the strip does not smooth-scroll
     * back across every banner. Otherwise it smooth-scrolls by computeBannerScrollDelta and does
     * nothing if the item is not laid out or is already in place.
     */
    fun scrollBannerToIndexDeferredWith(instant: Boolean) {
        val currentBinding = binding ?: return
        val recyclerView = currentBinding.bannerRecycler
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val index = currentBannerIndex
        if (index >= 0 && index < banners.size) {
            recyclerView.post {
                if (isAdded && view != null) {
                    recyclerView.stopScroll()
                    if (instant) {
                        layoutManager.scrollToPositionWithOffset(index, recyclerView.paddingStart)
                        clampHorizontalScroll(recyclerView)
                    } else {
                        val delta = computeBannerScrollDelta(recyclerView, layoutManager, index)
                        if (delta != null && delta != 0) {
                            recyclerView.smoothScrollBy(delta, 0)
                        }
                    }
                }
            }
        }
    }

    fun scrollContentToTop() {
        binding?.channelScrollView?.smoothScrollTo(0, 0)
    }

    /**
     * Hiding the banner also stops the carousel; showing it does not restart the carousel.
     */
    fun setBannerVisible(visible: Boolean) {
        val currentBinding = binding ?: return
        currentBinding.bannerPanel.visibility = if (visible) View.VISIBLE else View.GONE
        if (!visible) {
            stopBannerAutoCarousel()
        }
    }

    fun syncScrollFromView() {
        val currentBinding = binding ?: return
        syncScrollPosition(currentBinding.channelScrollView.scrollY)
    }

    /**
     * On focus, the main card refreshes its metadata from currentBannerIndex. A click opens that
     * banner with a BannerThumbnailRow focus return, so focus comes back to the card.
     */
    fun bindBannerFocusListeners() {
        val currentBinding = binding ?: return
        currentBinding.bannerMainCard.setOnFocusChangeListener { view, hasFocus ->
            applyFocusEffect(view, hasFocus)
            if (hasFocus) {
                updateBannerIndicatorFor(currentBannerIndex)
            }
            onRenderDone()
        }
        currentBinding.bannerMainCard.setOnClickListener {
            val item = banners.getOrNull(currentBannerIndex) ?: return@setOnClickListener
            openDetailPlayer(
                subjectId = item.subjectId,
                coverUrl = item.cover,
                thumbnailUrl = item.thumbnail,
                position = currentBannerIndex,
                contentType = item.subjectType,
                optId = item.opId,
                optTitle = item.opTitle.ifBlank { "banner" },
                optType = "banner",
                focusReturn = ListRow.BannerThumbnailRow,
            )
        }
    }

    /**
     * Returns the position when it indexes a banner, else null. Example: 5 with 5 banners is null.
     */
    fun getValidBannerPosition(position: Int): Int? {
        if (position < 0 || banners.isEmpty()) return null
        if (position >= banners.size) return null
        return position
    }

    /**
     * The result is truncated: 12dp at density 1.5 is 18px, and 7dp at density 1.5 is 10px.
     */
    internal fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    /**
     * Smooth-scrolls the strip just enough to bring the view fully inside the padded area. left
     * and right are in the parent's coordinates, so this works for direct children of the strip.
     * Example: padding 40 and a view left of 10 give a delta of -30.
     */
    fun ensureBannerViewVisible(view: View) {
        val currentBinding = binding ?: return
        val recyclerView = currentBinding.bannerRecycler
        recyclerView.layoutManager as? LinearLayoutManager ?: return
        val start = recyclerView.paddingStart
        val end = recyclerView.width - recyclerView.paddingEnd
        val viewStart = view.left
        val viewEnd = view.right
        val delta =
            when {
                viewStart < start -> viewStart - start
                viewEnd > end -> viewEnd - end
                else -> 0
            }
        if (delta != 0) {
            recyclerView.smoothScrollBy(delta, 0)
        }
    }

    /**
     * Item animations and overscroll effects are off. The RecyclerView itself is focusable, and
     * when it takes focus it forwards focus to the remembered banner.
     */
    fun setupBannerList() {
        val currentBinding = binding ?: return
        currentBinding.bannerRecycler.layoutManager = TvHorizontalLayoutManager(requireContext())
        currentBinding.bannerRecycler.adapter = bannerAdapter
        currentBinding.bannerRecycler.setItemViewCacheSize(12)
        currentBinding.bannerRecycler.itemAnimator = null
        currentBinding.bannerRecycler.overScrollMode = View.OVER_SCROLL_NEVER
        currentBinding.bannerRecycler.isFocusable = true
        currentBinding.bannerRecycler.isFocusableInTouchMode = true
        currentBinding.bannerRecycler.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                scrollBannerTo(bannerFocusPosition.coerceIn(0, banners.lastIndex.coerceAtLeast(0)))
            }
        }
    }

    fun onRenderDone() {}

    /**
     * On view teardown without a received load result, records the load as failed with zero
     * duration. Once the flag is set, later calls do nothing.
     */
    fun finishLoadStats() {
        if (loadReported) return
        val config = getLogConfig() ?: return
        config.loadSuccess = false
        config.extras["load_duration"] = "0"
        loadReported = true
    }

    /**
     * Back-to-top scrolls the page up and, one frame later, focuses the remembered banner or the
     * first row. Search logs a click keyed by the tab id and opens the search route.
     */
    fun bindBackTopListeners() {
        val currentBinding = binding ?: return
        currentBinding.channelBottomActions.setOnBackTopClickListener {
            currentBinding.channelScrollView.smoothScrollTo(0, 0)
            currentBinding.channelScrollView.post {
                if (isAdded) {
                    if (banners.isNotEmpty()) {
                        scrollBannerTo(bannerFocusPosition.coerceIn(0, banners.lastIndex.coerceAtLeast(0)))
                    } else {
                        focusRowStart(0)
                    }
                }
            }
        }
        currentBinding.channelBottomActions.setOnSearchClickListener {
            ChannelReporter.reportOptClick(tabId, "bottom_search", "icon")
            TheRouter.build("/tv/search").navigation()
        }
    }

    /**
     * Holds the subject-list, filter and custom providers, in that order.
     */
    fun createSectionHelper(): OpsProviderRegistry =
        OpsProviderRegistry(
            listOf<OpsItemProvider>(
                SubjectListOpsProvider(),
                FilterOpsProvider(),
                CustomOpsProvider(),
            ),
        )

    /**
     * Sets up two listeners. The view's own scroll callback forwards scrollY to the host and
     * schedules a focus sync, while the tree observer listener drives exposure checks.
     */
    fun bindScrollListeners() {
        val currentBinding = binding ?: return
        currentBinding.channelScrollView.setOnScrollChangeListener(
            View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                syncScrollPosition(scrollY)
                scheduleFocusRefresh()
            },
        )
        currentBinding.channelScrollView.viewTreeObserver.addOnScrollChangedListener(channelScrollChangedListener)
    }

    fun initOtherViews() {}

    /** Called by the host right after it shows this tab: focus-up targets follow the tab now selected. */
    fun onShow() {
        if (view == null) return
        resetFocusId()
        syncBannerFocusUp()
    }

    /** Called by the host when this tab is selected: the focus chain is synced at once. */
    fun onSelected() {
        if (view != null) scheduleFocusSync(immediate = true)
    }

    /**
     * The observer is checked with isAlive because a ViewTreeObserver that is no longer alive
     * throws on use. Clearing the dedupe sets lets a recreated view report its exposures again.
     */
    override fun onDestroyView() {
        binding?.channelScrollView?.viewTreeObserver?.let { observer ->
            if (observer.isAlive) {
                observer.removeOnScrollChangedListener(channelScrollChangedListener)
            }
        }
        stopBannerAutoCarousel()
        reportedKeys.clear()
        reportedOpIds.clear()
        releaseRows()
        needsRefresh = false
        finishLoadStats()
        super.onDestroyView()
    }

    /**
     * Hide: stop the carousel and, if resumed, close the page visit. Show: open the visit, then on
     * the next frame restart the carousel, rerun exposures, push the scroll offset and re-render
     * the latest state, which renderChannelState skipped while the tab was hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Logger.log(
            "ChannelFragment",
            "[TV_TAB] onHiddenChanged: hidden=$hidden, isResumed=$isResumed, isVisible=$isVisible",
        )
        super.onHiddenChanged(hidden)
        if (hidden) {
            stopBannerAutoCarousel()
            if (isResumed) {
                reportDuration()
                reportPageExit()
            }
        } else {
            if (isResumed) {
                reportPageEnter()
            }
            resetFocusId()
            onRenderDone()
            view?.post {
                if (isAdded && view != null) {
                    startBannerAutoCarousel()
                    reportAllVisibleRows()
                    syncScrollPosition(binding?.channelScrollView?.scrollY ?: 0)
                    if (isVisible) {
                        renderChannelState(viewModel.state.value)
                    }
                }
            }
        }
    }

    /**
     * The duration is recorded unless the fragment is being removed.
     */
    override fun onPause() {
        if (!isRemoving) {
            reportDuration()
        }
        stopBannerAutoCarousel()
        super.onPause()
    }

    /**
     * Rewires the focus-up ids in case the selected tab changed. After layout it restores focus
     * from pendingFocusReturn, restarts the carousel and reports visible rows.
     */
    override fun onResume() {
        Logger.log("ChannelFragment", "[TV_TAB] onResume")
        super.onResume()
        resetFocusId()
        syncBannerFocusUp()
        syncScrollFromView()
        onRenderDone()
        view?.post {
            if (isAdded && view != null) {
                restoreFocusReturn()
                startBannerAutoCarousel()
                reportAllVisibleRows()
            }
        }
    }

    /**
     * Wraps D-pad left on the first banner to the last one and right on the last banner to the
     * first one; other keys fall through to default focus search. Example: with 4 banners, right
     * on position 3 selects 0.
     */
    fun handleDpadNavigation(
        keyCode: Int,
        event: KeyEvent,
        position: Int,
    ): Boolean {
        if (event.action != KeyEvent.ACTION_DOWN) return false
        if (binding == null) return false
        val end = banners.lastIndex
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position == 0) {
            // Wrap from the first banner to the last one.
            selectBanner(end)
            bannerFocusPosition = end
            scrollBannerTo(end)
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position == end) {
            // Wrap from the last banner to the first one.
            selectBanner(0)
            bannerFocusPosition = 0
            scrollBannerTo(0)
            return true
        }
        return false
    }

    /**
     * The carousel moves only with two or more banners and while neither the main card nor the
     * strip holds focus, so it does not shift the selection under a focused user.
     */
    private fun shouldAutoCarousel(): Boolean {
        val currentBinding = binding ?: return false
        if (banners.size <= 1) return false
        return !isBannerFocused(currentBinding)
    }

    /**
     * Down past a row goes to the next row if that row takes focus, else to the back-to-top
     * button.
     */
    fun onBackTopFocusRequested(rowIndex: Int): Boolean {
        val currentBinding = binding ?: return false
        if (focusNextRow(rowIndex)) return true
        return currentBinding.channelBottomActions.requestBackTopFocus()
    }

    /**
     * Runs one loop at a time; every 5 s it advances when shouldAutoCarousel allows. The job lives
     * in the view lifecycle scope, so it also ends with the view.
     */
    fun startBannerAutoCarousel() {
        if (!isVisible) return
        val job = bannerCarouselJob
        if (job != null && job.isActive) return
        bannerCarouselJob =
            viewLifecycleOwner.lifecycleScope.launch {
                while (isActive) {
                    delay(5_000L)
                    if (shouldAutoCarousel()) {
                        advanceBannerCarousel()
                    }
                }
            }
    }

    /**
     * Up from a row with nowhere to go tries the previous row, then the banner strip, then the
     * host's tab view, then the main card. After the binding check it returns true on every path.
     */
    fun onRowFocusFallback(rowIndex: Int): Boolean {
        val currentBinding = binding ?: return false
        if (focusPreviousRow(rowIndex)) return true
        if (banners.isNotEmpty()) {
            scrollBannerTo(bannerFocusPosition.coerceIn(0, banners.lastIndex.coerceAtLeast(0)))
            return true
        }
        val topFocusId = (activity as? ChannelHostCallback)?.getCurrentTabViewId() ?: -1
        if (topFocusId != -1 && activity?.findViewById<View>(topFocusId)?.requestFocus() == true) {
            return true
        }
        currentBinding.bannerMainCard.requestFocus()
        return true
    }

    fun stopBannerAutoCarousel() {
        bannerCarouselJob?.cancel()
        bannerCarouselJob = null
    }

    fun isViewVisibleIn(targetView: View): Boolean {
        val currentBinding = binding ?: return false
        return ScrollVisibility.isVisibleInScroll(currentBinding.channelScrollView, targetView, visibleRect)
    }

    /**
     * Clamps currentBannerIndex to the new size and submits a new list only when the keys differ
     * from what the adapter shows, so a re-render with identical banners does not rebind the
     * strip.
     */
    fun syncBannerAdapter() {
        if (banners.isEmpty()) {
            if (bannerAdapter.currentList.isNotEmpty()) {
                bannerAdapter.submitList(emptyList())
            }
            return
        }
        currentBannerIndex = currentBannerIndex.coerceIn(0, banners.lastIndex)
        val currentList = bannerAdapter.currentList
        if (currentList.size == banners.size &&
            currentList.indices.all { currentList[it].key == banners[it].key }
        ) {
            return
        }
        bannerAdapter.submitList(ArrayList(banners))
    }

    /**
     * Walks from the activity's focused view up through its parents, so a focused child inside the
     * strip also counts.
     */
    fun isBannerFocused(currentBinding: ChannelBinding): Boolean {
        var focused: View? = activity?.currentFocus
        while (focused != null) {
            if (focused.id == R.id.bannerMainCard || focused.id == R.id.bannerRecycler) {
                return true
            }
            focused = focused.parent as? View
        }
        return false
    }

    /**
     * -1 clears the highlight when there are no banners.
     */
    fun updateBannerIndicator() {
        if (banners.isEmpty()) {
            bannerAdapter.updateHighlight(-1)
            return
        }
        val index = currentBannerIndex.coerceIn(0, banners.lastIndex)
        bannerAdapter.updateHighlight(index)
    }

    /**
     * Loads the cover, or the thumbnail when the cover is blank, with the thumbnail as a preview
     * request; when both are blank the image is cleared. The three loaders differ only in request
     * priority: IMMEDIATE for the main card, HIGH for the strip and LOW for row posters.
     */
    fun loadImageImmediate(
        imageView: ImageView?,
        coverUrl: String,
        thumbUrl: String,
    ) {
        if (imageView == null) return
        val url = coverUrl.ifBlank { thumbUrl }
        if (url.isBlank()) {
            imageView.setImageDrawable(null)
            return
        }
        ImageLoader
            .with(imageView.context)
            .load(url)
            .thumbnail(thumbUrl)
            .placeholder(com.transsion.baseui.R.color.gray_dark_20)
            .priority(Priority.IMMEDIATE)
            .into(imageView)
    }

    fun updateScrollOffset() {
        val currentBinding = binding ?: return
        syncScrollPosition(currentBinding.channelScrollView.scrollY)
    }

    /**
     * Scale and alpha animate to 1 in both cases, so only selection, elevation and title focus
     * change with focus. On gaining focus, the scroll view brings the view into sight.
     */
    fun applyFocusEffect(
        view: View,
        hasFocus: Boolean,
    ) {
        view.isSelected = hasFocus
        view.animate().scaleX(1.0f).scaleY(1.0f).alpha(1.0f).setDuration(120L).start()
        view.translationZ = if (hasFocus) 10.0f else 0.0f
        PosterCardTitleFocus.updateTitleFocus(view, hasFocus)
        if (hasFocus) {
            binding?.channelScrollView?.let { scrollView ->
                ScrollFocusHelper.scrollToDescendant(scrollView, view)
            }
        }
    }

    /**
     * Strip variant, with HIGH priority.
     */
    fun loadImageHigh(
        imageView: ImageView?,
        coverUrl: String,
        thumbUrl: String,
    ) {
        if (imageView == null) return
        val url = coverUrl.ifBlank { thumbUrl }
        if (url.isBlank()) {
            imageView.setImageDrawable(null)
            return
        }
        ImageLoader
            .with(imageView.context)
            .load(url)
            .thumbnail(thumbUrl)
            .placeholder(com.transsion.baseui.R.color.gray_dark_20)
            .priority(Priority.HIGH)
            .into(imageView)
    }

    /**
     * Ignored while hidden. Otherwise it marks the load as reported, so finishLoadStats leaves
     * these values alone.
     */
    internal fun applyLoadPayload(payload: ChannelLoadResult) {
        if (!isVisible) return
        val config = getLogConfig() ?: return
        loadReported = true
        config.extras["load_duration"] = payload.duration.toString()
        config.loadSuccess = payload.success
    }

    /**
     * Row-poster variant, with LOW priority.
     */
    fun loadImageLow(
        imageView: ImageView?,
        coverUrl: String,
        thumbUrl: String,
    ) {
        if (imageView == null) return
        val url = coverUrl.ifBlank { thumbUrl }
        if (url.isBlank()) {
            imageView.setImageDrawable(null)
            return
        }
        ImageLoader
            .with(imageView.context)
            .load(url)
            .thumbnail(thumbUrl)
            .placeholder(com.transsion.baseui.R.color.gray_dark_20)
            .priority(Priority.LOW)
            .into(imageView)
    }

    /**
     * Blank ids are not reported. The key is added before the report, so each key reports at most
     * once per view.
     */
    fun reportExposure(
        dedupeKey: String,
        contentId: String,
        contentType: Int,
        position: Int,
        optId: String,
        optTitle: String,
        optType: String,
    ) {
        if (contentId.isBlank()) return
        if (!reportedKeys.add(dedupeKey)) return
        ChannelReporter.reportItemExposure(pageTabName, contentId, contentType, position, optId, optTitle, optType)
    }

    /**
     * The top overlay fades the tab colour from opaque through 51/255 alpha (about 20%) to clear.
     * Tabs without a listed colour keep the overlay's existing background.
     */
    fun applyPageGradient() {
        val currentBinding = binding ?: return
        val overlay = currentBinding.channelTopOverlay
        val colorRes = tabColorResIds[tabId]
        if (colorRes != null) {
            val color = ContextCompat.getColor(overlay.context, colorRes)
            val red = Color.red(color)
            val green = Color.green(color)
            val blue = Color.blue(color)
            val colors =
                intArrayOf(
                    Color.argb(255, red, green, blue),
                    Color.argb(51, red, green, blue),
                    Color.argb(0, red, green, blue),
                )
            overlay.background = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
        }
    }

    /**
     * Moves to the next banner modulo the count, and the wrap from last to first scrolls
     * instantly. Example: with 5 banners, index 4 goes to 0 with a jump, and index 2 goes to 3
     * with a smooth scroll.
     */
    private fun advanceBannerCarousel() {
        if (banners.isEmpty()) return
        val oldIndex = currentBannerIndex
        val nextIndex = (currentBannerIndex + 1) % banners.size
        val isLoopReset = oldIndex == banners.lastIndex && nextIndex == 0
        currentBannerIndex = nextIndex
        updateBannerIndicatorFor(nextIndex)
        bannerFocusPosition = currentBannerIndex
        scrollBannerToIndexDeferredWith(instant = isLoopReset)
    }

    /**
     * Reports an op slot exposure once per op id, and only while the fragment is visible.
     */
    fun reportOperatingExposure(
        optId: String,
        optTitle: String,
    ) {
        if (optId.isBlank()) return
        if (!isVisible) return
        if (!reportedOpIds.add(optId)) return
        ChannelReporter.reportOptExposure(pageTabName, optId, "opt")
    }

    /**
     * Records where focus should return, logs the click (plus an op click for banner and
     * subject-list sources), then routes to the detail player with the subject, its images and the
     * entry position. A blank subject id or a gone activity stops before anything is recorded.
     */
    fun openDetailPlayer(
        subjectId: String,
        coverUrl: String,
        thumbnailUrl: String,
        position: Int,
        contentType: Int,
        optId: String,
        optTitle: String,
        optType: String,
        focusReturn: ListRow,
    ) {
        if (subjectId.isBlank()) return
        val activity = getRequiredActivity() ?: return
        pendingFocusReturn = focusReturn
        ChannelReporter.reportItemClick(
            pageTabName,
            subjectId,
            contentType,
            position,
            "",
            optId,
            optTitle,
            optType,
        )
        if (optId.isNotBlank() && (optType == "banner" || optType == "subject_list")) {
            ChannelReporter.reportOptClick(pageTabName, optId, "opt")
        }
        TheRouter
            .build("/tv/detail_player")
            .withString("subjectId", subjectId)
            .withInt("subjectType", contentType)
            .withString("subjectCoverUrl", coverUrl)
            .withString("subjectThumbnail", thumbnailUrl)
            .withString("pageFrom", "content_list")
            .withInt("entryPosition", position)
            .navigation(activity)
    }

    /**
     * Fills the main card's title, metadata, cover and exposure from one banner. An out-of-range
     * position, or an item with no title, cover and thumbnail, only refreshes the strip highlight.
     */
    fun updateBannerIndicatorFor(position: Int) {
        val currentBinding = binding ?: return
        val item = banners.getOrNull(position)
        if (item == null) {
            updateBannerIndicator()
            return
        }
        val title = item.title
        val cover = item.cover
        val thumbnail = item.thumbnail
        val hero = item.hero
        val year = item.year
        val genre = item.genre
        val rating = item.rating
        val type = item.subjectType
        if (title.isBlank() && cover.isBlank() && thumbnail.isBlank()) {
            updateBannerIndicator()
            return
        }
        val trimmedTitle = title.trim()
        currentBinding.bannerTitle.text = trimmedTitle
        currentBinding.bannerTitle.visibility = if (trimmedTitle.isNotBlank()) View.VISIBLE else View.GONE
        val noYear = year.isBlank()
        val noGenre = genre.isBlank()
        val noRating = rating.isBlank()
        val showMeta = !(noYear && noGenre && noRating)
        currentBinding.bannerMetaContainer.visibility = if (showMeta) View.VISIBLE else View.GONE
        // The tab's own icon wins; otherwise subject type 2 picks the TV icon and any other type
        // picks the movie icon.
        val typeDrawable =
            tabIconResIds[tabId]
                ?: if (type == 2) {
                    R.drawable.icon_type_tv
                } else {
                    R.drawable.icon_type_movie
                }
        currentBinding.bannerMetaVideoType.setImageResource(typeDrawable)
        currentBinding.bannerMetaVideoType.visibility = if (showMeta) View.VISIBLE else View.GONE
        currentBinding.bannerMetaRating.text = rating
        if (!noRating) {
            currentBinding.bannerMetaStar.visibility = View.VISIBLE
            currentBinding.bannerMetaRating.visibility = View.VISIBLE
        } else {
            currentBinding.bannerMetaStar.visibility = View.GONE
            currentBinding.bannerMetaRating.visibility = View.GONE
        }
        currentBinding.bannerMetaYear.text = year
        currentBinding.bannerMetaYear.visibility = if (!noYear) View.VISIBLE else View.GONE
        currentBinding.bannerMetaGenre.text = genre
        currentBinding.bannerMetaGenre.visibility = if (!noGenre) View.VISIBLE else View.GONE
        currentBinding.bannerMetaDividerAfterType.visibility = if (showMeta) View.VISIBLE else View.GONE
        // The divider after the rating shows only when there is a rating and a year or genre
        // follows; the divider after the year needs both a year and a genre.
        currentBinding.bannerMetaDividerAfterRating.visibility =
            if (!noRating && (!noYear || !noGenre)) View.VISIBLE else View.GONE
        currentBinding.bannerMetaDividerAfterYear.visibility = if (noYear || noGenre) View.GONE else View.VISIBLE
        currentBinding.bannerMainCard.contentDescription =
            title.ifBlank { getString(R.string.tv_home_desc_banner_card) }
        // The hero image is preferred over the cover for the large card.
        loadImageImmediate(currentBinding.bannerMainCover, hero.ifBlank { cover }, thumbnail)
        reportExposure(
            bannerDedupeKey(item.subjectId),
            item.subjectId,
            item.subjectType,
            position,
            item.opId,
            item.opTitle.ifBlank { "banner" },
            "banner",
        )
        updateBannerIndicator()
    }

    /**
     * Tells the host the content scroll offset together with the scroll view's top padding.
     */
    fun syncScrollPosition(scrollY: Int) {
        val currentBinding = binding ?: return
        val host = activity as? ChannelHostCallback ?: return
        host.onChannelContentScrolled(scrollY, currentBinding.channelScrollView.paddingTop)
    }

    /**
     * Invalid positions are ignored; valid ones become the current banner and refresh the main
     * card.
     */
    fun selectBanner(position: Int) {
        val target = getValidBannerPosition(position) ?: return
        currentBannerIndex = target.coerceIn(0, banners.lastIndex.coerceAtLeast(0))
        updateBannerIndicatorFor(target)
    }

    companion object {
        /**
         * Overlay colour per tab id; ids not listed get no gradient.
         */
        private val tabColorResIds =
            mapOf(
                "TV" to R.color.channel_overlay_tv,
                "MOVIE" to R.color.channel_overlay_movie,
                "ANIMATION" to R.color.channel_overlay_animation,
                "KIDS" to R.color.channel_overlay_kids,
                "SHORTTV" to R.color.channel_overlay_shorttv,
            )

        /**
         * Icon per tab id for the banner metadata; unlisted ids fall back to an icon chosen by
         * subject type.
         */
        private val tabIconResIds =
            mapOf(
                "TV" to R.drawable.ic_type_tv_show,
                "MOVIE" to R.drawable.ic_type_movie,
                "ANIMATION" to R.drawable.ic_type_anim,
                "KIDS" to R.drawable.ic_type_kids,
                "SHORTTV" to R.drawable.ic_type_short_tv,
            )

        /**
         * The strip and the main card use the same key for a subject, so a banner is reported once
         * whichever one shows it first.
         */
        private fun bannerDedupeKey(subjectId: String): String = "channel_banner_$subjectId"

        /**
         * Stores the arguments that tabName, tabId and pageTabName read back.
         */
        fun newInstance(
            tabName: String,
            tabId: String,
            pageTabName: String,
        ) = ChannelFragment().apply {
            arguments =
                Bundle().apply {
                    putString("tabName", tabName)
                    putString("tabId", tabId)
                    putString("pageTabName", pageTabName)
                }
        }
    }
}
