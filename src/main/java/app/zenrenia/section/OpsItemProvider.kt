/*
 * Contract for section rows: accepts tests an item type, and createViewHolder builds the row for a
 * type that was accepted.
 */
package app.zenrenia.section

import android.view.ViewGroup
import app.home.section.SectionItem
import com.transsion.tvdata.bean.BffZenreNiaItemType
import model.SectionModel

interface OpsItemProvider {
    fun createViewHolder(
        parent: ViewGroup,
        model: SectionModel,
        callbacks: OperatingSectionCallbacks,
    ): SectionItem

    fun accepts(type: BffZenreNiaItemType): Boolean
}
