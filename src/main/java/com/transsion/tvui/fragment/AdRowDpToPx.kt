/*
 * Adapts HomeFragment's dpToPx into an (Int) -> Int function object for callers that take a
 * converter.
 */
package com.transsion.tvui.fragment

internal class AdRowDpToPx(private val receiver: HomeFragment) : (Int) -> Int {
  override fun invoke(p: Int): Int = receiver.dpToPx(p)
}
