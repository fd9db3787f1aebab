/*
 * Drives the half-screen detail page: it fills the title, season, episode and recommendation views
 * from view-model flows and places the shared player window over playerAnchor inside the host
 * activity. bindViews builds the adapters and click listeners, then starts the collectors in the
 * view lifecycle scope, so they stop with the view. While the fragment is resumed, playerCallback
 * is registered on the app-wide PlayerHolder and reports positions to the view model, saving
 * history at least every ten seconds of progress. Each play request goes through activity.showAd
 * once per subject id before the stream starts and seeks to its resume point. syncDetail runs
 * again on every scroll and anchor layout, so the player window follows the anchor.
 */
package com.transsion.tvui.fragment

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.DetailBinding
import app.toast.ToastUtils
import com.therouter.TheRouter
import com.transsion.baseui.fragment.BaseFragment
import com.transsion.tvdata.TvServiceLocator
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvplayer.PlayerCallback
import com.transsion.tvplayer.PlayerHolder
import com.transsion.tvui.R
import com.transsion.tvui.activity.DetailPlayerActivity
import com.transsion.tvui.adapter.EpisodeAdapter
import com.transsion.tvui.adapter.SeasonAdapter
import com.transsion.tvui.adapter.SubjectAdapter
import com.transsion.tvui.viewmodel.DetailPlayerViewModel
import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import image.ImageLoader
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch
import logging.AppLogger
import resource.Resource

/**
 * 电影 / 剧集详情页：左侧标题、信息、简介与「全屏播放 / 我的片单 / 更多详情」，右侧播放器区域（视频由 Activity 摆到
 * playerAnchor 上），下方季、当前季的分集与推荐。选集即播；非会员每个作品首播前有前贴广告；播放进度交给 view model
 * 计算试看限制并定时保存历史。
 */
class DetailFragment : BaseFragment<DetailBinding>() {

    /**
     * Scoped to the host activity, so this is the same instance every other fragment of that
     * activity gets, and it outlives this fragment's view.
     */
    val playerViewModel: DetailPlayerViewModel by activityViewModels()
    /**
     * The three adapters stay null until bindViews, and every use goes through a safe call.
     */
    private var seasonAdapter: SeasonAdapter? = null
    private var episodeAdapter: EpisodeAdapter? = null
    private var recommendAdapter: SubjectAdapter? = null
    /**
     * Holds the subject id whose ad has already been requested. A play request for this id starts
     * at once, while a different id shows the ad and takes its place here.
     */
    private var preRollSubjectId = ""
    /**
     * Holds the playback position in ms of the last history save. It is reset to the resume
     * position whenever a stream starts, so the save interval counts from there.
     */
    private var lastHistorySaveMs = 0L

    /**
     * Added in onResume and removed in onPause, so only a resumed fragment hears the shared
     * player.
     */
    private val playerCallback = object : PlayerCallback {
        override fun onFirstFrameRendered() {
            // The first rendered frame hides the static cover and tells the activity that playback
            // is visible.
            binding?.ivPlayerCover?.visibility = View.GONE
            hostActivity()?.onDetailPlaybackStarted()
        }

        override fun onProgress(positionMs: Long, durationMs: Long) {
            // 全屏页自己处理试看与进度
            if (isHidden) return
            playerViewModel.updatePlaybackProgress(positionMs)
            // Saves when at least HISTORY_SAVE_INTERVAL_MS has passed since the last save, or when
            // the position moved backwards. Example: after a save at 20 000, position 30 000
            // saves; position 5 000 also saves and moves the mark to 5 000.
            if (positionMs - lastHistorySaveMs >= HISTORY_SAVE_INTERVAL_MS || positionMs < lastHistorySaveMs) {
                lastHistorySaveMs = positionMs
                playerViewModel.saveHistoryNow()
            }
        }

        override fun onCompletion() {
            if (isHidden) return
            // Launched in the view lifecycle scope, so the completion handling is cancelled if the
            // view is destroyed.
            viewLifecycleOwner.lifecycleScope.launch { handlePlayerCompletion() }
        }
    }

