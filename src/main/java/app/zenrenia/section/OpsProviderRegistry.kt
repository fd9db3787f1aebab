package app.zenrenia.section

import com.transsion.tvdata.bean.BffZenreNiaItemType

/**
 * Picks the first accepting provider, so list order matters when types overlap.
 */
class OpsProviderRegistry(private val providers: List<OpsItemProvider>) {
    // Falls back to the filter provider when no provider accepts the type.
    fun findProvider(type: BffZenreNiaItemType): OpsItemProvider =
        providers.firstOrNull { it.accepts(type) }
            ?: providers.first { it.accepts(BffZenreNiaItemType.TV_OPS_FILTER) }
}
