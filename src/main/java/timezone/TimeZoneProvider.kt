/*
 * Gives the time zone used for showing dates: the JVM default, which follows the device setting.
 */
package timezone

import java.util.TimeZone

/** The time zone dates and kick-off times are shown in: the device's. */
object TimeZoneProvider {
    /**
     * Reads the default each time, so a change to the device time zone shows up on the next call.
     */
    fun currentTimeZone(): TimeZone = TimeZone.getDefault()
}
