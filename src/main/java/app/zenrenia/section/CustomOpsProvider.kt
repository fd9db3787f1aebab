/*
 * Builds CustomSectionHolder rows for the TV_OPS_CUSTOM item type. OpsProviderRegistry checks
 * accepts first and only then calls createViewHolder.
 */
package app.zenrenia.section

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.HomeSectionRowBinding
import app.home.section.CustomSectionHolder
import app.home.section.SectionItem
import com.transsion.tvdata.bean.BffZenreNiaItemType
import model.SectionModel

class CustomOpsProvider : OpsItemProvider {
    /**
     * Inflation passes the parent but sets attachToParent to false. The parent supplies the layout
     * params, and the RecyclerView adds the view itself later.
     */
    override fun createViewHolder(
        parent: ViewGroup,
        model: SectionModel,
        callbacks: OperatingSectionCallbacks,
    ): SectionItem = CustomSectionHolder(
        HomeSectionRowBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        model,
        callbacks,
    )

    override fun accepts(type: BffZenreNiaItemType): Boolean =
        type == BffZenreNiaItemType.TV_OPS_CUSTOM
}
