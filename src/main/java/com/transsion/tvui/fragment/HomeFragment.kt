/*
 * Draws the Home page from HomeViewModel's ChannelState and wires its D-pad focus. bindViews sets
 * up the banner, continue-watching and sports lists. While the view is started it also runs
 * observeHomeData, observeHomeOperatingNetworkPhase and a sports refresh loop. renderHomeState and
 * renderOperatingPhase are the entry points for a new state and a load result. renderHomeState
 * fills the fixed lists, binds the operating rows, inserts the shelf ad row and then links every
 * list's up and down targets from what is shown. Clicks go to openDetailPlayer or openLiveDetail,
 * and exposures go to reportExposure, which reports each key once per view.
 */
package com.transsion.tvui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import app.zenrenia.section.CustomOpsProvider
import app.zenrenia.section.FilterOpsProvider
import app.zenrenia.section.OperatingSectionCallbacks
import app.zenrenia.section.OpsProviderRegistry
import app.zenrenia.section.SubjectListOpsProvider
import binding.HomeBinding
import com.bumptech.glide.Priority
import com.therouter.TheRouter
import com.transsion.baseui.fragment.BaseStateHostFragment
import com.transsion.tvdata.bean.BffZenreNiaItemType
import com.transsion.tvui.R
import com.transsion.tvui.ad.HomeShelfAdManager
import com.transsion.tvui.adapter.BannerAdapter
import com.transsion.tvui.adapter.BannerItem
import com.transsion.tvui.adapter.HistoryItem
import com.transsion.tvui.adapter.HomeBannerAdapter
import com.transsion.tvui.adapter.PosterItem
import com.transsion.tvui.adapter.SportCardAdapter
import com.transsion.tvui.viewmodel.ChannelLoadResult
import com.transsion.tvui.viewmodel.ChannelState
import com.transsion.tvui.viewmodel.HomeViewModel
import com.transsion.tvui.viewmodel.SportMatch
import com.transsion.tvui.widget.TvHorizontalLayoutManager
import focus.ListEndKeyHandler
import image.ImageLoader
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.AppLogger
import model.SectionModel
import report.ChannelReporter

/**
 * The Home tab, built like a channel page ([ChannelFragment]) from [HomeViewModel]'s state: the banner (big card and
 * thumbnail strip), the continue-watching row (from the history store, ending with an "All history" card), the
 * sports row (refreshed on the view model's interval; a card opens the match's live page "/tv/live_detail") and the
 * operating rows with the shelf ad row between the first two ([HomeShelfAdManager]: the ad SDK's native ad; OK on it
 * opens the ad's H5 page in a popup). Posters open the detail page ("/tv/detail_player"). The host (MainActivity, [HomeHostCallback])
 * gets the page's scroll, the start-up points and the focus back on the Home tab.
 */
class HomeFragment : BaseOperatingPageFragment<HomeBinding>() {

    private val viewModel: HomeViewModel by viewModels()

    /**
     * The banners from the last content render. selectBanner and the main card's click read this
     * list together with currentBannerIndex.
     */
    private var banners: List<BannerItem> = emptyList()

    /**
     * Index of the banner shown in the big card. renderHomeState keeps it within banners.
     */
    private var currentBannerIndex = 0

    /**
     * Makes onTrendingRender fire only on the first content render of this fragment instance.
     * onDestroyView does not reset it.
     */
    private var firstRenderReported = false

    /**
     * Keys already reported as exposed, so an item that scrolls back into view is not reported
     * again. onDestroyView clears it so a new view reports afresh.
     */
    private val reportedKeys: MutableSet<String> = LinkedHashSet()

    /**
     * Built on first use without locking (LazyThreadSafetyMode.NONE). Focusing a thumbnail moves
     * that banner into the big card, and keys on a thumbnail go to handleBannerKey for
     * wrap-around.
     */
    private val bannerAdapter: HomeBannerAdapter by lazy(LazyThreadSafetyMode.NONE) {
        HomeBannerAdapter(
            { view, hasFocus, position ->
                onItemFocusChanged(view, hasFocus, binding?.homeScrollView)
                // A negative position, such as RecyclerView.NO_POSITION, leaves the selected
                // banner unchanged.
                if (hasFocus && position >= 0) selectBanner(position)
            },
            { imageView, coverUrl, thumbUrl -> loadImage(imageView, coverUrl, thumbUrl, Priority.HIGH) },
            { item, position -> openDetailPlayer(item.subjectId, item.subjectType, item.cover, item.thumbnail, position, item.opId, "banner") },
            { item, position -> reportExposure("banner_${item.subjectId}", item.subjectId, item.subjectType, position, item.opId, "banner") },
            true,
            { _, keyCode, event, position -> handleBannerKey(keyCode, event, position) },
        )
    }

