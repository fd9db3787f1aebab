/*
 * Builds the preview label from a seconds count: the formatted seconds, a space, then the
 * previewing string resource.
 */
package com.transsion.tvui.fragment

import binding.LiveDetailBinding
import com.transsion.tvui.R
import kotlinx.coroutines.flow.FlowCollector

class LivePreviewLabelCollector(private val fragment: LiveDetailFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = showPreviewLabel(value)

    suspend fun showPreviewLabel(seconds: Int) {
        val text = fragment.formatSeconds(seconds) + " " + fragment.getString(R.string.tv_detail_previewing)
        // If the binding is null, the label is left unchanged and no error is raised.
        val b = fragment.binding as LiveDetailBinding?
        b?.previewLabel?.text = text
    }
}
