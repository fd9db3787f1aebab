/*
 * Lists season numbers as labels and tracks one selected season, which is stored by number rather
 * than by index. Clicking a label moves the selection and reports the season through
 * onSeasonClick. A new list refreshes everything, while a selection-only change rebinds just the
 * old and new rows through notifySelectionChanged. Season numbers double as stable ids, so the
 * list is expected to hold each season once.
 */
package com.transsion.tvui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import binding.SeasonItemBinding
import com.transsion.tvui.R
import focus.FocusScaleHelper
import com.transsion.baseui.R as BaseR

/**
 * 剧集分季Adapter
 */
internal class SeasonAdapter(
    private val onSeasonClick: (Int) -> Unit
) : RecyclerView.Adapter<SeasonAdapter.SeasonViewHolder>() {

    private var seasons: List<Int> = emptyList()
    /**
     * This may name a season missing from seasons, in which case no row is marked selected.
     */
    private var selectedSeason = 1

    init {
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SeasonViewHolder {
        return SeasonViewHolder(SeasonItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun getItemCount(): Int = seasons.size

    /**
     * A position outside the list gives NO_ID.
     */
    override fun getItemId(position: Int): Long = seasons.getOrNull(position)?.toLong() ?: RecyclerView.NO_ID

    /**
     * The selection defaults to the first season, or 1 for an empty list. Example: the same list
     * with the selection moving from 2 to 3 notifies only those two rows, while a different list
     * calls notifyDataSetChanged.
     */
    fun setSeasons(newSeasons: List<Int>, selected: Int = newSeasons.firstOrNull() ?: 1) {
        val oldSeasons = this.seasons
        val oldSelected = this.selectedSeason
        if (oldSeasons == newSeasons && oldSelected == selected) return

        this.seasons = newSeasons
        this.selectedSeason = selected

        if (oldSeasons != newSeasons) {
            notifyDataSetChanged()
        } else {
            notifySelectionChanged(oldSelected, selected)
        }
    }

    override fun onBindViewHolder(holder: SeasonViewHolder, position: Int) {
        val season = seasons[position]
        holder.bind(season, season == selectedSeason)
    }

    internal inner class SeasonViewHolder(
        private val binding: SeasonItemBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        private var selected = false
        private var focused = false

        private val focusedColor: Int by lazy {
            ContextCompat.getColor(itemView.context, BaseR.color.text_01)
        }
        val selectedColor: Int by lazy {
            ContextCompat.getColor(itemView.context, BaseR.color.white)
        }
        private val defaultColor: Int by lazy {
            ContextCompat.getColor(itemView.context, BaseR.color.white_80)
        }

        /**
         * Listeners are set once per holder rather than in bind, so the click handler looks up the
         * season from the current position instead of a captured value.
         */
        init {
            FocusScaleHelper.bindFocusListener(itemView, scaleFactor = 1f) { _, hasFocus ->
                focused = hasFocus
                updateTextColor(hasFocus)
            }

            itemView.setOnClickListener {
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnClickListener
                val season = seasons[position]
                // The selection is updated and the rows are notified before onSeasonClick runs.
                // Clicking the already selected season skips the notify but still calls
                // onSeasonClick.
                if (season != selectedSeason) {
                    val oldSelected = selectedSeason
                    selectedSeason = season
                    notifySelectionChanged(oldSelected, selectedSeason)
                }
                onSeasonClick.invoke(season)
            }
        }

        fun bind(season: Int, isSelected: Boolean) {
            binding.title.text = itemView.context.getString(R.string.tv_season_short_format, season)
            itemView.contentDescription = itemView.context.getString(R.string.tv_season_content_description, season)
            selected = isSelected
            // Reads the real focus state because a recycled view may still hold focus.
            focused = itemView.hasFocus()
            itemView.isActivated = isSelected
            updateTextColor(focused)
        }

        fun updateTextColor(hasFocus: Boolean) {
            // Focus takes priority over selection, so a focused selected row uses focusedColor.
            val color = when {
                hasFocus -> focusedColor
                selected -> selectedColor
                else -> defaultColor
            }
            binding.title.setTextColor(color)
        }
    }

    /**
     * indexOf returns the first match, and -1 (not in the list) is skipped. When the old and new
     * index are equal, that row is notified only once.
     */
    private fun notifySelectionChanged(oldSelected: Int, newSelected: Int) {
        val oldIndex = seasons.indexOf(oldSelected)
        val newIndex = seasons.indexOf(newSelected)

        if (oldIndex != -1) {
            notifyItemChanged(oldIndex)
        }
        if (newIndex != -1 && newIndex != oldIndex) {
            notifyItemChanged(newIndex)
        }
    }
}
