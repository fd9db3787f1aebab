/*
 * Binds SearchFragment.onHotWordChipFocused to one fragment as a (String, Int) -> Unit function
 * object; the arity 2 and JVM signature given to FunctionReferenceImpl describe that two-argument
 * method.
 */
package com.transsion.tvui.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

private class HotWordChipFocusRef(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    SearchFragment::class.java,
    "onHotWordChipFocused",
    "onHotWordChipFocused(Ljava/lang/String;I)V",
    0
), (String, Int) -> Unit {
    override fun invoke(p0: String, p1: Int) {
        (receiver as SearchFragment).onHotWordChipFocused(p0, p1)
    }
}
