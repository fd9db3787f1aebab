/*
 * Declares what a section row exposes: its identity, binding and adapter, a position setter,
 * binding a model with sizes and focus targets, layout refresh and release.
 */
package app.home.section

import androidx.recyclerview.widget.RecyclerView
import com.transsion.tvdata.bean.BffOperatingItem
import com.transsion.tvdata.bean.BffZenreNiaItemType
import app.binding.HomeSectionRowBinding
import model.SectionModel

interface SectionItem {
    val key: String
    val type: BffZenreNiaItemType
    val item: BffOperatingItem?
    val binding: HomeSectionRowBinding
    val adapter: RecyclerView.Adapter<*>

    fun isShown(): Boolean

    fun setPosition(position: Int)
    /**
     * In the holders shown, onListCommitted runs after height and layout are applied, either
     * directly or after a list submit.
     */
    fun bind(
        model: SectionModel,
        widthPx: Int,
        heightPx: Int,
        nextUpId: Int,
        nextDownId: Int,
        onListCommitted: () -> Unit,
    )

    fun applyLayout(widthPx: Int, heightPx: Int, nextUpId: Int, nextDownId: Int)
    fun release()
}
