/*
 * Exposes HomeFragment's dpToPx as an (Int) -> Int function for callers needing pixel sizes.
 */
package com.transsion.tvui.fragment

internal class HomeStateDpToPx(private val receiver: HomeFragment) : (Int) -> Int {
  override fun invoke(p: Int): Int = receiver.dpToPx(p)
}
