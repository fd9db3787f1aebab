/*
 * Shows a single horizontal row of operating image items taken directly from the model's icons.
 * bind replaces the adapter's list and lets the adapter recompute its tallest item. It then sizes
 * the recycler to that height, or to the given one, and passes the focus targets on. Click, bind
 * and key events are forwarded through companion functions to the callbacks with the row's current
 * position.
 */
package app.home.section

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.zenrenia.section.OperatingSectionCallbacks
import com.transsion.tvdata.bean.BffOperatingImageItem
import com.transsion.tvdata.bean.BffOperatingItem
import com.transsion.tvui.adapter.OperateFilterAdapter
import app.binding.HomeSectionRowBinding
import model.SectionModel

class IconSectionHolder(
    binding: HomeSectionRowBinding,
    initialModel: SectionModel,
    callbacks: OperatingSectionCallbacks,
) : SectionHolder(binding, initialModel, callbacks) {

    /**
     * Created after the base class init has set the layout manager. The lambdas capture this
     * holder, so getPosition is read when each event fires, not at construction.
     */
    override val adapter = OperateFilterAdapter(
        onDpadUpIntercept = { hasPrevious(callbacks, this) },
        onDpadDownIntercept = { hasNext(callbacks, this) },
        onItemClick = { item, index -> onItemClicked(callbacks, this, item, index) },
        onBind = { item, index -> onItemLongClicked(callbacks, this, item, index) },
        onListEndDpad = { view, event, list -> onItemKeyEvent(callbacks, binding, view, event, list) },
    ).also {
        binding.sectionRecycler.adapter = it
        binding.sectionRecycler.addItemDecoration(IconSpacingDecoration(callbacks))
    }

    /**
     * Adds a 16 dp right offset after every child, the last one included.
     */
    private class IconSpacingDecoration(
        private val callbacks: OperatingSectionCallbacks,
    ) : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: Rect,
            view: View,
            parent: RecyclerView,
            state: RecyclerView.State,
        ) {
            outRect.right = callbacks.dpToPx(16)
        }
    }

    override fun bind(
        model: SectionModel,
        widthPx: Int,
        heightPx: Int,
        nextUpId: Int,
        nextDownId: Int,
        onListCommitted: () -> Unit,
    ) {
        bindTitle(model)
        adapter.setList(buildIconItems(model.item))
        // Must run after setList so that maxItemHeight reflects the new items. A result of 0 or
        // less falls back to heightPx.
        adapter.updateMaxItemHeight()
        applyListHeight(adapter.maxItemHeight.takeIf { it > 0 } ?: heightPx)
        applyLayout(
            widthPx,
            heightPx,
            nextUpId,
            nextDownId,
        )
        setListVisible(adapter.itemCount > 0)
        onListCommitted()
    }

    /**
     * Only the focus targets reach the adapter, because bind has already applied the height.
     */
    override fun applyLayout(
        widthPx: Int,
        heightPx: Int,
        nextUpId: Int,
        nextDownId: Int,
    ) {
        adapter.setFocusIds(nextUpId, nextDownId)
    }

    /**
     * Returns the icons list as it stands, or an empty list when the item or its icons are null.
     */
    fun buildIconItems(rawItem: BffOperatingItem?): List<BffOperatingImageItem> =
        rawItem?.icons.orEmpty()

    override fun isShown(): Boolean = binding.root.isVisible && adapter.itemCount > 0

    companion object {
        /**
         * Reports the row position and item index to onFilterItemClick. The item itself is not
         * passed on.
         */
        private fun onItemClicked(
            callbacks: OperatingSectionCallbacks,
            holder: IconSectionHolder,
            item: BffOperatingImageItem,
            index: Int,
        ) {
            callbacks.onFilterItemClick(holder.getPosition(), index)
        }

        /**
         * Runs from the adapter's onBind hook and reports the row position and item index to
         * onFilterBound.
         */
        private fun onItemLongClicked(
            callbacks: OperatingSectionCallbacks,
            holder: IconSectionHolder,
            item: BffOperatingImageItem,
            index: Int,
        ) {
            callbacks.onFilterBound(holder.getPosition(), index)
        }

        /**
         * Returns the result of onFilterListEndDpad, which also receives the row root view.
         */
        private fun onItemKeyEvent(
            callbacks: OperatingSectionCallbacks,
            binding: HomeSectionRowBinding,
            itemView: View,
            event: KeyEvent,
            listHost: RecyclerView,
        ): Boolean =
            callbacks.onFilterListEndDpad(itemView, event, listHost, binding.root)

        private fun hasPrevious(callbacks: OperatingSectionCallbacks, holder: IconSectionHolder): Boolean =
            callbacks.onRowDpadUp(holder.getPosition())

        private fun hasNext(callbacks: OperatingSectionCallbacks, holder: IconSectionHolder): Boolean =
            callbacks.onRowDpadDown(holder.getPosition())
    }
}
