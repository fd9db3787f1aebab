/*
 * Shows a horizontal shelf of poster items, handing the model's items to the adapter as a list.
 * bind compares keys with the list already shown. When they match, it only refreshes height and
 * layout metrics. Otherwise it submits the new list and applies height and layout once the submit
 * callback runs. In both paths onListCommitted is called after the layout, while focus, cover
 * binding, clicks and key events go to the callbacks.
 */
package app.home.section

import android.view.KeyEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.zenrenia.section.OperatingSectionCallbacks
import com.transsion.tvui.adapter.HomeShelfItem
import com.transsion.tvui.adapter.PosterAdapter
import app.binding.HomeSectionRowBinding
import model.SectionModel

class ListSectionHolder(
    binding: HomeSectionRowBinding,
    initialModel: SectionModel,
    callbacks: OperatingSectionCallbacks,
) : SectionHolder(binding, initialModel, callbacks) {

    /**
     * Focus and cover events go straight to callback properties. The others pass through companion
     * functions with this holder, so they carry the row position at event time.
     */
    override val adapter = PosterAdapter(
        onFocusChanged = callbacks.onShelfFocusChanged,
        onBindCover = callbacks.onBindShelfCover,
        onItemClick = { item, index -> bindItem(callbacks, this, item, index) },
        onListEndDpad = { itemView, event, listHost ->
            onItemKeyEvent(callbacks, binding, itemView, event, listHost)
        },
        onDpadUpIntercept = { canFocusUp(callbacks, this) },
        onDpadDownIntercept = { canFocusDown(callbacks, this) },
        onBindContentBrowse = { item, index -> onItemSelected(callbacks, this, item, index) },
    ).also { binding.sectionRecycler.adapter = it }

    override fun bind(
        model: SectionModel,
        widthPx: Int,
        heightPx: Int,
        nextUpId: Int,
        nextDownId: Int,
        onListCommitted: () -> Unit,
    ) {
        bindTitle(model)
        // Equal only when the sizes match and every key matches at the same index. For example,
        // [a, b] against [a, b] is equal, but [a, c] or [a] against [a, b] is not. Two empty lists
        // count as equal, so an empty model is not resubmitted over an empty list.
        val sameKeys = adapter.currentList.let { current ->
            current.size == model.items.size &&
                current.indices.all { index -> current[index].key == model.items[index].key }
        }
        // Same keys in the same order: only the layout is refreshed, the list is not resubmitted.
        if (sameKeys) {
            applyListHeight(heightPx)
            applyLayout(widthPx, heightPx, nextUpId, nextDownId)
            onListCommitted()
        } else {
            // Height, layout and onListCommitted wait for the submit callback, so they apply after
            // the adapter's list has been replaced.
            adapter.submitList(model.items) {
                layoutAfterSubmit(
                    this,
                    heightPx,
                    widthPx,
                    nextUpId,
                    nextDownId,
                    onListCommitted,
                )
            }
        }
        // Runs straight away in both branches, before the submit callback in the second one. It
        // hides the whole row when the model has no items.
        setListVisible(model.items.isNotEmpty())
    }

    /**
     * Unlike the other holders, width and height reach the adapter along with the focus targets.
     */
    override fun applyLayout(
        widthPx: Int,
        heightPx: Int,
        nextUpId: Int,
        nextDownId: Int,
    ) {
        adapter.setLayoutMetrics(widthPx, heightPx, nextUpId, nextDownId)
    }

    override fun isShown(): Boolean = binding.root.isVisible && adapter.itemCount > 0

    companion object {
        /**
         * Repeats the steps of the matching-keys branch in bind, in the same order.
         */
        private fun layoutAfterSubmit(
            holder: ListSectionHolder,
            chromeHeight: Int,
            blockWidth: Int,
            nextUpFocusId: Int,
            nextDownFocusId: Int,
            onLayoutCommitted: () -> Unit,
        ) {
            holder.applyListHeight(chromeHeight)
            holder.applyLayout(blockWidth, chromeHeight, nextUpFocusId, nextDownFocusId)
            onLayoutCommitted()
        }

        /**
         * The clicked item itself goes to onShelfItemClick along with the row position and index.
         */
        private fun bindItem(
            callbacks: OperatingSectionCallbacks,
            holder: ListSectionHolder,
            item: HomeShelfItem,
            index: Int,
        ) {
            callbacks.onShelfItemClick(item, holder.getPosition(), index)
        }

        /**
         * Returns the result of onShelfListEndDpad, which also receives the row root view.
         */
        private fun onItemKeyEvent(
            callbacks: OperatingSectionCallbacks,
            binding: HomeSectionRowBinding,
            itemView: View,
            event: KeyEvent,
            listHost: RecyclerView,
        ): Boolean =
            callbacks.onShelfListEndDpad(itemView, event, listHost, binding.root)

        private fun canFocusUp(callbacks: OperatingSectionCallbacks, holder: ListSectionHolder): Boolean =
            callbacks.onRowDpadUp(holder.getPosition())

        private fun canFocusDown(callbacks: OperatingSectionCallbacks, holder: ListSectionHolder): Boolean =
            callbacks.onRowDpadDown(holder.getPosition())

        /**
         * Runs from the adapter's onBindContentBrowse hook and reports the row position and index
         * to onSubjectBound.
         */
        private fun onItemSelected(
            callbacks: OperatingSectionCallbacks,
            holder: ListSectionHolder,
            item: HomeShelfItem,
            index: Int,
        ) {
            callbacks.onSubjectBound(holder.getPosition(), index)
        }
    }
}
