/*
 * Converts dp to pixels by delegating to the given ChannelFragment's dpToPx.
 */
package com.transsion.tvui.fragment

internal class ChannelFragmentCreateSectionCallbacks17(
    private val receiver: ChannelFragment
) : (Int) -> Int {
    override fun invoke(dp: Int): Int {
        return receiver.dpToPx(dp)
    }
}