    private val historyAdapter: BannerAdapter by lazy(LazyThreadSafetyMode.NONE) {
        BannerAdapter(
            { _, view, hasFocus, _ -> onItemFocusChanged(view, hasFocus, binding?.homeScrollView) },
            { imageView, coverUrl, thumbUrl -> loadImage(imageView, coverUrl, thumbUrl, Priority.NORMAL) },
            { item, position ->
                if (item.isRegular()) {
                    // The regular item is the trailing "All history" card from buildHistory. It
                    // opens the full history page instead of a title.
                    TheRouter.build("/tv/history").navigation(activityOf())
                } else {
                    openDetailPlayer(item.subjectId, item.subjectType, item.coverUrl, item.thumbnailUrl, position, "", "history")
                }
            },
            true,
            { false },
            { itemView, event, list ->
                val position = list.getChildAdapterPosition(itemView)
                // The handler gets the card's adapter position and the row's item count to deal
                // with keys at the row's ends.
                ListEndKeyHandler.handleKeyAtListEndSimple(event.keyCode, event, position, historyAdapter.itemCount, list)
            },
        )
    }

    private val sportAdapter: SportCardAdapter by lazy(LazyThreadSafetyMode.NONE) {
        SportCardAdapter(
            { view, hasFocus, _ -> onItemFocusChanged(view, hasFocus, binding?.homeScrollView) },
            { imageView, logoUrl -> loadImage(imageView, logoUrl, "", Priority.NORMAL) },
            { item, position -> openLiveDetail(item, position) },
            { false },
            { false },
        )
    }

    /**
     * Created on the first content render of a view and released in onDestroyView, so it lives as
     * long as one view.
     */
    private var shelfAdManager: HomeShelfAdManager? = null

    private val sectionHelper by lazy(LazyThreadSafetyMode.NONE) {
        OpsProviderRegistry(listOf(SubjectListOpsProvider(), FilterOpsProvider(), CustomOpsProvider()))
    }

    internal fun viewModelOf(): HomeViewModel = viewModel

    /** The hosting activity while it is alive, else null. */
    internal fun activityOf(): FragmentActivity? = activity?.takeUnless { it.isFinishing || it.isDestroyed }

    /**
     * Truncates toward zero. For example, at density 1.5, 25 dp gives 37 px.
     */
    internal fun dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

    override val isDpadEnabled: Boolean get() = true

    override fun createBinding(inflater: LayoutInflater): HomeBinding = HomeBinding.inflate(inflater)

    override fun getStateHostId(): Int = R.id.homeStateHost

    override fun getStateHostView(): View? = binding?.homeStateHost

    /**
     * When the host is not a HomeHostCallback, the page has nothing above it (View.NO_ID).
     */
    override fun getFocusUpViewId(): Int = (activity as? HomeHostCallback)?.getHomeTabViewId() ?: View.NO_ID

    override fun onRetry() {
        // A retry reloads Home and also asks the host to reload the tab list.
        viewModel.loadHomeData()
        (activity as? HomeHostCallback)?.onRetryLoadTabs()
    }

