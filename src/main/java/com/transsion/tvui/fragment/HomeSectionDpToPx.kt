/*
 * Wraps HomeFragment's dpToPx as an (Int) -> Int function for code that takes a converter.
 */
package com.transsion.tvui.fragment

internal class HomeSectionDpToPx(private val receiver: HomeFragment) : (Int) -> Int {
  override fun invoke(p: Int): Int = receiver.dpToPx(p)
}
