/*
 * Holds the row setup shared by the section holders. It configures the row's horizontal recycler
 * once at construction and keeps the row's position for the listeners. It also offers helpers that
 * subclasses call from bind for the title, list height and visibility.
 */
package app.home.section

import android.view.View
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import app.zenrenia.section.OperatingSectionCallbacks
import com.transsion.tvdata.bean.BffOperatingItem
import com.transsion.tvdata.bean.BffZenreNiaItemType
import com.transsion.tvui.widget.TvHorizontalLayoutManager
import app.binding.HomeSectionRowBinding
import model.SectionModel

abstract class SectionHolder(
    override val binding: HomeSectionRowBinding,
    initialModel: SectionModel,
    val callbacks: OperatingSectionCallbacks,
) : SectionItem {

    /**
     * Fixed from the first model. Later bind calls do not change key, type or item.
     */
    final override val key: String = initialModel.key
    final override val type: BffZenreNiaItemType = initialModel.type
    final override val item: BffOperatingItem? = initialModel.item
    /**
     * Stays NO_POSITION until setPosition is called. The listeners and event lambdas read it when
     * they fire, so they see the latest value.
     */
    private var position: Int = RecyclerView.NO_POSITION
    private val onRecyclerFocused = View.OnFocusChangeListener { _, hasFocus ->
        if (hasFocus) callbacks.onRecyclerFocus(position)
    }

    init {
        // Gives each row's recycler its own id, although all rows use the same binding layout.
        binding.sectionRecycler.id = View.generateViewId()
        binding.sectionRecycler.layoutManager =
            TvHorizontalLayoutManager(binding.root.context, false)
        binding.sectionRecycler.itemAnimator = null
        binding.sectionRecycler.overScrollMode = View.OVER_SCROLL_NEVER
        binding.sectionRecycler.setItemViewCacheSize(callbacks.sectionCacheSize)
        binding.sectionRecycler.onFocusChangeListener = onRecyclerFocused
        binding.sectionRecycler.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                callbacks.onChildAttached(position, binding, view)
            }

            override fun onChildViewDetachedFromWindow(view: View) = Unit
        })
        binding.sectionRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only real movement is reported. A call with both deltas at 0 is ignored.
                if (dx != 0 || dy != 0) callbacks.onRowScrolled()
            }
        })
    }

    final override fun setPosition(position: Int) {
        this.position = position
    }

    /**
     * Focusability follows visibility so that an empty row cannot take focus, and the root is
     * hidden as well.
     */
    fun setListVisible(hasItems: Boolean) {
        binding.sectionRecycler.isVisible = hasItems
        binding.sectionRecycler.isFocusable = hasItems
        binding.sectionRecycler.isFocusableInTouchMode = hasItems
        binding.root.isVisible = hasItems
    }

    fun bindTitle(model: SectionModel) {
        binding.sectionTitle.text = model.title
        binding.sectionTitle.isGone = model.title.isBlank()
    }

    fun getPosition(): Int = position

    /**
     * Skips a missing layoutParams, a target of 0 or less, and an unchanged height. As a result,
     * layoutParams is reassigned, and a new layout requested, only on a real change. For example,
     * going from 300 to a target of 0 leaves 300.
     */
    fun applyListHeight(targetHeightPx: Int) {
        val params = binding.sectionRecycler.layoutParams ?: return
        if (params.height != targetHeightPx && targetHeightPx > 0) {
            params.height = targetHeightPx
            binding.sectionRecycler.layoutParams = params
        }
    }

    override fun release() {
        // Only the adapter is detached. Listeners and decorations stay on the recycler.
        binding.sectionRecycler.adapter = null
    }
}
