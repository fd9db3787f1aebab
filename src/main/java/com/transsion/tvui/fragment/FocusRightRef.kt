/*
 * Binds SearchFragment.moveFocusToRightPanelEntry to one fragment as a () -> Unit function object,
 * so it can be passed wherever such a callback is expected.
 */
package com.transsion.tvui.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

private class FocusRightRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    SearchFragment::class.java,
    "moveFocusToRightPanelEntry",
    "moveFocusToRightPanelEntry()V",
    0
), () -> Unit {
    override fun invoke() {
        (receiver as SearchFragment).moveFocusToRightPanelEntry()
    }
}
