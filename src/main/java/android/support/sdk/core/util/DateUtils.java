/*
 * Reads today's day of the year from a default Calendar; it restarts at 1 each January.
 */
package android.support.sdk.core.util;

import java.util.Calendar;

public class DateUtils {

    /**
     * Day of the year in the device's time zone, 1 to 366.
     */
    public static int getTodayDayInYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }
}
