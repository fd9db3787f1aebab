/*
 * Shows a row of episode number tiles. It marks the tile whose miniId equals the current playing
 * id with an animated icon and a playing text color, and shows a lock icon on locked episodes.
 * updateEpisodes replaces the list and the playing id together and redraws every row.
 * onBindViewHolder works out each row's playing flag and passes it to the view holder. The holder
 * then reapplies text style, color and icon both on bind and on every focus change. A click looks
 * up the row's current model by adapter position, logs it and hands it to the constructor
 * callback.
 */
package com.transsion.tvui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import binding.ItemEpisodeBinding
import com.bumptech.glide.Glide
import com.transsion.baseui.R as BaseUiR
import com.transsion.tvui.R
import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import logging.AppLogger

/**
 * 剧集列表适配器
 *
 * 功能：展示剧集列表，支持播放状态/加锁图标
 */
class EpisodeAdapter(
    private val onEpisodeClick: (ShortTvDetailViewModel.EpisodeUiModel) -> Unit,
) : RecyclerView.Adapter<EpisodeAdapter.EpisodeViewHolder>() {

    companion object

    private var items: List<ShortTvDetailViewModel.EpisodeUiModel> = emptyList()
    /**
     * Compared against each item's miniId in onBindViewHolder; only rows whose miniId equals this
     * value are drawn as playing.
     */
    private var currentPlayingEpisodeId: String = ""


    init {
        // Stable ids let RecyclerView match existing holders to items across the
        // notifyDataSetChanged in updateEpisodes; the ids come from getItemId.
        setHasStableIds(true)
    }

    inner class EpisodeViewHolder(private val binding: ItemEpisodeBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Playing flag saved by bind, so a later focus change can restyle the row without the
         * adapter.
         */
        private var isPlaying = false
        /**
         * Records whether a GIF request is on playingIcon, so the GIF is loaded once when playing
         * starts and cleared once when it stops, not on every focus change.
         */
        private var gifIconLoaded = false

        private val defaultIconColor by lazy {
            ContextCompat.getColor(itemView.context, BaseUiR.color.gray_dark_00)
        }

        init {
            if (itemView.id == View.NO_ID) {
                itemView.id = View.generateViewId()
            }
            this.itemView.setOnFocusChangeListener { view, hasFocus ->
                onFocusChanged(view, hasFocus)
            }
            this.itemView.setOnClickListener { view: View ->
                val pos = bindingAdapterPosition
                // bindingAdapterPosition is NO_POSITION (-1) while the row is pending removal or
                // layout; getOrNull then gives null and the click is dropped.
                val current = items.getOrNull(pos) ?: return@setOnClickListener
                AppLogger.log(
                    "ShortTvPlayback",
                    "episode_item_click miniId=${current.miniId} ep=${current.episode} isVipEpisode=${current.isLocked} position=$pos",
                )
                onEpisodeClick(current)
            }
        }

        private fun onFocusChanged(view: View, hasFocus: Boolean) {
            updateTextStyle(hasFocus)
        }

        private fun updateTextStyle(hasFocus: Boolean) {
            // Focus outranks playing for text color: a focused playing row gets text_01, and it
            // keeps the medium style only because of the focus.
            val currentTextStyleRes = if (hasFocus || isPlaying) {
                BaseUiR.style.style_medium_text
            } else {
                BaseUiR.style.style_regula_bigger_text
            }
            val currentTextColor = if (hasFocus) {
                ContextCompat.getColor(itemView.context, BaseUiR.color.text_01)
            } else if (isPlaying) {
                ContextCompat.getColor(itemView.context, R.color.detail_episodePlayingText)
            } else {
                ContextCompat.getColor(itemView.context, BaseUiR.color.white_80)
            }
            TextViewCompat.setTextAppearance(binding.numberText, currentTextStyleRes)
            binding.numberText.setTextColor(currentTextColor)
            if (isPlaying) {
                if (!gifIconLoaded) {
                    binding.playingIcon.run {
                        Glide.with(this).asGif()
                            .load(R.drawable.playing_episode)
                            .into(this)
                    }
                    gifIconLoaded = true
                }
            } else if (gifIconLoaded) {
                Glide.with(binding.playingIcon).clear(binding.playingIcon)
                gifIconLoaded = false
            }
            binding.playingIcon.visibility = if (isPlaying) View.VISIBLE else View.GONE
            // The icon takes the playing color only while unfocused; a focused playing row shows
            // it in the gray default tint.
            val iconColor = if (!hasFocus && isPlaying) {
                ContextCompat.getColor(itemView.context, R.color.detail_episodePlayingText)
            } else {
                defaultIconColor
            }
            binding.playingIcon.setColorFilter(iconColor)
        }

        fun bind(model: ShortTvDetailViewModel.EpisodeUiModel, isPlaying: Boolean) {
            this.isPlaying = isPlaying
            // 显示集数文本
            binding.numberText.text = "%02d".format(model.episode)
            itemView.contentDescription = itemView.context.getString(
                R.string.tv_episode_content_description,
                model.episode,
            )
            // 正在播放时标记为 activated
            this.itemView.isActivated = isPlaying
            // 根据 isLocked 状态控制小锁图标：若有加锁则显示
            binding.lockIcon.visibility = if (model.isLocked) View.VISIBLE else View.GONE
            // Uses the view's real focus so a row rebound while focused keeps its focused style.
            updateTextStyle(this.itemView.hasFocus())
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EpisodeViewHolder {
        val binding = ItemEpisodeBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false,
        )

        return EpisodeViewHolder(binding)
    }

    override fun onBindViewHolder(holder: EpisodeViewHolder, position: Int) {
        val item = items[position]
        val isPlaying = item.miniId == currentPlayingEpisodeId
        holder.bind(item, isPlaying)
    }

    override fun getItemCount(): Int = items.size

    /** 更新剧集列表和当前播放的剧集ID */
    fun updateEpisodes(episodes: List<ShortTvDetailViewModel.EpisodeUiModel>, currentPlayingEpisodeId: String) {
        // List == compares element by element, so an equal new list with the same playing id skips
        // the full redraw.
        if (items == episodes && this.currentPlayingEpisodeId == currentPlayingEpisodeId) {
            return
        }
        this.items = episodes
        this.currentPlayingEpisodeId = currentPlayingEpisodeId
        // Every row is rebound because the playing row may have moved to any position.
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        // Id is miniId's hash code widened to Long; positions outside the list get NO_ID.
        return items.getOrNull(position)?.miniId?.hashCode()?.toLong() ?: RecyclerView.NO_ID
    }


}
