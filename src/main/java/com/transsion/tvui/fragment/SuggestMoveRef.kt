/*
 * Binds moveFocusFromSuggestToContentEntry to one fragment as a () -> Boolean; invoke returns that
 * method's result unchanged, which the trailing Z of the JVM signature marks as a boolean.
 */
package com.transsion.tvui.fragment

import kotlin.jvm.internal.FunctionReferenceImpl

private class SuggestMoveRef(receiver: Any?) : FunctionReferenceImpl(
    0,
    receiver,
    SearchFragment::class.java,
    "moveFocusFromSuggestToContentEntry",
    "moveFocusFromSuggestToContentEntry()Z",
    0
), () -> Boolean {
    override fun invoke(): Boolean {
        return (receiver as SearchFragment).moveFocusFromSuggestToContentEntry()
    }
}
