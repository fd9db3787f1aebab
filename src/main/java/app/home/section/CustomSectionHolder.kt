/*
 * Renders a row of custom operating items as a grid in the shared section recycler, turning each
 * icon of the model's item into a display item. bind fills the adapter with ids and items, sizes
 * the grid from the available width and row count, and sets the list height from the adapter's
 * item height. When the width is still unknown, it repeats that sizing after layout. Key, click
 * and bind events from the adapter go through companion functions to the callbacks together with
 * the row's current position.
 */
package app.home.section

import android.graphics.Rect
import android.view.KeyEvent
import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.zenrenia.section.OperatingSectionCallbacks
import com.transsion.tvdata.bean.BffOperatingItem
import com.transsion.tvdata.bean.BffTvCustomData
import com.transsion.tvdata.bean.BffTvCustomDataItem
import com.transsion.tvui.adapter.HomeCustomAdapter
import app.binding.HomeSectionRowBinding
import model.SectionModel

class CustomSectionHolder(
    binding: HomeSectionRowBinding,
    initialModel: SectionModel,
    callbacks: OperatingSectionCallbacks,
) : SectionHolder(binding, initialModel, callbacks) {

    /**
     * Built after the base class init, so the recycler already has its layout manager when the
     * adapter and spacing decoration are attached here. Inside these lambdas this is the holder,
     * so each event reads the row position current at the time it fires.
     */
    override val adapter = HomeCustomAdapter(
        customData = initialModel.item?.customData ?: BffTvCustomData(),
        onDpadUpIntercept = { hasPrevious(callbacks, this) },
        onDpadDownIntercept = { hasNext(callbacks, this) },
        onItemClick = { item, index -> onItemClicked(callbacks, this, item, index) },
        onBind = { item, index -> onItemLongClicked(callbacks, this, item, index) },
        onListEndDpad = { view, event, list -> onItemKeyEvent(callbacks, binding, view, event, list) },
    ).also {
        binding.sectionRecycler.adapter = it
        binding.sectionRecycler.addItemDecoration(CustomSpacingDecoration(callbacks))
    }

    /**
     * Gives every child, the last one included, a right offset of 16 dp converted by
     * callbacks.dpToPx. bind uses the same 16 dp as the item spacing for the grid metrics.
     */
    private class CustomSpacingDecoration(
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
        val displayItems = buildCustomItems(model.item)
        // Ids follow the same icons as displayItems, index for index. A missing opItemId becomes
        // an empty string, and a null item yields no ids.
        val itemIds = model.item?.icons.orEmpty().map { item -> item.opItemId.orEmpty() }
        val resolvedChromeHeight = heightPx
        val rowCount = model.item?.rowCount ?: 0
        val itemSpacing = callbacks.dpToPx(16)
        // May be 0 when the recycler has not been measured yet. scheduleLayout then repeats the
        // sizing after layout.
        val availableWidth = measureWidth()

        adapter.setIds(itemIds)
        adapter.setList(displayItems)
        adapter.updateLayoutSize(rowCount, availableWidth, itemSpacing)
        // The adapter's item height is used when positive. Otherwise the height passed in is used,
        // so an unsized grid still gets a height.
        val gridHeight = adapter.getItemHeight().takeIf { it > 0 } ?: resolvedChromeHeight
        applyListHeight(gridHeight)
        applyLayout(
            widthPx,
            gridHeight,
            nextUpId,
            nextDownId,
        )
        scheduleLayout(
            sectionTitle = model.title,
            rowCount = rowCount,
            itemSpacingPx = itemSpacing,
            widthPx = widthPx,
            nextUpId = nextUpId,
            nextDownId = nextDownId,
        )
        // An empty list hides the whole row, title included, since setListVisible also hides the
        // root.
        setListVisible(adapter.itemCount > 0)
        onListCommitted()
    }

    /**
     * Only the focus targets are forwarded. Width and height are ignored here, because the list
     * height is set through applyListHeight.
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
     * Maps each icon one to one, keeping content, deep link, image and subject type, and always
     * sets secondaryText to false. A null item or null icons gives an empty list.
     */
    fun buildCustomItems(rawItem: BffOperatingItem?): List<BffTvCustomDataItem> =
        rawItem?.icons.orEmpty().map {
            BffTvCustomDataItem(
                name = it.content,
                deepLink = it.deepLink,
                image = it.image,
                secondaryText = false,
                objectType = it.subjectType,
            )
        }

    fun scheduleLayout(
        sectionTitle: String,
        rowCount: Int,
        itemSpacingPx: Int,
        widthPx: Int,
        nextUpId: Int,
        nextDownId: Int,
    ) {
        // Nothing is retried when there are no rows or the width is already known, since bind has
        // then sized the grid with a real width.
        if (rowCount <= 0) return
        if (measureWidth() > 0) return

        // The list has no width yet; redo the grid metrics once it has been laid out.
        binding.sectionRecycler.post {
            layoutAfterMeasure(this, rowCount, itemSpacingPx, widthPx, nextUpId, nextDownId)
        }
    }

    /**
     * Takes the first positive value among the recycler's width, its measured width and the root's
     * width. It then subtracts the recycler's start and end padding and clamps at 0. For example,
     * widths 0, 0 and 1920 with 48 px padding on each side give 1824.
     */
    fun measureWidth(): Int = (binding.sectionRecycler.width.takeIf { it > 0 }
        ?: binding.sectionRecycler.measuredWidth.takeIf { it > 0 }
        ?: binding.root.width.takeIf { it > 0 }
        ?: 0).let { (it - binding.sectionRecycler.paddingStart - binding.sectionRecycler.paddingEnd).coerceAtLeast(0) }

    override fun isShown(): Boolean = binding.root.isVisible && adapter.itemCount > 0

    companion object {
        private fun layoutAfterMeasure(
            holder: CustomSectionHolder,
            rowCount: Int,
            itemSpacing: Int,
            blockWidth: Int,
            nextUpFocusId: Int,
            nextDownFocusId: Int,
        ) {
            // The posted run may come after the row has been detached. Any step without a usable
            // width or item height returns and leaves the earlier layout as it is.
            if (!holder.binding.root.isAttachedToWindow) return
            val width = holder.measureWidth().takeIf { it > 0 } ?: return
            // Here the grid is sized with the real width, replacing the sizing bind did with a
            // width of 0.
            holder.adapter.updateLayoutSize(
                rowCount = rowCount,
                availableWidthPx = width,
                itemSpacingPx = itemSpacing,
            )
            val gridHeight = holder.adapter.getItemHeight().takeIf { it > 0 } ?: return
            holder.applyListHeight(gridHeight)
            holder.applyLayout(blockWidth, gridHeight, nextUpFocusId, nextDownFocusId)
        }

        /**
         * Forwards the row position and item index to onCustomItemClick. The item itself is not
         * passed on.
         */
        private fun onItemClicked(
            callbacks: OperatingSectionCallbacks,
            holder: CustomSectionHolder,
            item: BffTvCustomDataItem,
            index: Int,
        ) {
            callbacks.onCustomItemClick(holder.getPosition(), index)
        }

        /**
         * Runs from the adapter's onBind hook and reports the row position and item index to
         * onCustomBound.
         */
        private fun onItemLongClicked(
            callbacks: OperatingSectionCallbacks,
            holder: CustomSectionHolder,
            item: BffTvCustomDataItem,
            index: Int,
        ) {
            callbacks.onCustomBound(holder.getPosition(), index)
        }

        /**
         * Passes the key event with the item view, the list and the row root to
         * onCustomListEndDpad and returns its result unchanged.
         */
        private fun onItemKeyEvent(
            callbacks: OperatingSectionCallbacks,
            binding: HomeSectionRowBinding,
            itemView: View,
            event: KeyEvent,
            listHost: RecyclerView,
        ): Boolean =
            callbacks.onCustomListEndDpad(itemView, event, listHost, binding.root)

        /**
         * Answers the adapter's up and down intercept checks by asking the callbacks with this
         * row's position.
         */
        private fun hasPrevious(callbacks: OperatingSectionCallbacks, holder: CustomSectionHolder): Boolean =
            callbacks.onRowDpadUp(holder.getPosition())

        private fun hasNext(callbacks: OperatingSectionCallbacks, holder: CustomSectionHolder): Boolean =
            callbacks.onRowDpadDown(holder.getPosition())
    }
}
