/*
 * Shows a list of BffSportVideo lines and highlights the one at selectedIndex. updateLines
 * replaces the whole list and selection and rebinds every row, while selectLine rebinds only the
 * rows that lost or gained the selection. Each row draws one of three looks (focused, selected or
 * normal), chosen in bind and chosen again when the row's focus changes. A click passes the row's
 * adapter position to onLineClick, but the highlight moves only when the caller then calls
 * selectLine.
 */
package com.transsion.tvui.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.recyclerview.widget.RecyclerView
import app.binding.ItemSportLineBinding
import com.bumptech.glide.Glide
import com.transsion.tvdata.bean.BffSportVideo
import com.transsion.tvui.R

/**
 * Live Line Adapter
 * Controls selectedIndex for line switching
 */
internal class LiveLineAdapter(
private val onLineClick: (Int) -> Unit
) : RecyclerView.Adapter<LiveLineAdapter.LineViewHolder>() {

private var lines: List<BffSportVideo> = emptyList()
private var selectedIndex: Int = 0

@SuppressLint("NotifyDataSetChanged")
fun updateLines(newLines: List<BffSportVideo>, selectedIdx: Int) {
lines = newLines
// The index is not checked; a value outside the list means no row looks selected.
selectedIndex = selectedIdx
notifyDataSetChanged()
}

/**
 * The index is stored even if out of range, but only rows in range are rebound; moving from 0 to 2
 * rebinds rows 0 and 2, and passing the current index does nothing.
 */
fun selectLine(index: Int) {
val oldIndex = selectedIndex
selectedIndex = index

if (oldIndex != index) {
if (oldIndex in lines.indices) {
notifyItemChanged(oldIndex)
}
if (index in lines.indices) {
notifyItemChanged(index)
}
}
}

override fun getItemCount(): Int = lines.size

override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LineViewHolder {
val binding = ItemSportLineBinding.inflate(
LayoutInflater.from(parent.context), parent, false
)
return LineViewHolder(binding)
}

override fun onBindViewHolder(holder: LineViewHolder, position: Int) {
holder.bind(lines[position], position, position == selectedIndex)
}

@SuppressLint("SetTextI18n")
inner class LineViewHolder(val binding: ItemSportLineBinding) : RecyclerView.ViewHolder(binding.root) {
private val normalTextColor by lazy {
ContextCompat.getColor(itemView.context, com.transsion.baseui.R.color.white_80)  // White 80%
}

val selectedTextColor by lazy {
"#2FF58B".toColorInt() // green
}

private val focusedTextColor by lazy {
"#101114".toColorInt() // black
}

init {
// selectedIndex is read when the event fires, so a row losing focus shows the current selection,
// not the one from its last bind.
itemView.setOnFocusChangeListener { _, hasFocus ->
val isSelected = bindingAdapterPosition == selectedIndex
updateState(hasFocus, isSelected)
}

itemView.setOnClickListener {
val index = bindingAdapterPosition
// Clicks on a row with no adapter position are ignored.
if (index != RecyclerView.NO_POSITION) {
onLineClick.invoke(index)
}
}
}

fun bind(line: BffSportVideo, position: Int, isSelected: Boolean) {
// Set line name
binding.tvLineName.text = line.title ?: "Line${position + 1}"

// Load GIF animation
Glide.with(binding.ivLinePlaying)
.asGif()
.load(R.drawable.ic_live_line_playing)
.into(binding.ivLinePlaying)

// Determine focus state via itemView.hasFocus()
val hasFocus = itemView.hasFocus()
// Reading real focus keeps a focused row's look when it is rebound.
updateState(hasFocus, isSelected)
}

fun updateState(hasFocus: Boolean, isSelected: Boolean) {
// Focus takes priority over selection, so a focused selected row hides the playing GIF.
when {
// 1. Focused
hasFocus -> {
itemView.setBackgroundResource(R.drawable.bg_live_line_item)
itemView.isSelected = true
binding.tvLineName.setTextColor(focusedTextColor)
binding.ivLinePlaying.visibility = View.GONE
}
// 2. Selected (not focused)
isSelected -> {
itemView.setBackgroundResource(R.drawable.bg_live_line_item_selected)
itemView.isSelected = false
binding.tvLineName.setTextColor(selectedTextColor)
binding.ivLinePlaying.visibility = View.VISIBLE
}
// 3. Normal
else -> {
itemView.setBackgroundResource(R.drawable.bg_live_line_item)
itemView.isSelected = false
binding.tvLineName.setTextColor(normalTextColor)
binding.ivLinePlaying.visibility = View.GONE
}
}
}
}

}
