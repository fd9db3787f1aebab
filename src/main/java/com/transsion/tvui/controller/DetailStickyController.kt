/*
 * Drives the detail page's sticky header. While the page is in the STICKY state and not in full
 * screen, it shows a header strip, raises the player above the page content and reports the anchor
 * view's on-screen rectangle so the player can be placed over it. Call bindStickyHeader first: it
 * hides the header, registers a layout listener on the anchor and collects subject and short TV
 * data while the lifecycle is STARTED. setStickyEnabled switches states, refreshStickyState
 * reapplies the current state, and removeLayoutListener detaches the listener added in binding.
 */
package com.transsion.tvui.controller

import android.view.View
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import resource.Resource
import com.transsion.tvdata.bean.BffShortTvInfo
import com.transsion.tvdata.bean.BffSubjectInfo
import com.transsion.tvui.R
import com.transsion.tvui.viewmodel.DetailPlayerViewModel
import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import app.binding.DetailPlayerBinding
import logging.AppLogger
import kotlinx.coroutines.launch

internal class DetailStickyController(
    private val binding: DetailPlayerBinding,
    private val viewModel: DetailPlayerViewModel,
    private val shortTvViewModel: ShortTvDetailViewModel,
    private val lifecycleOwner: LifecycleOwner,
    private val isShortTvContent: () -> Boolean,
    private val isInFullScreen: () -> Boolean,
    private val onPlayerInteractionChanged: (Boolean) -> Unit,
    private val onUpdatePlayerBounds: (left: Int, top: Int, width: Int, height: Int) -> Unit
) {

    /**
     * Player interaction is reported as enabled only in NORMAL, and the header and anchor syncing
     * apply only in STICKY.
     */
    enum class DetailPageState {
        NORMAL,
        STICKY
    }

    /**
     * Starts as NORMAL and is changed only by setStickyEnabled.
     */
    private var pageState: DetailPageState = DetailPageState.NORMAL

    /**
     * Holds the same listener instance so that removeLayoutListener can detach it.
     */
    private var layoutChangeListener: View.OnLayoutChangeListener? = null

    fun bindStickyHeader() {
        initStickyHeader()
        observeStickyHeaderData()
    }

    /**
     * Does nothing in full screen or outside STICKY. The force flag only controls logging, and
     * every caller in this class passes true.
     */
    fun updatePlayerAnchor(force: Boolean) {
        if (isInFullScreen() || pageState != DetailPageState.STICKY) return
        val anchor = binding.stickyPlayerAnchor
        if (anchor.width <= 0 || anchor.height <= 0) {
            // Anchor not measured yet; retry once it has been laid out
            anchor.post { updatePlayerAnchor(true) }
            return
        }
        // getLocationOnScreen fills the array with x then y, so an anchor at x=40 and y=120 that
        // measures 640x360 is reported as (40, 120, 640, 360).
        val location = IntArray(2)
        anchor.getLocationOnScreen(location)
        onUpdatePlayerBounds(location[0], location[1], anchor.width, anchor.height)
        if (force) {
            AppLogger.f(
                TAG,
                "同步吸顶播放器锚点: left=${location[0]}, top=${location[1]}, width=${anchor.width}, height=${anchor.height}"
            )
        }
    }

    /**
     * Reapplies the current state without changing it, so visibility and elevation follow a
     * full-screen change. Unlike setStickyEnabled, it does not log.
     */
    fun refreshStickyState() {
        updateStickyHeaderVisibility()
        updateStickyElevation()
        onPlayerInteractionChanged(pageState == DetailPageState.NORMAL)
        if (!isInFullScreen() && pageState == DetailPageState.STICKY) {
            updatePlayerAnchor(true)
        }
    }

    fun setStickyEnabled(enable: Boolean) {
        val targetState =
            if (enable) DetailPageState.STICKY else DetailPageState.NORMAL
        // When the requested state is already set, header visibility is left as it is, but
        // elevation is re-evaluated and either the anchor is re-synced or interaction is
        // re-enabled.
        if (pageState == targetState) {
            updateStickyElevation()
            if (enable) {
                updatePlayerAnchor(true)
            } else {
                onPlayerInteractionChanged(true)
            }
            return
        }
        // The header is shown or hidden and the z order is set before the anchor bounds are
        // reported, so the player is placed while the layers are already raised.
        pageState = targetState
        updateStickyHeaderVisibility()
        updateStickyElevation()
        onPlayerInteractionChanged(pageState == DetailPageState.NORMAL)
        if (pageState == DetailPageState.STICKY) {
            updatePlayerAnchor(true)
        }
        AppLogger.f(
            TAG,
            "切换页面状态: state=$pageState, isInFullScreen=${isInFullScreen()}"
        )
    }

    private fun initStickyHeader() {
        // The header stays hidden until a STICKY state makes it visible.
        binding.layoutStickyHeader.visibility = View.GONE
        // Re-sync the player bounds whenever the anchor is laid out again while sticky
        val listener =
            View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ ->
                if (pageState == DetailPageState.STICKY) {
                    updatePlayerAnchor(true)
                }
            }
        layoutChangeListener = listener
        binding.stickyPlayerAnchor.addOnLayoutChangeListener(listener)
    }

    fun removeLayoutListener() {
        // The field is cleared afterwards, so a second call does nothing.
        layoutChangeListener?.let { binding.stickyPlayerAnchor.removeOnLayoutChangeListener(it) }
        layoutChangeListener = null
    }

    private fun observeStickyHeaderData() {
        lifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle cancels both collectors when the lifecycle drops below STARTED and
            // restarts them when it returns.
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // The subject stream is ignored while short TV content is showing, so only one
                    // stream writes to the header.
                    viewModel.getSubjectState().collect { state ->
                        if (isShortTvContent()) return@collect
                        when (state) {
                            is Resource.Loading -> clearHeaderViews()
                            is Resource.Success -> bindSubjectInfo(state.data)
                            is Resource.Failure -> {
                                clearHeaderViews()
                                AppLogger.v(TAG, "长视频吸顶层数据绑定失败: ${state.error}")
                            }
                        }
                    }
                }
                launch {
                    // This mirrors the subject collector, and only this stream updates the header
                    // while short TV content is active.
                    shortTvViewModel.getInfoState().collect { state ->
                        if (!isShortTvContent()) return@collect
                        when (state) {
                            is Resource.Loading -> clearHeaderViews()
                            is Resource.Success -> bindShortTvInfo(state.data)
                            is Resource.Failure -> {
                                clearHeaderViews()
                                AppLogger.v(TAG, "短剧吸顶层数据绑定失败: ${state.error}")
                            }
                        }
                    }
                }
            }
        }
    }

    private fun bindSubjectInfo(detail: BffSubjectInfo) {
        binding.tvStickyTitle.text = detail.title.orEmpty()
        binding.tvStickyTitle.isSelected = true
        binding.ivStickyVideoType.setImageResource(iconForSubjectType(detail.subjectType))

        val rating = detail.imdbRatingValue
        // A null or empty rating hides both the star and the rating text.
        if (rating.isNullOrEmpty()) {
            binding.ivStickyStar.visibility = View.GONE
            binding.tvStickyRating.visibility = View.GONE
            binding.tvStickyRating.text = ""
        } else {
            binding.ivStickyStar.visibility = View.VISIBLE
            binding.tvStickyRating.visibility = View.VISIBLE
            binding.tvStickyRating.text = rating
        }

        // take(4) keeps the first four characters, so "2021-05-10" becomes "2021". Shorter strings
        // are kept whole, and a null date gives an empty string.
        binding.tvStickyYear.text = detail.releaseDate?.take(4).orEmpty()
        binding.tvStickyGenre.text = detail.genre.orEmpty()
        binding.tvStickyDescription.text = detail.description.orEmpty()
    }

    private fun bindShortTvInfo(info: BffShortTvInfo) {
        binding.tvStickyTitle.text = info.title.orEmpty()
        binding.tvStickyTitle.isSelected = true
        binding.ivStickyVideoType.setImageResource(R.drawable.ic_short_tv_type)

        // No rating is shown for short TV, so the star and rating are always hidden here.
        binding.ivStickyStar.visibility = View.GONE
        binding.tvStickyRating.visibility = View.GONE
        binding.tvStickyRating.text = ""

        binding.tvStickyYear.text = info.releaseDate?.take(4).orEmpty()
        binding.tvStickyGenre.text = info.genre.orEmpty()
        binding.tvStickyDescription.text = info.description.orEmpty()
    }

    private fun clearHeaderViews() {
        binding.tvStickyTitle.text = ""
        // Subject type 0 is passed, so the icon is whichever one iconForSubjectType picks for 0.
        binding.ivStickyVideoType.setImageResource(iconForSubjectType(0))
        binding.ivStickyStar.visibility = View.GONE
        binding.tvStickyRating.visibility = View.GONE
        binding.tvStickyRating.text = ""
        binding.tvStickyYear.text = ""
        binding.tvStickyGenre.text = ""
        binding.tvStickyDescription.text = ""
    }

    /**
     * Episodic subject types get the TV icon, and every other type gets the movie icon.
     */
    private fun iconForSubjectType(subjectType: Int): Int {
        return if (DetailPlayerViewModel.isEpisodicSubjectType(subjectType)) {
            R.drawable.icon_type_tv
        } else {
            R.drawable.icon_type_movie
        }
    }

    private fun updateStickyHeaderVisibility() {
        val shouldShow = pageState == DetailPageState.STICKY && !isInFullScreen()
        binding.layoutStickyHeader.isVisible = shouldShow
    }

    private fun updateStickyElevation() {
        // Both elevation and translationZ are set, and a view's z is their sum, so the player sits
        // at z=24 and the header at z=48 above the content at 0.
        if (pageState == DetailPageState.STICKY && !isInFullScreen()) {
            binding.fragmentContainer.translationZ = 0f
            binding.fragmentContainer.elevation = 0f
            binding.playerViewContainer.translationZ = 12f
            binding.playerViewContainer.elevation = 12f
            binding.layoutStickyHeader.translationZ = 24f
            binding.layoutStickyHeader.elevation = 24f
        } else {
            binding.fragmentContainer.translationZ = 0f
            binding.fragmentContainer.elevation = 0f
            binding.playerViewContainer.translationZ = 0f
            binding.playerViewContainer.elevation = 0f
            binding.layoutStickyHeader.translationZ = 0f
            binding.layoutStickyHeader.elevation = 0f
        }
        // Redraws the root so the new z order takes effect.
        binding.root.invalidate()
    }

    companion object {
        private const val TAG = "DetailStickyController"
    }
}
