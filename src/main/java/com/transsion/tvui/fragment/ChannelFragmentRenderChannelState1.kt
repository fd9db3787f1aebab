/*
 * Function object that turns a dp value into pixels through ChannelFragment.dpToPx.
 */
package com.transsion.tvui.fragment

internal class ChannelFragmentRenderChannelState1(
    private val receiver: ChannelFragment
) : (Int) -> Int {
    override fun invoke(dp: Int): Int {
        return receiver.dpToPx(dp)
    }
}
