/*
 * Shows subject cards of a fixed width in a RecyclerView, loads each cover image and badge, and
 * reports clicks with the item and its position. Each holder sets its focus and click listeners
 * once in init. Clicks look up the current list through bindingAdapterPosition, so they resolve
 * against whatever setItems last stored. A focus change hides the overlay and switches the title
 * between the regular and medium typefaces. bind applies the same look from itemView.isSelected so
 * a recycled view matches its focus state.
 */
package com.transsion.tvui.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.SubjectItemBinding
import com.blankj.utilcode.util.SizeUtils
import com.transsion.baseui.R
import com.transsion.tvdata.bean.BffSubjectInfo
import image.ImageLoader

class SubjectAdapter(
    private val onItemClick: (BffSubjectInfo, Int) -> Unit
) : RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder>() {

    /**
     * setItems replaces this list as a whole. Binding and clicks index into it directly.
     */
    private var items: List<BffSubjectInfo> = emptyList()

    /**
     * Converted once from 124dp to pixels, e.g. 372px at density 3.0.
     */
    private val itemWidth: Int = SizeUtils.dp2px(124f)

    inner class SubjectViewHolder(private val binding: SubjectItemBinding) :
        RecyclerView.ViewHolder(binding.root) {

        // NONE skips synchronization. These values are read only in focus and bind callbacks on
        // the main thread.
        private val regularTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) {
            createRegularTypeface()
        }

        private val mediumTypeface: Typeface by lazy(LazyThreadSafetyMode.NONE) {
            createMediumTypeface()
        }

        init {
            itemView.isFocusable = true
            itemView.isFocusableInTouchMode = true

            // Set once per holder, not per bind, so it never captures a particular item.
            // itemView.isSelected becomes the record of focus that bind reads later.
            itemView.setOnFocusChangeListener { view, hasFocus ->
                view.isSelected = hasFocus

                binding.overlayView.visibility = if (hasFocus) View.GONE else View.VISIBLE
                binding.tvTitle.isSelected = hasFocus
                binding.tvTitle.typeface = if (hasFocus) mediumTypeface else regularTypeface
            }

            itemView.setOnClickListener {
                // NO_POSITION is skipped because the holder may be removed or not yet laid out
                // when the click arrives.
                val position = bindingAdapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    onItemClick.invoke(items[position], position)
                }
            }
        }

        /**
         * Creates the base regular typeface lazily.
         */
        private fun createRegularTypeface(): Typeface {
            return Typeface.DEFAULT
        }

        /**
         * Creates the medium typeface for focused state lazily.
         */
        private fun createMediumTypeface(): Typeface {
            return Typeface.create("sans-serif-medium", Typeface.NORMAL)
        }

        fun bind(item: BffSubjectInfo) {
            val title = item.title
            binding.tvTitle.text = title ?: ""

            // Mirrors the focus listener so a recycled, unfocused view does not keep a focused
            // look.
            binding.overlayView.visibility = if (itemView.isSelected) View.GONE else View.VISIBLE

            binding.tvTitle.typeface = if (itemView.isSelected) mediumTypeface else regularTypeface

            // A null corner is passed as an empty string.
            binding.badgeView.bindBadge(item.isVip, item.corner.orEmpty())

            val coverUrl = item.cover?.url
            val thumbnailUrl = item.cover?.thumbnail
            // A null or empty cover clears the image so a recycled view does not show the previous
            // cover. A null thumbnail is passed as an empty string.
            if (!coverUrl.isNullOrEmpty()) {
                ImageLoader.with(itemView.context)
                    .load(coverUrl)
                    .thumbnail(thumbnailUrl ?: "")
                    .placeholder(R.color.gray_dark_20)
                    .into(binding.ivCover)
            } else {
                binding.ivCover.setImageDrawable(null)
            }

            itemView.contentDescription = title ?: ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
        val binding = SubjectItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Set fixed width for each item
        binding.root.layoutParams = (binding.root.layoutParams as RecyclerView.LayoutParams).apply {
            width = itemWidth
        }
        return SubjectViewHolder(binding)
    }

    override fun onBindViewHolder(holder: SubjectViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    fun setItems(list: List<BffSubjectInfo>) {
        items = list
        notifyDataSetChanged()
    }

    /**
     * Returns null for an out-of-range position instead of throwing, unlike the indexing in
     * onBindViewHolder.
     */
    fun getItem(position: Int): BffSubjectInfo? {
        return items.getOrNull(position)
    }
}