    /** Home is the first page: it loads as soon as its view exists, not on its first resume like a channel tab. */
    override fun initData(view: View, savedInstanceState: Bundle?) {
        (activity as? HomeHostCallback)?.onTrendingCreate()
        (activity as? HomeHostCallback)?.checkAppUpdate()
        // Loads only while the state still reports loading. A loaded or failed state, which the
        // view model keeps across view recreation, is shown as it is.
        if (viewModel.getUiStateFlow().value.isOperatingLoading) viewModel.loadHomeData()
    }

    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        val currentBinding = binding ?: return
        // Stays hidden until renderHomeState shows content, so empty lists are not shown before
        // the first state.
        currentBinding.homeScrollView.visibility = View.GONE
        currentBinding.bannerRecycler.layoutManager = TvHorizontalLayoutManager(requireContext())
        currentBinding.bannerRecycler.adapter = bannerAdapter
        // No item animators, so resubmitted lists update in place without change animations.
        currentBinding.bannerRecycler.itemAnimator = null
        currentBinding.sectionList.layoutManager = TvHorizontalLayoutManager(requireContext())
        currentBinding.sectionList.adapter = historyAdapter
        currentBinding.sectionList.itemAnimator = null
        currentBinding.sportRecycler.layoutManager = TvHorizontalLayoutManager(requireContext())
        currentBinding.sportRecycler.adapter = sportAdapter
        currentBinding.sportRecycler.itemAnimator = null
        currentBinding.sectionList.addOnChildAttachStateChangeListener(
            HomeFragmentChildAttachListener(currentBinding.sectionList, currentBinding, this),
        )
        currentBinding.bannerMainCard.setOnFocusChangeListener { card, hasFocus ->
            onItemFocusChanged(card, hasFocus, currentBinding.homeScrollView)
        }
        currentBinding.bannerMainCard.setOnClickListener {
            // The big card has no item of its own. OK opens the banner that currentBannerIndex
            // points at, and does nothing when banners is empty.
            val item = banners.getOrNull(currentBannerIndex) ?: return@setOnClickListener
            openDetailPlayer(item.subjectId, item.subjectType, item.cover, item.thumbnail, currentBannerIndex, item.opId, "banner")
        }
        // The host gets scrollY and the scroll view's top padding, which is where the content
        // starts.
        currentBinding.homeScrollView.setOnScrollChangeListener(
            View.OnScrollChangeListener { _, _, scrollY, _, _ ->
                (activity as? HomeHostCallback)?.onHomeContentScrolled(scrollY, currentBinding.homeScrollView.paddingTop)
            },
        )
        currentBinding.homeBottomActions.setOnBackTopClickListener { scrollToTop() }
        currentBinding.homeBottomActions.setOnSearchClickListener {
            // The click is reported before the search page opens.
            ChannelReporter.reportOptClick(PAGE, "bottom_search", "icon")
            TheRouter.build("/tv/search").navigation(activityOf())
        }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch { observeHomeData(this@HomeFragment) }
                launch { observeHomeOperatingNetworkPhase(this@HomeFragment) }
                // Waits the view model's interval, then refreshes sports. repeatOnLifecycle
                // cancels this loop when the view stops and starts it again on return, beginning
                // with a full wait.
                launch {
                    while (true) {
                        delay(viewModel.refreshIntervalMillis())
                        viewModel.refreshSportData()
                    }
                }
            }
        }
    }

    /** Shows the Home state: page state, banner, continue-watching, sports and the operating rows with their focus chain. */
    internal fun renderHomeState(state: ChannelState) {
        val currentBinding = binding ?: return
        // Error wins over loading, so a state with both flags set shows NETWORK_ERROR.
        val pageState = when {
            state.isOperatingError -> BaseStateHostFragment.PageState.NETWORK_ERROR
            state.isOperatingLoading -> BaseStateHostFragment.PageState.LOADING
            else -> BaseStateHostFragment.PageState.CONTENT
        }
        showPageState(pageState)
        currentBinding.homeScrollView.visibility =
            if (pageState == BaseStateHostFragment.PageState.CONTENT) View.VISIBLE else View.GONE
        // Nothing below runs unless content shows, so the lists keep their last data behind a
        // loading or error page.
        if (pageState != BaseStateHostFragment.PageState.CONTENT) return

        banners = buildBanners(state)
        // Keeps the index valid for the new list. With 3 banners an index of 5 becomes 2. With no
        // banners, lastIndex is -1, the range becomes 0..0, and selectBanner(0) returns early.
        currentBannerIndex = currentBannerIndex.coerceIn(0, banners.lastIndex.coerceAtLeast(0))
        bannerAdapter.submitList(banners)
        currentBinding.bannerPanel.visibility = if (banners.isEmpty()) View.GONE else View.VISIBLE
        selectBanner(currentBannerIndex)

        val history = buildHistory(state)
        historyAdapter.submitList(history)
        val hasHistory = history.isNotEmpty()
        currentBinding.historyTitle.visibility = if (hasHistory) View.VISIBLE else View.GONE
        currentBinding.sectionList.visibility = if (hasHistory) View.VISIBLE else View.GONE

        // The sports row shows only when the state says sport data exists, whatever sportEntries
        // holds.
        val matches = if (state.hasSportData) state.sportEntries else emptyList()
        sportAdapter.submitList(matches)
        val hasSport = matches.isNotEmpty()
        // A blank title from the state falls back to the default string resource.
        currentBinding.sportTitle.text = state.sportTitle.ifBlank { getString(R.string.tv_home_sport_default_title) }
        currentBinding.sportTitle.visibility = if (hasSport) View.VISIBLE else View.GONE
        currentBinding.sportRecycler.visibility = if (hasSport) View.VISIBLE else View.GONE

        val models = buildSections(state)
        // The rows are bound before getRowControllers is read. The focus loop below pairs
        // rows[index] with models[index].
        bindRows(
            currentBinding.sectionContainer,
            models,
            sectionHelper,
            createSectionCallbacks(),
            rowGapDp,
            HomeStateDpToPx(this),
        ) {}
        val rows = getRowControllers()
        val widthPx = dpToPx(bottomMarginDp)
        val heightPx = dpToPx(heightThresholdDp)
        // The list directly above the operating rows is sports if shown, else continue-watching,
        // else the banner.
        val historyOrBannerId = if (hasHistory) R.id.historyRecycler else R.id.bannerRecycler
        val topId = if (hasSport) R.id.sportRecycler else historyOrBannerId
        val backTopId = currentBinding.homeBottomActions.backTopButtonId
        // For example, with sports hidden, history shown and two rows A and B: A goes up to
        // historyRecycler and down to B, and B goes up to A and down to the back-to-top button.
        rows.forEachIndexed { index, row ->
            val upId = if (index == 0) topId else rows[index - 1].binding.sectionRecycler.id
            val downId = if (index == rows.lastIndex) backTopId else rows[index + 1].binding.sectionRecycler.id
            row.bind(models[index], widthPx, heightPx, upId, downId) {}
        }
        // Built once per view, after the rows exist. Its callback is linkAdRow, which relinks the
        // ad row's focus.
        val adManager = shelfAdManager
            ?: HomeShelfAdManager(requireActivity(), childFragmentManager, viewLifecycleOwner.lifecycleScope) { linkAdRow() }
                .also { shelfAdManager = it }
        // With AD_ROW_INDEX 1, the ad row sits between operating rows 0 and 1.
        adManager.ensureAdRowInSection(
            currentBinding.sectionContainer, AD_ROW_INDEX, rows.size, rowGapDp, AdRowDpToPx(this), currentBinding.homeScrollView,
        )
        // the manager sets the row's top, bottom and right margins; the left one lines it up with the rows' content
        currentBinding.sectionContainer.findViewById<View>(R.id.homeAdRowContainer)?.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            leftMargin = resources.getDimensionPixelSize(com.transsion.subroom.R.dimen.tv_page_padding_horizontal)
        }
        // Runs on every render because the row ids and the row count can change with the state.
        linkAdRow()
        // With no operating rows, the next stop below sports or continue-watching is the
        // back-to-top button.
        val firstRowId = rows.firstOrNull()?.binding?.sectionRecycler?.id ?: backTopId
        val belowHistoryId = if (hasSport) R.id.sportRecycler else firstRowId
        // The banner goes down to continue-watching when it shows, otherwise to sports, then the
        // first row, then back-to-top, in that order.
        bannerAdapter.setFocusDownId(if (hasHistory) R.id.historyRecycler else belowHistoryId)
        historyAdapter.setNextFocusIds(R.id.bannerRecycler, belowHistoryId)
        sportAdapter.setFocusIds(historyOrBannerId, firstRowId)
        currentBinding.homeBottomActions.updateNextFocusUp(rows.lastOrNull()?.binding?.sectionRecycler?.id ?: topId)
        (activity as? HomeHostCallback)?.getHomeTabViewId()?.let { bannerAdapter.setFocusUpId(it) }
        if (!firstRenderReported) {
            firstRenderReported = true
            (activity as? HomeHostCallback)?.onTrendingRender()
        }
    }

    /** Records how the load went on the page's report config and ends the start-up trace. */
    internal fun renderOperatingPhase(phase: ChannelLoadResult) {
        // The duration and result are recorded only when a report config exists. The host's trace
        // ends either way.
        getLogConfig()?.let { config ->
            config.extras["load_duration"] = phase.duration.toString()
            config.loadSuccess = phase.success
        }
        (activity as? HomeHostCallback)?.onTrendingEnd()
    }

    /**
     * Exposure counts only while the page is both visible and resumed, so a hidden or paused page
     * reports nothing.
     */
    internal fun shouldTrackChildren(): Boolean = isVisible && isResumed

    internal fun reportChildShown(position: Int) {
        // Positions outside the current list and the regular "All history" card are skipped.
        // Titles go through reportExposure, so each is reported once per view.
        val item = historyAdapter.currentList.getOrNull(position) ?: return
        if (item.isRegular()) return
        reportExposure("history_${item.subjectId}", item.subjectId, item.subjectType, position, "", "history")
    }

    /** Called by the host when the Home tab is selected: the page reports itself shown again. */
    fun onSelected() {
        // The focus reset runs only while resumed, but the ad row is marked visible either way.
        if (isResumed) resetFocusId()
        shelfAdManager?.setVisible(true)
    }

    /** BACK on Home: a scrolled page goes back to the top first (consumed); at the top the host decides. */
    fun onBackPressed(): Boolean {
        val scrollView = binding?.homeScrollView ?: return false
        // A scrollY of 0 or less means the page is already at the top. The method then returns
        // false so the host handles BACK.
        if (scrollView.scrollY <= 0) return false
        scrollToTop()
        return true
    }

    private fun scrollToTop() {
        val currentBinding = binding ?: return
        currentBinding.homeScrollView.smoothScrollTo(0, 0)
        // Focus moves to the big banner card so it does not stay on a row that scrolled out of
        // view.
        currentBinding.bannerMainCard.requestFocus()
    }

    private fun buildBanners(state: ChannelState): List<BannerItem> =
        state.bannerSubjectIds.indices.mapNotNull { i ->
            val subjectId = state.bannerSubjectIds[i]
            if (subjectId.isBlank()) return@mapNotNull null
            BannerItem(
                "${i}_$subjectId",
                subjectId,
                state.bannerTitles.getOrNull(i).orEmpty(),
                state.bannerCoverUrls.getOrNull(i).orEmpty(),
                state.bannerThumbUrls.getOrNull(i).orEmpty(),
                state.bannerLogos.getOrNull(i).orEmpty(),
                state.bannerDates.getOrNull(i).orEmpty(),
                state.bannerTags.getOrNull(i).orEmpty(),
                state.bannerSubjectTypes.getOrNull(i) ?: 0,
                state.bannerRatings.getOrNull(i).orEmpty(),
                state.bannerTvCorners.getOrNull(i).orEmpty(),
                state.bannerIsVip.getOrNull(i) ?: false,
                state.bannerOpId,
                "banner",
            )
        }

    /** The watched titles (newest first), then the "All history" card; empty when nothing was watched. */
    private fun buildHistory(state: ChannelState): List<HistoryItem> {
        // When nothing was watched there is no row at all, not even the "All history" card.
        if (!state.hasContinueWatchData) return emptyList()
        val watched = state.continueWatchSubjectIds.indices.map { i ->
            HistoryItem(
                "history_${state.continueWatchSubjectIds[i]}",
                state.continueWatchSubjectIds[i],
                state.continueWatchSubjectTypes.getOrNull(i) ?: 0,
                state.continueWatchTitles.getOrNull(i).orEmpty(),
                state.continueWatchCoverUrls.getOrNull(i).orEmpty(),
                state.continueWatchThumbUrls.getOrNull(i).orEmpty(),
                state.continueWatchProgresses.getOrNull(i) ?: 0,
            )
        }
        // The trailing card has regular = true. Clicks and exposure use that flag to tell it apart
        // from a title.
        return watched + HistoryItem("all_history", "", 0, getString(com.transsion.subroom.R.string.tv_home_all_history), "", "", 0, regular = true)
    }

    /** One row model per operating row; title lists without a title to show are dropped. */
    private fun buildSections(state: ChannelState): List<SectionModel> =
        state.sectionItems.indices.mapNotNull { i ->
            val type = state.sectionLayoutOrder.getOrNull(i) ?: BffZenreNiaItemType.TV_OPS_SUBJECT_LIST
            val opId = state.sectionOpIds.getOrNull(i).orEmpty()
            val title = state.sectionTitles.getOrNull(i).orEmpty()
            val ids = state.sectionContentSubjectIds.getOrNull(i).orEmpty()
            val posters = ids.indices.mapNotNull { j ->
                val subjectId = ids[j]
                // Blank subject ids give no poster, so a row's poster positions skip them.
                if (subjectId.isBlank()) return@mapNotNull null
                val name = state.sectionContentTitles[i].getOrNull(j).orEmpty()
                val cover = state.sectionContentCoverUrls[i].getOrNull(j).orEmpty()
                val thumb = state.sectionContentThumbUrls[i].getOrNull(j).orEmpty()
                val corner = state.sectionContentTvCorners[i].getOrNull(j).orEmpty()
                val vip = state.sectionIsVip[i].getOrNull(j) ?: false
                // The key holds what the card shows (as ChannelFragment's), so the row is resubmitted when it changes.
                PosterItem("${j}_${subjectId}_${name}_${cover}_${thumb}_${vip}_$corner", subjectId, name, cover, thumb,
                    state.sectionSubjectTypes[i].getOrNull(j) ?: 0, opId, title, corner, vip)
            }
            // Only subject-list rows are dropped when they have no posters. Filter and custom rows
            // stay even when empty.
            if (type == BffZenreNiaItemType.TV_OPS_SUBJECT_LIST && posters.isEmpty()) return@mapNotNull null
            // The key joins opId, the type name and the row index, so two rows with the same opId
            // and type still differ.
            SectionModel("${opId}_${type.name}_$i", type, state.sectionItems[i], title, posters)
        }

    private fun createSectionCallbacks(): OperatingSectionCallbacks {
        // Shared end-of-list key handler. The item count comes from the list's own adapter, and is
        // 0 when it has none.
        val listEnd = { itemView: View, event: KeyEvent, list: androidx.recyclerview.widget.RecyclerView, _: View ->
            val position = list.getChildAdapterPosition(itemView)
            ListEndKeyHandler.handleKeyAtListEndSimple(event.keyCode, event, position, list.adapter?.itemCount ?: 0, list)
        }
        // For row-to-row moves, UP from row AD_ROW_INDEX first tries the ad row above it. DOWN
        // from row AD_ROW_INDEX - 1 first tries the ad row below it. Otherwise focus goes to the
        // previous or next row. DOWN with no next row goes to the back-to-top button. Posters load
        // at LOW priority, below the banner and the fixed rows.
        return OperatingSectionCallbacks(
            { view, hasFocus, _ -> onItemFocusChanged(view, hasFocus, binding?.homeScrollView) },
            { imageView, coverUrl, thumbUrl -> loadImage(imageView, coverUrl, thumbUrl, Priority.LOW) },
            { item, _, position ->
                openDetailPlayer(item.subjectId, item.subjectType, item.cover, item.thumbnail, position, item.opId, "subject_list")
            },
            listEnd,
            { rowIndex -> (rowIndex == AD_ROW_INDEX && shelfAdManager?.requestAdRowFocus() == true) || focusPreviousRow(rowIndex) },
            { rowIndex ->
                (rowIndex == AD_ROW_INDEX - 1 && shelfAdManager?.requestAdRowFocus() == true) || focusNextRow(rowIndex) ||
                    (binding?.homeBottomActions?.requestBackTopFocus() == true)
            },
            { rowIndex -> focusRowStart(rowIndex) },
            { _, _, _ -> },
            {},
            { _, _ -> },
            { _, _ -> },
            { _, _ -> },
            { _, _ -> },
            listEnd,
            { _, _ -> },
            listEnd,
            HomeSectionDpToPx(this),
            sectionCacheSize(),
        )
    }

    private fun selectBanner(position: Int) {
        // Positions outside banners are ignored, so currentBannerIndex stays a valid index. The
        // big cover prefers the hero image, then the cover, and loads at IMMEDIATE priority.
        val item = banners.getOrNull(position) ?: return
        val currentBinding = binding ?: return
        currentBannerIndex = position
        currentBinding.bannerTitle.text = item.title
        currentBinding.bannerMainCard.contentDescription = item.title.ifBlank { getString(R.string.tv_home_desc_banner_card) }
        loadImage(currentBinding.bannerMainCover, item.hero.ifBlank { item.cover }, item.thumbnail, Priority.IMMEDIATE)
        bannerAdapter.updateHighlight(position)
    }

    /** LEFT on the first thumbnail wraps to the last one, RIGHT on the last to the first. */
    private fun handleBannerKey(keyCode: Int, event: KeyEvent, position: Int): Boolean {
        // Only key-down is handled. Other keys and other positions return false and get the
        // default focus move.
        if (event.action != KeyEvent.ACTION_DOWN || banners.isEmpty()) return false
        // With 5 banners, LEFT at 0 targets 4 and RIGHT at 4 targets 0.
        val target = when {
            keyCode == KeyEvent.KEYCODE_DPAD_LEFT && position == 0 -> banners.lastIndex
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position == banners.lastIndex -> 0
            else -> return false
        }
        val list = binding?.bannerRecycler ?: return false
        list.scrollToPosition(target)
        // Posted because the target's view may not exist until the scroll has laid it out.
        list.post { list.findViewHolderForAdapterPosition(target)?.itemView?.requestFocus() }
        return true
    }

    private fun loadImage(imageView: ImageView, coverUrl: String, thumbUrl: String, priority: Priority) {
        // The cover comes first and the thumbnail is the fallback. When both are blank, the view
        // is cleared so it does not keep an earlier picture.
        val url = coverUrl.ifBlank { thumbUrl }
        if (url.isBlank()) {
            imageView.setImageDrawable(null)
            return
        }
        ImageLoader.with(imageView.context).load(url).thumbnail(thumbUrl)
            .placeholder(com.transsion.baseui.R.color.gray_dark_20).priority(priority).into(imageView)
    }

    private fun reportExposure(key: String, subjectId: String, subjectType: Int, position: Int, opId: String, type: String) {
        // Blank ids are skipped. add returns false for a key already seen, so each key is reported
        // at most once per view.
        if (subjectId.isBlank() || !reportedKeys.add(key)) return
        ChannelReporter.reportItemExposure(PAGE, subjectId, subjectType, position, opId, type, type)
    }

    private fun openDetailPlayer(
        subjectId: String,
        subjectType: Int,
        coverUrl: String,
        thumbnailUrl: String,
        position: Int,
        opId: String,
        optType: String,
    ) {
        // A blank id or a finishing or destroyed activity ends the call before anything is
        // reported.
        if (subjectId.isBlank()) return
        val activity = activityOf() ?: return
        AppLogger.log("HomeFragment", "open detail: subjectId=$subjectId from $optType")
        // The click is reported before navigation. optType names the source row, while pageFrom is
        // always the page name.
        ChannelReporter.reportItemClick(PAGE, subjectId, subjectType, position, "", opId, optType, optType)
        TheRouter
            .build("/tv/detail_player")
            .withString("subjectId", subjectId)
            .withInt("subjectType", subjectType)
            .withString("subjectCoverUrl", coverUrl)
            .withString("subjectThumbnail", thumbnailUrl)
            .withString("pageFrom", PAGE)
            .withInt("entryPosition", position)
            .navigation(activity)
    }

    /** Links the ad row (once shown) between the operating row above it and the one below (or the back-to-top button). */
    private fun linkAdRow() {
        val rows = getRowControllers()
        // When there is no row at AD_ROW_INDEX - 1, meaning no operating rows, there is nothing to
        // link.
        val aboveId = rows.getOrNull(AD_ROW_INDEX - 1)?.binding?.sectionRecycler?.id ?: return
        val backTopId = binding?.homeBottomActions?.backTopButtonId ?: return
        shelfAdManager?.setNextFocusLinks(AD_ROW_INDEX, rows.size, { rows[it].binding.sectionRecycler.id }, backTopId, aboveId)
    }

    /** Opens the match's live page; the home card is never the full-screen view. */
    private fun openLiveDetail(item: SportMatch, position: Int) {
        // A card without a match id does nothing.
        if (item.matchId.isBlank()) return
        val activity = activityOf() ?: return
        AppLogger.log("HomeFragment", "open live: matchId=${item.matchId} at $position")
        TheRouter
            .build("/tv/live_detail")
            .withString("matchId", item.matchId)
            .withBoolean("fullScreen", false)
            .navigation(activity)
    }

    override fun onDestroyView() {
        // Exposure keys are cleared and the ad manager and rows are released before super. The
        // manager is set to null so the next view builds a new one.
        reportedKeys.clear()
        shelfAdManager?.release()
        shelfAdManager = null
        releaseRows()
        super.onDestroyView()
    }

    private companion object {
        /**
         * Page name used in reports and passed as pageFrom.
         */
        const val PAGE = "home"

        /** The shelf ad row stands before this operating row. */
        const val AD_ROW_INDEX = 1
    }
}
