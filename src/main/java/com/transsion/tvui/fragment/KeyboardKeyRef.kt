/*
 * Binds SearchFragment.onKeyboardKeyClick to one fragment as a (SearchKeyboardKey) -> Unit
 * function object, with arity 1 and a JVM signature naming that key type.
 */
package com.transsion.tvui.fragment

import com.transsion.tvui.adapter.SearchKeyboardKey

import kotlin.jvm.internal.FunctionReferenceImpl

private class KeyboardKeyRef(receiver: Any?) : FunctionReferenceImpl(
    1,
    receiver,
    SearchFragment::class.java,
    "onKeyboardKeyClick",
    "onKeyboardKeyClick(Lcom/transsion/tvui/adapter/SearchKeyboardKey;)V",
    0
), (SearchKeyboardKey) -> Unit {
    override fun invoke(p1: SearchKeyboardKey) {
        (receiver as SearchFragment).onKeyboardKeyClick(p1)
    }
}
