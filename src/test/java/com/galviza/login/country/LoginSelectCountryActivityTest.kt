/*
 * Checks the country picker end to end under Robolectric. The test reaches the screen through its
 * route, waits for the list to load, jumps to the letter N and taps the first country shown. It
 * then checks that the activity returns that Country with RESULT_OK and finishes.
 */
package com.galviza.login.country

import com.transsion.tvdata.waitFor
import android.app.Activity
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import com.galviza.loginapi.bean.Country
import com.therouter.TheRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginSelectCountryActivityTest {

    @Test
    fun routeListsCountriesIndexJumpsAndPickIsReturned() {
        // A Robolectric application, whose shadow records the activities started on it.
        val app = RuntimeEnvironment.getApplication()
        // Navigating with the application context only records the started intent, so the route's
        // extras can be replayed below.
        TheRouter.build("/login/select_country").navigation(app)
        // setup() takes the activity built from the recorded intent through create, start and
        // resume.
        val activity = Robolectric.buildActivity(LoginSelectCountryActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = activity.binding.recyclerView
        // The country list loads asynchronously, so the test waits until the adapter has any rows.
        waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // More than 200 rows shows that the whole country list loaded.
        assertTrue(list.adapter!!.itemCount > 200)

        // Jumping to an index letter scrolls the list so that the first country starting with that
        // letter is at the top.
        activity.onIndexSelected("N")
        // Runs the tasks queued on the main looper, so the scroll and layout finish before the
        // visible position is read.
        shadowOf(Looper.getMainLooper()).idle()
        // The top visible row after the jump, which the assertions below expect to be Namibia.
        val first = (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        // Tapping the row picks that country and ends the screen.
        list.findViewHolderForAdapterPosition(first)!!.itemView.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The picked Country comes back as a Serializable extra under "countryCode".
        val picked = shadowOf(activity).resultIntent.getSerializableExtra("countryCode") as Country
        assertEquals("Namibia", picked.name)
        // Code 264 is the calling code the picker returns for Namibia.
        assertEquals("264", picked.code)
        // The screen closes itself after a pick.
        assertTrue(activity.isFinishing)
    }
}
