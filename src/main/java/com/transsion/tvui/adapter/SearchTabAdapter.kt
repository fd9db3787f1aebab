/*
 * Keeps the tab list and the selected subject type apart: a new list rebuilds all rows, while a
 * new selection only rebinds rows in place. Each bind marks a tab selected by comparing its
 * subjectType, and it forwards the tab's click, focus and key events with the tab attached.
 */
package com.transsion.tvui.adapter

import android.annotation.SuppressLint
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.transsion.tvui.R
import com.transsion.tvui.viewmodel.SearchTab

/**
 * The result tabs of the search page (item_search_tab): the selected tab is drawn selected; focus,
 * click and keys of a tab go to the callbacks, and every new list given to [submitTabs] is handed on
 * to [onTabsSubmitted].
 */
class SearchTabAdapter(
    private val onTabClick: (SearchTab) -> Unit,
    private val onTabFocus: (SearchTab) -> Unit,
    private val onTabKey: (View, SearchTab, Int, KeyEvent) -> Boolean,
    private val onTabsSubmitted: (List<SearchTab>) -> Unit,
) : RecyclerView.Adapter<SearchTabAdapter.TabHolder>() {

    private var tabs: List<SearchTab> = emptyList()
    /**
     * Starts at 0, so before any selection a tab whose subjectType is 0 is drawn selected and
     * returned by selectedPosition.
     */
    private var selectedSubjectType = 0

    class TabHolder(val view: TextView) : RecyclerView.ViewHolder(view)

    @SuppressLint("NotifyDataSetChanged")
    fun submitTabs(list: List<SearchTab>) {
        /**
         * An equal list neither rebinds nor reaches onTabsSubmitted.
         */
        if (list == tabs) return
        tabs = list
        notifyDataSetChanged()
        /**
         * Called after the rows are told to rebuild, so the callback runs with the new list
         * already in place.
         */
        onTabsSubmitted(list)
    }

    fun setSelectedSubjectType(subjectType: Int) {
        if (subjectType == selectedSubjectType) return
        selectedSubjectType = subjectType
        // 原位重绑，获得焦点的 tab 保持焦点
        notifyItemRangeChanged(0, itemCount)
    }

    /** Position of the selected tab, or -1 when no tab has its subject type. */
    fun selectedPosition(): Int = tabs.indexOfFirst { it.subjectType == selectedSubjectType }

    override fun getItemCount(): Int = tabs.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabHolder =
        TabHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_search_tab, parent, false) as TextView)

    override fun onBindViewHolder(holder: TabHolder, position: Int) {
        val tab = tabs[position]
        holder.view.text = tab.title
        holder.view.isSelected = tab.subjectType == selectedSubjectType
        holder.view.setOnClickListener { onTabClick(tab) }
        holder.view.setOnFocusChangeListener { _, hasFocus -> if (hasFocus) onTabFocus(tab) }
        // Every key action, up as well as down, goes to onTabKey, whose result decides whether the
        // key is consumed.
        holder.view.setOnKeyListener { v, keyCode, event -> onTabKey(v, tab, keyCode, event) }
    }
}
