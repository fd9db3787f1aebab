package timezone

import java.util.TimeZone

/** The time zone match and show times are shown in: the device's. */
object TimeZoneProvider {
    fun currentTimeZone(): TimeZone = TimeZone.getDefault()
}
