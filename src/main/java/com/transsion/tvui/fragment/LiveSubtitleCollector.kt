/*
 * Writes each score text into the subtitle view, then sets the view's visibility from the current
 * live status and whether the text is empty.
 */
package com.transsion.tvui.fragment

import binding.LiveDetailBinding
import com.transsion.tvui.viewmodel.LiveStatus
import kotlinx.coroutines.flow.FlowCollector

class LiveSubtitleCollector(private val fragment: LiveDetailFragment) : FlowCollector<String> {
    override suspend fun emit(value: String) = updateSubtitle(value)

    suspend fun updateSubtitle(text: String) {
        val b = fragment.binding as LiveDetailBinding?
        b?.subtitleView?.text = text
        // The binding is read a second time; if it or the view is null, the text may be set but
        // the visibility is left as it was.
        val binding = fragment.binding as LiveDetailBinding?
        val view = binding?.subtitleView
        if (view == null) {
            return
        }
        // Shown only while the match is live and there is text to show
        val visibility = if (fragment.viewModel.statusFlow().value == LiveStatus.MatchIng && text.length > 0) 0 else 8
        // For example, status MatchIng with text "1 - 0" gives 0, while any other status or empty
        // text gives 8.
        view.visibility = visibility
    }
}
