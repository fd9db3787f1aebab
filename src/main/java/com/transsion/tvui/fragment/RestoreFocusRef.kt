/*
 * Binds restoreLeftPanelAndFocusKeyboard to one fragment as a () -> Unit, the same action
 * KeyboardFocusCollector runs on backEvent, so it can be handed to callbacks.
 */
package com.transsion.tvui.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

private class RestoreFocusRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    SearchFragment::class.java,
    "restoreLeftPanelAndFocusKeyboard",
    "restoreLeftPanelAndFocusKeyboard()V",
    0
), () -> Unit {
    override fun invoke() {
        (receiver as SearchFragment).restoreLeftPanelAndFocusKeyboard()
    }
}
