/*
 * Builds IconSectionHolder rows for both the filter and unknown item types. When registered, it is
 * also the provider that OpsProviderRegistry falls back to for unmatched types.
 */
package app.zenrenia.section

import android.view.LayoutInflater
import android.view.ViewGroup
import app.binding.HomeSectionRowBinding
import app.home.section.IconSectionHolder
import app.home.section.SectionItem
import com.transsion.tvdata.bean.BffZenreNiaItemType
import model.SectionModel

class FilterOpsProvider : OpsItemProvider {
    override fun createViewHolder(
        parent: ViewGroup,
        model: SectionModel,
        callbacks: OperatingSectionCallbacks,
    ): SectionItem = IconSectionHolder(
        HomeSectionRowBinding.inflate(LayoutInflater.from(parent.context), parent, false),
        model,
        callbacks,
    )

    /**
     * OpsProviderRegistry looks for a provider that accepts TV_OPS_FILTER when nothing else
     * matches. If no provider accepts it, that fallback lookup throws NoSuchElementException.
     */
    override fun accepts(type: BffZenreNiaItemType): Boolean =
        type == BffZenreNiaItemType.TV_OPS_FILTER || type == BffZenreNiaItemType.TV_OPS_UNKNOWN
}
