/*
 * Tells the fragment which section-list rows were shown, by adapter position, whenever a row view
 * attaches while tracking is allowed.
 */
package com.transsion.tvui.fragment

import android.view.View
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import binding.HomeBinding

internal class HomeFragmentChildAttachListener(
  private val recyclerView: RecyclerView,
  private val binding: HomeBinding,
  private val fragment: HomeFragment,
) : RecyclerView.OnChildAttachStateChangeListener {
  override fun onChildViewAttachedToWindow(view: View) {
    // Attach events that arrive while either view is hidden or tracking is off are dropped, not
    // queued, so those rows go unreported until they attach again.
    if (
      recyclerView.isVisible &&
        binding.sectionList.isVisible &&
        fragment.shouldTrackChildren()
    ) {
      val position = binding.sectionList.getChildAdapterPosition(view)
      // A view with no current adapter position yields NO_POSITION and is skipped.
      if (position != RecyclerView.NO_POSITION) {
        fragment.reportChildShown(position)
      }
    }
  }

  override fun onChildViewDetachedFromWindow(view: View) = Unit
}
