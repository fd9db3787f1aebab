/*
 * Mirrors each collection-state emission onto the fragment's collection button through its
 * isInCollection flag.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.viewmodel.ShortTvDetailViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class ShortTvPlayerEventCollector(
    private val fragment: ShortTvDetailFragment,
) : FlowCollector<ShortTvDetailViewModel.CollectionUiState> {

    override suspend fun emit(value: ShortTvDetailViewModel.CollectionUiState) {
        fragment.updateCollectionButton(value.isInCollection)
    }
}