    override fun createBinding(inflater: LayoutInflater): DetailBinding = DetailBinding.inflate(inflater)

    override fun bindViews(view: View, savedInstanceState: Bundle?) {
        // Without a binding nothing is wired up and no collector starts.
        val b = binding ?: return
        seasonAdapter = SeasonAdapter { season -> playerViewModel.selectSeason(season) }
        // A click plays the episode in the season being browsed (episodeIndexFlow), which can
        // differ from the season now playing.
        episodeAdapter = EpisodeAdapter { episode ->
            playerViewModel.selectEpisode(playerViewModel.episodeIndexFlow.value, episode.episode)
        }
        recommendAdapter = SubjectAdapter { item, _ -> openSubject(item) }
        b.rvSeasons.setup(seasonAdapter)
        b.rvEpisodes.setup(episodeAdapter)
        // 格子本身不带间距（短剧网格由 GridSpacingItemDecoration 留空），这里每格右侧留 8dp
        b.rvEpisodes.addItemDecoration(object : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: android.graphics.Rect, view: View, parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State) {
                // Converts 8dp to pixels: density 1.0 gives 8 px and density 2.0 gives 16 px.
                outRect.right = (8 * resources.displayMetrics.density).toInt()
            }
        })
        b.rvRecommend.setup(recommendAdapter)
        b.btnPlayFullScreen.setOnClickListener { hostActivity()?.switchToFullScreen() }
        // The player area is clickable as well as the button, and both switch the activity to full
        // screen.
        b.playerClickArea.setOnClickListener { hostActivity()?.switchToFullScreen() }
        b.btnCollection.setOnClickListener { playerViewModel.toggleCollection() }
        b.btnMoreDetails.setOnClickListener { openDrawer() }
        // Any scroll moves the anchor on screen, so the player window is placed again to stay over
        // it.
        b.scrollView.setOnScrollChangeListener { _: View, _: Int, _: Int, _: Int, _: Int -> syncDetail(null) }
        b.playerAnchor.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> syncDetail(null) }
        // Shows the cover the activity already has before the subject info arrives.
        // observeViewModelPart1 uses the subject's own cover only when the activity has none.
        hostActivity()?.let { setCoverInfo(it.getCoverUrl(), it.getThumbUrl()) }
        // 播放请求流不保留旧值：视图一建好就开始收集，先于详情会话发出第一集
        viewLifecycleOwner.lifecycleScope.observeViewModelCoroutines(this)
    }

    override fun getDefaultFocusView(): View? = binding?.btnPlayFullScreen

    override fun onResume() {
        super.onResume()
        PlayerHolder.addCallback(playerCallback)
    }

    override fun onPause() {
        PlayerHolder.removeCallback(playerCallback)
        // Saves on leave whatever the ten-second counter says, so a position from less than an
        // interval ago is still kept.
        playerViewModel.saveHistoryNow()
        super.onPause()
    }

    /**
     * Makes a horizontal list with no item animator, so each refresh redraws at once without
     * change animations.
     */
    private fun androidx.recyclerview.widget.RecyclerView.setup(adapter: androidx.recyclerview.widget.RecyclerView.Adapter<*>?) {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        this.adapter = adapter
        itemAnimator = null
    }

    /**
     * Returns null when the host is not DetailPlayerActivity or is finishing or destroyed, so
     * callers skip their work during teardown.
     */
    private fun hostActivity(): DetailPlayerActivity? =
        (activity as? DetailPlayerActivity)?.takeUnless { it.isFinishing || it.isDestroyed }

    /** 作品信息：标题、年份、类型、评分、简介；剧集显示季数。 */
    suspend fun observeViewModelPart1() {
        // Only a successful result updates the views. Loading and error states leave the last
        // content in place.
        playerViewModel.subjectInfo.collect { state ->
            val b = binding ?: return@collect
            val info = (state as? Resource.Success<BffSubjectInfo>)?.data ?: return@collect
            b.tvTitle.text = info.title.orEmpty()
            // Takes the first four characters of the release date: "2021-05-01" gives "2021".
            b.tvYear.text = info.releaseDate?.take(4).orEmpty()
            b.tvGenre.text = info.genre.orEmpty()
            b.tvRating.text = info.imdbRatingValue.orEmpty()
            b.tvDescription.text = info.description.orEmpty()
            // The badge shows only for a VIP-only subject and a viewer who is not a member.
            // observeViewModelPart10 repeats this check when membership changes.
            b.ivPlayPremium.visibility = if (info.isVip && !TvServiceLocator.isVip()) View.VISIBLE else View.GONE
            // Season and episode rows exist only for episodic subject types; other types hide all
            // four views.
            val series = DetailPlayerViewModel.isEpisodicSubjectType(info.subjectType)
            listOf(b.tvSeasonLabel, b.rvSeasons, b.tvEpisodesTitle, b.rvEpisodes)
                .forEach { it.visibility = if (series) View.VISIBLE else View.GONE }
            if (hostActivity()?.getCoverUrl().isNullOrBlank()) setCoverInfo(info.cover?.url.orEmpty(), info.cover?.thumbnail.orEmpty())
        }
    }

    /** 季列表。 */
    suspend fun observeViewModelPart2() {
        playerViewModel.seasonState.collect { state ->
            val seasons = (state as? Resource.Success)?.data?.seasons?.map { it.se }.orEmpty()
            // The count shows only with more than one season. Three seasons read "3 " followed by
            // tv_seasons_count, and one season shows nothing.
            binding?.tvSeasonsCount?.text = if (seasons.size > 1) "${seasons.size} ${getString(R.string.tv_seasons_count)}" else ""
            seasonAdapter?.setSeasons(seasons, playerViewModel.currentSeason.value)
            // The browsed season's episode numbers depend on the loaded seasons, so the episode
            // row is redrawn here too.
            renderEpisodes()
        }
    }

    /** 当前季、当前集、浏览季变化时重画分集（正在播的集高亮）。 */
    suspend fun observeViewModelPart3() {
        // Combining the three flows makes a change in any one of them trigger a redraw. The
        // combined values are ignored, because renderEpisodes reads each flow's current value.
        playerViewModel.currentSeason
            .combine(playerViewModel.currentEpisode, EpisodeSelectionPair())
            .combine(playerViewModel.episodeIndexFlow, EpisodeSelectionTriple())
            .collect { renderEpisodes() }
    }

    /** 「我的片单」按钮。 */
    suspend fun observeViewModelPart4() {
        playerViewModel.historyFlow.collect { state ->
            val b = binding ?: return@collect
            // Label and icon both follow isInCollection, so the button tells the viewer which
            // action a click performs.
            val label = if (state.isInCollection) R.string.tv_remove_from_list else R.string.tv_add_to_list
            b.tvCollection.setText(label)
            b.ivCollection.setImageResource(if (state.isInCollection) R.drawable.ic_detail_added else R.drawable.ic_detail_collection)
        }
    }

    /** 播放请求：非会员本作品首播前先放前贴广告，结束后起播并跳到续播位置。 */
    suspend fun observeViewModelPart5() {
        playerViewModel.captionEvents.collect { event ->
            val activity = hostActivity() ?: return@collect
            // Starts the stream and seeks only for a positive resume position. It sets the history
            // mark there, so the first save interval counts from the resume point.
            val start = {
                PlayerHolder.play(event.stream)
                if (event.resumePositionMs > 0L) PlayerHolder.seekTo(event.resumePositionMs)
                lastHistorySaveMs = event.resumePositionMs
            }
            val subjectId = activity.subjectId
            // Plays at once when this subject already had its ad or the fragment is hidden.
            // Otherwise it records the subject before showing the ad, so later requests for the
            // same subject skip it.
            if (preRollSubjectId == subjectId || isHidden) {
                start()
            } else {
                preRollSubjectId = subjectId
                // Playback starts only from the ad's completion callback.
                activity.showAd(null) { start() }
            }
        }
    }

    /** 播放信息加载失败只记日志。 */
    suspend fun observeViewModelPart6() {
        // Forwards every result that is not Loading, success or error, to PlayLoadResultCollector.
        playerViewModel.playInfo.collect { if (it !is Resource.Loading) PlayLoadResultCollector.emit(it) }
    }

    /** 推荐列表。 */
    suspend fun observeViewModelPart7() {
        playerViewModel.detailRecState.collect { state ->
            val items = (state as? Resource.Success)?.data?.items.orEmpty()
            recommendAdapter?.setItems(items)
            // An empty list hides the section title along with its content.
            binding?.tvForYouTitle?.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        }
    }

    /** 加入 / 移出片单的结果提示。 */
    suspend fun observeViewModelPart8() {
        playerViewModel.collectionEventFlow.collect { event ->
            when (event) {
                DetailPlayerViewModel.CollectionEvent.Added -> ToastUtils.showToastResource(R.string.tv_added_to_list_toast)
                DetailPlayerViewModel.CollectionEvent.Removed -> ToastUtils.showToastResource(R.string.tv_removed_from_list_toast)
                // A failed write gets only a warning in the log and no toast.
                DetailPlayerViewModel.CollectionEvent.Failed -> AppLogger.w(TAG, "片单写入失败")
            }
        }
    }

    /** 试看中：显示剩余试看时间。 */
    suspend fun collectPlaybackState() {
        playerViewModel.paidPreviewConstraint.collect { constraint ->
            val b = binding ?: return@collect
            b.tvMoviePreviewing.visibility = if (constraint.isEnabled) View.VISIBLE else View.GONE
            // The remaining time is shown in whole seconds, rounded down: 4 500 ms reads "4s "
            // followed by the previewing string. The text is set even while the view is hidden.
            b.tvMoviePreviewing.text = "${constraint.remainingMs / 1000}s ${getString(R.string.tv_detail_previewing)}"
        }
    }

    /** 会员状态变化：刷新「全屏播放」上的会员角标。 */
    suspend fun observeViewModelPart10() {
        TvServiceLocator.observeVip().collect { vip ->
            val info = (playerViewModel.subjectInfo.value as? Resource.Success)?.data
            binding?.ivPlayPremium?.visibility = if (info?.isVip == true && !vip) View.VISIBLE else View.GONE
        }
    }

    private fun renderEpisodes() {
        // The browsed season's episodes; the playing one is marked only in its own season.
        val season = playerViewModel.episodeIndexFlow.value
        // Builds the playing key as season_episode, so season 1 episode 2 gives "1_2". Items below
        // build their keys with the browsed season, so the highlight matches only inside the
        // playing season.
        val playing = "${playerViewModel.currentSeason.value}_${playerViewModel.currentEpisode.value}"
        val models = playerViewModel.getEpisodeNumbers(season).map { ep ->
            ShortTvDetailViewModel.EpisodeUiModel("${season}_$ep", ep, false)
        }
        episodeAdapter?.updateEpisodes(models, playing)
    }

    private fun openSubject(item: BffSubjectInfo) {
        val activity = hostActivity() ?: return
        // Opens another detail page through the router, carrying the subject id, the subject type
        // and "detail_recommend" as its source.
        TheRouter.build("/tv/detail_player")
            .withString("subjectId", item.subjectId)
            .withInt("subjectType", item.subjectType)
            .withString("pageFrom", "detail_recommend")
            .navigation(activity)
    }

    private fun openDrawer() {
        val activity = hostActivity() ?: return
        val fm = activity.supportFragmentManager
        // Does nothing while the drawer is already visible, so repeated clicks don't stack
        // drawers.
        if (fm.findFragmentByTag("DetailDrawerFragment")?.isVisible == true) return
        fm.beginTransaction()
            .add(R.id.fragmentContainer, DetailDrawerFragment(), "DetailDrawerFragment")
            .addToBackStack("DetailDrawerFragment")
            .commit()
    }

    /** 把播放器摆到 playerAnchor 上，然后回调。 */
    fun syncDetail(afterDetailReady: (() -> Unit)?) {
        val b = binding
        val activity = hostActivity()
        // With no view, no live host or a hidden fragment, the callback still runs, so callers
        // waiting on it carry on.
        if (b == null || activity == null || isHidden) {
            afterDetailReady?.invoke()
            return
        }
        val anchor = b.playerAnchor
        // An anchor that is not laid out yet has zero size. The call is retried after the next
        // layout pass through post, keeping the same callback.
        if (anchor.width <= 0 || anchor.height <= 0) {
            anchor.post { syncDetail(afterDetailReady) }
            return
        }
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        val rootLocation = IntArray(2)
        (activity.binding.root as ViewGroup).getLocationOnScreen(rootLocation)
        // Turns the anchor's screen position into coordinates relative to the activity root. An
        // anchor at (600, 120) with the root at (0, 40) gives (600, 80).
        activity.applyPlayerWindow(location[0] - rootLocation[0], location[1] - rootLocation[1], anchor.width, anchor.height)
        afterDetailReady?.invoke()
    }

    /** 退出全屏：播放器直接回到半屏位置。 */
    fun animateFromFullScreen(
        fromLeft: Int, fromTop: Int, fromWidth: Int, fromHeight: Int,
        toLeft: Int, toTop: Int, toWidth: Int, toHeight: Int,
    ) {
        syncDetail(null)
    }

    /** 页面已向下滚动时先回到顶部。 */
    fun handleBack(): Boolean {
        // Returns false at the top so the caller handles BACK. Otherwise it scrolls up, puts focus
        // back on the full-screen button and consumes the key.
        val scroll = binding?.scrollView ?: return false
        if (scroll.scrollY <= 0) return false
        scroll.smoothScrollTo(0, 0)
        binding?.btnPlayFullScreen?.requestFocus()
        return true
    }

    /**
     * BLOCK_DESCENDANTS keeps every child of the page from taking focus, and AFTER_DESCENDANTS
     * restores the normal focus search.
     */
    fun setFocusEnabled(enabled: Boolean) {
        (view as? ViewGroup)?.descendantFocusability =
            if (enabled) ViewGroup.FOCUS_AFTER_DESCENDANTS else ViewGroup.FOCUS_BLOCK_DESCENDANTS
    }

    /** 左右键走默认焦点查找。 */
    fun handleHorizontalKey(event: KeyEvent): Boolean = false

    /**
     * Prefers the cover URL and falls back to the thumbnail. When both are blank it keeps the
     * current image.
     */
    fun setCoverInfo(coverUrl: String, thumbUrl: String) {
        val cover = binding?.ivPlayerCover ?: return
        val url = coverUrl.ifBlank { thumbUrl }
        if (url.isBlank()) return
        ImageLoader.with(cover.context).load(url).into(cover)
    }

    companion object {
        private const val TAG = "DetailFragment"
        /**
         * The span of playback progress, in ms, between history saves.
         */
        private const val HISTORY_SAVE_INTERVAL_MS = 10_000L

        /**
         * Passes the subject id in the arguments bundle under "subjectId".
         */
        fun newInstance(subjectId: String): DetailFragment =
            DetailFragment().apply { arguments = Bundle().apply { putString("subjectId", subjectId) } }
    }
}
