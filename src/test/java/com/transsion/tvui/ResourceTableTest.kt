/*
 * Checks under Robolectric that two fixed resource numbers resolve to the expected id and layout
 * names, and that HistoryBinding inflates with a view carrying the id
 * R.id.historyFragmentContainer.
 */
package com.transsion.tvui

import app.binding.HistoryBinding
import android.view.LayoutInflater
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceTableTest {
    /** The values of the project's R.java are pinned in the built resource table, so the given bindings inflate. */
    @Test
    fun pinnedIdAndLayoutKeepTheirValues() {
        val res = RuntimeEnvironment.getApplication().resources
        assertEquals("com.transsion.tvui:id/historyFragmentContainer", res.getResourceName(0x7f0a0273))
        assertEquals("com.transsion.tvui:layout/activity_history", res.getResourceName(0x7f0d002e))
        val binding = HistoryBinding.inflate(LayoutInflater.from(RuntimeEnvironment.getApplication()))
        // Comparing against R.id, not the literal, ties the inflated view to the same table the
        // name lookups read.
        assertEquals(R.id.historyFragmentContainer, binding.historyFragmentContainer.id)
    }
}
