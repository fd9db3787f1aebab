/*
 * Manages an ordered list of row controllers for a page of horizontal sections and moves focus
 * between rows and within them. bindRows matches incoming models to that list by index, reusing,
 * replacing or trimming rows while keeping the container's children and top margins in step with
 * the list. Row navigation walks the list for the nearest shown row and focuses its start. Item
 * scrolling clamps the position, scrolls the row's LinearLayoutManager and requests focus in
 * posted callbacks that do nothing once the fragment is no longer added. Focus changes scale the
 * item first and then update its title.
 */
package com.transsion.tvui.fragment

import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.transsion.baseui.fragment.BaseStateHostFragment
import model.SectionModel
import app.zenrenia.section.OperatingSectionCallbacks
import app.zenrenia.section.OpsProviderRegistry
import app.home.section.SectionItem
import focus.FocusScaleAnimator
import focus.PosterCardTitleFocus

/**
 * Shared binding/focus behavior for operating section pages.
 */
abstract class BaseOperatingPageFragment<VB : androidx.viewbinding.ViewBinding> : BaseStateHostFragment<VB>() {

    companion object {
        /**
         * Focused items grow to 115% of their size unless focusScale is overridden.
         */
        private const val DEFAULT_FOCUS_SCALE = 1.15f

        private fun scrollToRowAndFocus(
            fragment: BaseOperatingPageFragment<*>,
            layoutManager: LinearLayoutManager,
            targetAdapterPosition: Int,
            recyclerView: RecyclerView
        ) {
            // This runs from a posted callback, so the fragment may have been removed in the
            // meantime; nothing is done then, and the same check guards the other focus helpers.
            if (!fragment.isAdded) return
            layoutManager.scrollToPositionWithOffset(
                targetAdapterPosition,
                recyclerView.paddingStart
            )
            // The list is aligned to its start padding first, and focus is requested in a second
            // post so the lookup runs after this scroll.
            recyclerView.post {
                focusItemAt(fragment, layoutManager, targetAdapterPosition, recyclerView)
            }
        }

        private fun focusItemAt(
            fragment: BaseOperatingPageFragment<*>,
            layoutManager: LinearLayoutManager,
            targetAdapterPosition: Int,
            recyclerView: RecyclerView
        ) {
            if (!fragment.isAdded) return
            val targetLayoutPosition = targetAdapterPosition
            // The adapter position is used directly as the layout position; if no view is attached
            // there yet, the list is scrolled again and the lookup is tried once more.
            val targetChild =
                layoutManager.findViewByPosition(targetLayoutPosition)
                    ?: run {
                        layoutManager.scrollToPositionWithOffset(
                            targetAdapterPosition,
                            recyclerView.paddingStart
                        )
                        layoutManager.findViewByPosition(targetLayoutPosition)
                    }
            if (targetChild != null && targetChild.requestFocus()) return
            // If the view is still missing or refuses focus, the view holder's item view is tried
            // as a last step, and a failure there is silent.
            val holder = recyclerView.findViewHolderForAdapterPosition(targetAdapterPosition)
            holder?.itemView?.requestFocus()
        }

        private fun focusFirstChild(
            fragment: BaseOperatingPageFragment<*>,
            layoutManager: LinearLayoutManager,
            recyclerView: RecyclerView
        ) {
            if (!fragment.isAdded) return
            val targetFocusChild = layoutManager.findViewByPosition(0)
                ?: run {
                    layoutManager.scrollToPositionWithOffset(0, recyclerView.paddingStart)
                    layoutManager.findViewByPosition(0)
                }
            if (targetFocusChild?.requestFocus() == true) return
            // The last fallback focuses the first attached child, which need not be item 0.
            recyclerView.getChildAt(0)?.requestFocus()
        }
    }

    /**
     * Default section padding in dp.
     */
    protected open val sectionPaddingDp: Int = 24

    /**
     * Scale applied to focused items.
     */
    protected open val focusScale: Float = DEFAULT_FOCUS_SCALE

