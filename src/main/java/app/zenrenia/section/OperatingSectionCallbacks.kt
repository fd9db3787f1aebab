/*
 * Bundles the callbacks and settings passed to section holders, so each provider hands one object
 * to createViewHolder instead of a long parameter list.
 */
package app.zenrenia.section

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import android.view.KeyEvent
import app.binding.HomeSectionRowBinding
import com.transsion.tvui.adapter.PosterItem

/**
 * As a data class, its equality and copy work on the lambda references, so copy can swap one
 * handler and keep the rest. sectionCacheSize is the only field here that is not a function.
 */
data class OperatingSectionCallbacks(
    val onShelfFocusChanged: (View, Boolean, Int) -> Unit,
    val onBindShelfCover: (ImageView, String, String) -> Unit,
    val onShelfItemClick: (PosterItem, Int, Int) -> Unit,
    val onShelfListEndDpad: (View, KeyEvent, RecyclerView, View) -> Boolean,
    val onRowDpadUp: (Int) -> Boolean,
    val onRowDpadDown: (Int) -> Boolean,
    val onRecyclerFocus: (Int) -> Unit,
    val onChildAttached: (Int, HomeSectionRowBinding, View) -> Unit,
    val onRowScrolled: () -> Unit,
    val onSubjectBound: (Int, Int) -> Unit,
    val onFilterBound: (Int, Int) -> Unit,
    val onCustomBound: (Int, Int) -> Unit,
    val onFilterItemClick: (Int, Int) -> Unit,
    val onFilterListEndDpad: (View, KeyEvent, RecyclerView, View) -> Boolean,
    val onCustomItemClick: (Int, Int) -> Unit,
    val onCustomListEndDpad: (View, KeyEvent, RecyclerView, View) -> Boolean,
    val dpToPx: (Int) -> Int,
    val sectionCacheSize: Int,
)
