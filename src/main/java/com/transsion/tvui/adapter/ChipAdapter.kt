/*
 * Shows filter option chips in a RecyclerView for D-pad use and reports clicks and focus back
 * through the constructor callbacks. ChipDiffCallback lets ListAdapter match options by id and
 * rebind only the chips whose contents changed. Each bind sets focus, click and key listeners and
 * paints the chip from the option's selected flag and its current focus. A key press goes first to
 * ListEndKeyHandler, then to the optional up and down callbacks, and otherwise to the default
 * focus search. Focus targets given to setNextFocusIds reach every chip on its next bind, which
 * setNextFocusIds forces.
 */
package com.transsion.tvui.adapter

import android.graphics.drawable.GradientDrawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.binding.ContentFilterChipBinding
import compat.ContextColors
import com.transsion.baseui.R
import com.transsion.tvui.viewmodel.ContentFilterOptionUiModel
import focus.ListEndKeyHandler

class ChipAdapter(
    private val onChipClick: (ContentFilterOptionUiModel) -> Unit,
    private val onChipFocused: (Int) -> Unit,
    private val onChipUpKey: (() -> Boolean)? = null,
    private val onChipDownKey: (() -> Boolean)? = null
) : ListAdapter<ContentFilterOptionUiModel, ChipAdapter.ChipViewHolder>(ChipDiffCallback) {

    /**
     * All chips share these focus targets. View.NO_ID leaves that direction to the default focus
     * finder.
     */
    private var nextUpId: Int = View.NO_ID
    private var nextDownId: Int = View.NO_ID

    /**
     * Every row is rebound only when either id changes, because bind copies the ids into each chip
     * and views already bound would otherwise keep the old values.
     */
    fun setNextFocusIds(upId: Int, downId: Int) {
        if (nextUpId != upId || nextDownId != downId) {
            nextUpId = upId
            nextDownId = downId
            notifyDataSetChanged()
        }
    }

    inner class ChipViewHolder(
        private val binding: ContentFilterChipBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(item: ContentFilterOptionUiModel) {
            binding.chipView.text = item.name
            binding.chipView.contentDescription = binding.root.context.getString(
                com.transsion.tvui.R.string.tv_content_desc_filter_option,
                item.name
            )

            binding.chipView.nextFocusUpId = nextUpId
            binding.chipView.nextFocusDownId = nextDownId

            // The listener captures this item, so each rebind replaces it. A focus change repaints
            // the chip and reports its adapter position, skipping NO_POSITION, which occurs while
            // the holder is being removed or has not been laid out.
            binding.chipView.setOnFocusChangeListener { _, hasFocus ->
                applyState(item.selected, hasFocus)
                
                if (hasFocus) {
                    val pos = bindingAdapterPosition
                    if (pos != RecyclerView.NO_POSITION) {
                        onChipFocused(pos)
                    }
                }
            }

            binding.chipView.setOnClickListener {
                onChipClick(item)
            }

            // Only ACTION_DOWN is handled, so the matching ACTION_UP returns false. Returning true
            // consumes the key and stops focus from moving.
            binding.chipView.setOnKeyListener { _, keyCode, event ->
                if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
                val parent = binding.root.parent
                if (parent !is RecyclerView) return@setOnKeyListener false
                val position = bindingAdapterPosition
                if (position == RecyclerView.NO_POSITION) return@setOnKeyListener false
                val total = itemCount

                // The list-end handler gets the first chance at the key, with the RecyclerView
                // passed as both of its last two arguments.
                if (ListEndKeyHandler.handleKeyAtListEndSimple(
                        keyCode,
                        event,
                        position,
                        total,
                        parent,
                        parent
                    )
                ) return@setOnKeyListener true

                // The up and down callbacks consume the key only when they return true. A null
                // callback or a false result passes the key to the later checks.
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (onChipUpKey?.invoke() == true) return@setOnKeyListener true
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                    if (onChipDownKey?.invoke() == true) return@setOnKeyListener true
                }

                // In left-to-right layout, pressing right on the last chip is consumed so focus
                // stays in the row, e.g. position 4 when total is 5. In RTL this check never
                // applies.
                val isRtl = parent.layoutDirection == View.LAYOUT_DIRECTION_RTL
                if (!isRtl && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && position == total - 1) {
                    return@setOnKeyListener true
                }
                return@setOnKeyListener false
            }

            applyState(item.selected, binding.chipView.isFocused)
        }

        /**
         * Focus wins over selection: a focused chip is white with text_01 text, a selected but
         * unfocused chip uses the episode-playing colors, and any other chip is transparent with
         * white_60 text. The corner radius is 16dp in pixels, e.g. 32px at density 2.0. Each call
         * builds a new GradientDrawable.
         */
        private fun applyState(selected: Boolean, hasFocus: Boolean) {
            val context = binding.root.context
            
            val cornerRadius = context.resources.displayMetrics.density * 16

            val bgColor = when {
                hasFocus -> R.color.white
                selected -> com.transsion.tvui.R.color.detail_episodePlayingBg
                else -> R.color.transparent
            }
            
            val textColor = when {
                hasFocus -> R.color.text_01
                selected -> com.transsion.tvui.R.color.tv_live_countdown_value
                else -> R.color.white_60
            }

            val drawable = GradientDrawable().apply {
                shape = GradientDrawable.RECTANGLE
                this.cornerRadius = cornerRadius
                setColor(ContextColors.getColor(context, bgColor))
            }
            binding.chipView.background = drawable
            binding.chipView.setTextColor(ContextColors.getColor(context, textColor))
            // The view's selected state is true when either condition holds.
            binding.chipView.isSelected = selected || hasFocus
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChipViewHolder {
        val binding = ContentFilterChipBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ChipViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ChipViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    object ChipDiffCallback : DiffUtil.ItemCallback<ContentFilterOptionUiModel>() {
        /**
         * Whole-object equality means any changed field, including selected, rebinds that chip.
         * Because areItemsTheSame matches only by id, a changed selection counts as an update in
         * place, not a removal and insertion.
         */
        override fun areContentsTheSame(oldItem: ContentFilterOptionUiModel, newItem: ContentFilterOptionUiModel): Boolean {
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem: ContentFilterOptionUiModel, newItem: ContentFilterOptionUiModel): Boolean {
            return oldItem.id == newItem.id
        }
    }
}