    protected open val heightThresholdDp: Int = 202

    protected open val bottomMarginDp: Int = 124

    /**
     * Default spacing between rows in dp.
     */
    protected open val rowGapDp: Int = 20

    /** Item views each row's list keeps off screen for reuse. */
    protected open fun sectionCacheSize(): Int = 8

    /**
     * Index i holds the controller for model i, and bindRows keeps the container's children in the
     * same order.
     */
    private val rowControllers = mutableListOf<SectionItem>()

    /**
     * Returns the live list typed as read-only, so callers see later binds and releases.
     */
    protected fun getRowControllers(): List<SectionItem> = rowControllers

    /**
     * Reuses row controllers whose key and type still match and creates the others.
     */
    protected fun bindRows(
        sectionContainer: LinearLayout,
        models: List<SectionModel>,
        providerRegistry: OpsProviderRegistry,
        callbacks: OperatingSectionCallbacks,
        rowGapDp: Int,
        dpToPx: (Int) -> Int,
        onRowCreated: (SectionItem) -> Unit,
    ) {
        // Matching is by index only: with rows [A, B, C] and models [A, X], A is kept with
        // position 0, X replaces B in B's container slot, and C is trimmed below.
        models.forEachIndexed { index, model ->
            val existingRow = rowControllers.getOrNull(index)
            if (existingRow != null && existingRow.key == model.key && existingRow.type == model.type) {
                existingRow.setPosition(index)
                return@forEachIndexed
            }

            val provider = providerRegistry.findProvider(model.type)
            val row = provider.createViewHolder(
                parent = sectionContainer,
                model = model,
                callbacks = callbacks,
            ).apply { setPosition(index) }
            replaceRowController(sectionContainer, index, existingRow, row)
            // onRowCreated is called only for newly made rows, not for reused ones.
            onRowCreated(row)
        }

        // Trims from the end, releasing each controller before detaching its root view.
        while (rowControllers.size > models.size) {
            val removed = rowControllers.removeAt(rowControllers.lastIndex)
            removed.release()
            sectionContainer.removeView(removed.binding.root)
        }
        // Uses the rowGapDp argument, not the property of the same name.
        applyRowTopMargins(rowGapDp, dpToPx)
    }

    protected open fun focusNextRow(rowIndex: Int): Boolean {
        // Capping at size gives the last row an empty range: with 3 rows and rowIndex 2 the range
        // is 3..2, so false is returned.
        val nextRowIndex = (rowIndex + 1).coerceAtMost(rowControllers.size)
        return focusFirstRowIn(nextRowIndex..rowControllers.lastIndex)
    }

    protected open fun focusPreviousRow(rowIndex: Int): Boolean {
        // For row 0 the range is -1 downTo 0, which is empty, so false is returned.
        val targetRowIndex = rowIndex - 1
        return focusFirstRowIn(targetRowIndex downTo 0)
    }

    /**
     * Applies the focus scale to the item, then updates its title focus state.
     */
    protected fun onItemFocusChanged(
        view: View,
        hasFocus: Boolean,
        nestedScrollHost: NestedScrollView?,
    ) {
        // The scale runs first; the title update goes through the open hook, so an override of
        // onRowViewFocusChanged replaces it.
        FocusScaleAnimator.animateFocusInScroll(view, hasFocus, nestedScrollHost, focusScale)
        onRowViewFocusChanged(view, hasFocus)
    }

    protected open fun onRowViewFocusChanged(
        view: View,
        hasFocus: Boolean,
    ) {
        PosterCardTitleFocus.updateTitleFocus(view, hasFocus)
    }

    /**
     * Returns the first row whose isShown() is true, or -1 when none is; focus itself is not
     * inspected.
     */
    protected fun findFocusedRowIndex(): Int =
        rowControllers.indexOfFirst { row -> row.isShown() }

