/*
 * Binds SearchFragment.onHotWordClick to a given fragment as a (String, Int) -> Unit; invoke
 * passes both arguments straight through, and a receiver that is not a SearchFragment fails the
 * cast.
 */
package com.transsion.tvui.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

private class HotWordClickRef(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    SearchFragment::class.java,
    "onHotWordClick",
    "onHotWordClick(Ljava/lang/String;I)V",
    0
), (String, Int) -> Unit {
    override fun invoke(p0: String, p1: Int) {
        (receiver as SearchFragment).onHotWordClick(p0, p1)
    }
}
