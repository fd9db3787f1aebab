/*
 * Builds ListSectionHolder rows for the TV_OPS_SUBJECT_LIST item type. Each call inflates a new
 * HomeSectionRowBinding and passes it the section model and the shared callbacks.
 */
package app.zenrenia.section

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.HomeSectionRowBinding
import app.home.section.ListSectionHolder
import app.home.section.SectionItem
import com.transsion.tvdata.bean.BffZenreNiaItemType
import model.SectionModel

class SubjectListOpsProvider : OpsItemProvider {
    override fun createViewHolder(
        parent: ViewGroup,
        model: SectionModel,
        callbacks: OperatingSectionCallbacks,
    ): SectionItem = ListSectionHolder(
        HomeSectionRowBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        model,
        callbacks,
    )

    /**
     * Matches exactly one type, so the registry sends every other type to other providers or to
     * its filter fallback.
     */
    override fun accepts(type: BffZenreNiaItemType): Boolean =
        type == BffZenreNiaItemType.TV_OPS_SUBJECT_LIST
}