    protected fun scrollToItemInRow(
        rowIndex: Int,
        adapterPosition: Int,
    ): Boolean {
        val row = rowControllers.getOrNull(rowIndex) ?: return false
        val recyclerView = row.binding.sectionRecycler
        if (!row.binding.root.isVisible || !recyclerView.isVisible) return false

        val rowLayoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return false
        if (row.adapter.itemCount <= 0) return false

        // Clamped into range, e.g. with 5 items a request for 9 becomes 4 and -2 becomes 0; true
        // only means focus was scheduled, not that it was taken.
        val safePosition = adapterPosition.coerceIn(0, row.adapter.itemCount - 1)
        // Stops any running scroll so it does not move the list after the posted jump.
        recyclerView.stopScroll()
        recyclerView.post {
            scrollToRowAndFocus(this, rowLayoutManager, safePosition, recyclerView)
        }
        return true
    }

    protected fun focusRowStart(rowIndex: Int): Boolean {
        // Unlike scrollToItemInRow, visibility is not checked here; focusFirstRowIn checks
        // isShown() before calling this.
        val row = rowControllers.getOrNull(rowIndex) ?: return false
        val recyclerView = row.binding.sectionRecycler
        val rowLayoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return false
        if (row.adapter.itemCount <= 0) return false

        recyclerView.stopScroll()
        // Scrolls immediately, while the focus lookup is posted to run afterwards.
        rowLayoutManager.scrollToPositionWithOffset(0, recyclerView.paddingStart)
        recyclerView.post {
            focusFirstChild(this, rowLayoutManager, recyclerView)
        }
        return true
    }

    private fun focusFirstRowIn(rowIndices: IntProgression): Boolean {
        // Takes the first row in iteration order that is shown and accepted by focusRowStart, so
        // rows without a LinearLayoutManager or without items are skipped.
        for (i in rowIndices) {
            val row = rowControllers.getOrNull(i)
            if (row != null && row.isShown() && focusRowStart(i)) {
                return true
            }
        }
        return false
    }

    private fun replaceRowController(
        sectionContainer: LinearLayout,
        rowIndex: Int,
        oldRow: SectionItem?,
        newRow: SectionItem,
    ) {
        // The old row is released and removed, and the new root is inserted at the old root's
        // child index; if the old root was not in the container, -1 is coerced to 0 and the new
        // row goes first.
        if (oldRow != null) {
            val oldRoot = oldRow.binding.root
            val index = sectionContainer.indexOfChild(oldRoot)
            oldRow.release()
            sectionContainer.removeView(oldRoot)
            rowControllers[rowIndex] = newRow
            sectionContainer.addView(newRow.binding.root, index.coerceAtLeast(0))
            return
        }
        // Appending is reached only when getOrNull returned null, meaning the index equals the
        // list size, so the list index stays equal to the model index.
        rowControllers.add(newRow)
        sectionContainer.addView(newRow.binding.root)
    }

    /**
     * Sets the row gap as top margin on every row except the first.
     */
    private fun applyRowTopMargins(rowGapDp: Int, dpToPx: (Int) -> Int) {
        rowControllers.forEachIndexed { rowIndex, rowController ->
            val layoutParams = rowController.binding.root.layoutParams
                    // Existing LinearLayout params are changed in place; any other kind is
                    // replaced by new MATCH_PARENT by WRAP_CONTENT params that then get the
                    // margin.
                    as? LinearLayout.LayoutParams
                ?: LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                )
            // E.g. if dpToPx doubles its input, a 20 dp gap gives rows 1 onward a 40 px top margin
            // while row 0 keeps 0.
            val topMargin = if (rowIndex == 0) 0 else dpToPx(rowGapDp)
            if (layoutParams.topMargin != topMargin) {
                layoutParams.topMargin = topMargin
            }
            // Reassigning the params makes the view request a new layout so the margin takes
            // effect.
            rowController.binding.root.layoutParams = layoutParams
        }
    }

    /**
     * Releases row controllers and clears the list.
     */
    protected fun releaseRows() {
        // Each controller is released and the list emptied; the row views are not removed from
        // their container here.
        rowControllers.forEach(SectionItem::release)
        rowControllers.clear()
    }

}
