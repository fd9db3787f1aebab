/*
 * Holds the word list and the active word, and rebinds rows when either changes. Every bind sets
 * the row's text and selected state and installs fresh click, focus and key listeners that report
 * the word with its current adapter position. The caller owns all navigation; the adapter only
 * forwards events.
 */
package com.transsion.tvui.adapter

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.transsion.tvui.R

/**
 * The hot words / suggestions column of the search page (item_search_hot_word): the active word is
 * drawn selected; Left leaves the column for the keyboard, Right for the results when
 * [onMoveRight] takes it.
 */
class SearchHotWordAdapter(
    private val onWordFocus: (String, Int) -> Unit,
    private val onWordClick: (String, Int) -> Unit,
    private val onMoveLeft: () -> Unit,
    private val onMoveRight: () -> Boolean,
) : RecyclerView.Adapter<SearchHotWordAdapter.WordHolder>() {

    private var words: List<String> = emptyList()
    private var activeWord = ""

    class WordHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    @SuppressLint("NotifyDataSetChanged")
    fun submitWords(list: List<String>, active: String) {
        /**
         * Example: going from (["a","b"], "a") to (["a","b"], "b") keeps the words, so the rows
         * rebind in place; any other list change rebuilds every row.
         */
        if (list == words && active == activeWord) return
        val sameWords = list == words
        words = list
        activeWord = active
        // 只换了选中词时原位重绑，获得焦点的词保持焦点
        if (sameWords) notifyItemRangeChanged(0, itemCount) else notifyDataSetChanged()
    }

    fun words(): List<String> = words

    override fun getItemCount(): Int = words.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WordHolder =
        WordHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_hot_word, parent, false) as TextView)

    override fun onBindViewHolder(holder: WordHolder, position: Int) {
        val word = words[position]
        holder.view.text = word
        holder.view.isSelected = word == activeWord
        // bindingAdapterPosition is read when the event fires, so a row that moved since binding
        // reports its current position.
        holder.view.setOnClickListener { onWordClick(word, holder.bindingAdapterPosition) }
        holder.view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onWordFocus(word, holder.bindingAdapterPosition) }
        holder.view.setOnKeyListener { _, keyCode, event ->
            if (event.action != KeyEvent.ACTION_DOWN) return@setOnKeyListener false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_LEFT -> { onMoveLeft(); true }
                // Right is consumed only when onMoveRight returns true, otherwise the normal focus
                // search runs; Left is always consumed.
                KeyEvent.KEYCODE_DPAD_RIGHT -> onMoveRight()
                else -> false
            }
        }
    }
}
