/*
 * Checks DateUtils's track-query bounds, each a yyyyMMdd day followed by 000000 or 235959, against
 * days worked out with Calendar. The cases are today, yesterday, this week and last week, with
 * weeks running Monday to Sunday.
 */
package util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class DateUtilsTest {

    /* yyyyMMdd of the day that lies days after the Monday weeks from this week's, or from today */
    private String day(boolean fromMonday, int weeks, int days) {
        Calendar calendar = Calendar.getInstance();
        if (fromMonday) {
            // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so (d + 5) % 7 is the number of days
            // back to Monday. Wednesday 4 gives 2 and Monday 2 gives 0. Sunday 1 gives 6, so a
            // Sunday belongs to the week that began six days before it.
            calendar.add(Calendar.DAY_OF_MONTH, -((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        }
        calendar.add(Calendar.DAY_OF_MONTH, 7 * weeks + days);
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(calendar.getTime());
    }

    @Test
    public void theTrackQueryBoundsCoverWholeDaysAndMondayToSundayWeeks() {
        assertEquals(day(false, 0, 0) + "000000", DateUtils.getDayBegin());
        assertEquals(day(false, 0, 0) + "235959", DateUtils.getDayEnd());
        assertEquals(day(false, 0, -1) + "000000", DateUtils.getBeginDayOfYesterday());
        assertEquals(day(false, 0, -1) + "235959", DateUtils.getEndDayOfYesterDay());
        assertEquals(day(true, 0, 0) + "000000", DateUtils.getWeekStartTime());
        assertEquals(day(true, 0, 6) + "235959", DateUtils.getWeekEndTime());
        assertEquals(day(true, -1, 0) + "000000", DateUtils.getBeforeWeekStartTime());
        assertEquals(day(true, -1, 6) + "235959", DateUtils.getBeforeWeekEndTime());
    }
}
