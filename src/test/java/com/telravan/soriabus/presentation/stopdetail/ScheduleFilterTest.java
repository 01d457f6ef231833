/*
 * Tests ScheduleFilter, which takes a list of schedules and a reference date and exposes the
 * schedules it keeps through getSchedules. Reference dates are fixed 2026 days at noon in CET and
 * select the day type. Departure times are built relative to the current clock, so they stay in
 * the future whatever day the tests run. Each schedule's line field holds its day type's name, so
 * getLinea shows which day type was kept.
 */
package com.telravan.soriabus.presentation.stopdetail;

import static java.util.Calendar.APRIL;
import static java.util.Calendar.MAY;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.model.Day;
import com.telravan.soriabus.model.Schedule;
import com.telravan.soriabus.model.ScheduleType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScheduleFilterTest extends AppTestCase {

    /**
     * Every calendar here uses this zone, so day boundaries and the HH:mm labels do not depend on
     * the machine's zone.
     */
    private static final TimeZone CET = TimeZone.getTimeZone("CET");
    private final Context context = RuntimeEnvironment.getApplication();

    private static Calendar noon(int month, int day) {
        Calendar c = Calendar.getInstance(CET);
        // clear resets every field, including seconds and milliseconds, so the result is exactly
        // noon. Months use Calendar's zero-based constants.
        c.clear();
        c.set(2026, month, day, 12, 0);
        return c;
    }

    private static Calendar fromNow(long millis) {
        Calendar c = Calendar.getInstance(CET);
        c.setTimeInMillis(System.currentTimeMillis() + millis);
        return c;
    }

    private static Schedule at(Calendar date, Day day) {
        // Passes day.name() as the line, which the tests read back to see which day type was kept.
        return new Schedule(ScheduleType.SCHEDULE, day.name(), "00:00", date, false, day);
    }

    private <T> List<T> filter(Calendar date, Function<Schedule, T> what, Schedule... schedules) {
        ScheduleFilter filter = new ScheduleFilter(context);
        // A new filter is created per call, so no earlier result carries over.
        filter.filterSchedules(List.of(schedules), date);
        return filter.getSchedules().stream().map(what).collect(Collectors.toList());
    }

    /** Weekday, Saturday and Sunday timetables by date; a holiday (Friday 1 May 2026) takes Sunday's. */
    @Test
    public void picksTheDayTypeHolidaysAsSunday() {
        // One hour ahead of now, so these departures are not dropped as already passed.
        Calendar later = fromNow(3600000);
        Schedule[] all = {at(later, Day.WEEKDAY), at(later, Day.SATURDAY), at(later, Day.SUNDAY)};
        // 27 April 2026 is a Monday, and 2 and 3 May 2026 are a Saturday and a Sunday.
        assertEquals(List.of("WEEKDAY"), filter(noon(APRIL, 27), Schedule::getLinea, all));
        assertEquals(List.of("SATURDAY"), filter(noon(MAY, 2), Schedule::getLinea, all));
        assertEquals(List.of("SUNDAY"), filter(noon(MAY, 3), Schedule::getLinea, all));
        assertEquals(List.of("SUNDAY"), filter(noon(MAY, 1), Schedule::getLinea, all));
    }

    /** Only departures after the given time stay, labelled in minutes under an hour and as CET HH:mm beyond. */
    @Test
    public void keepsLaterDeparturesWithTheirLabels() {
        Calendar monday = noon(APRIL, 27);
        Calendar inTwoHours = fromNow(7200000);
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        hhmm.setTimeZone(CET);
        // 90000 ms is 1.5 minutes, shown as "1 minuto", and 1830000 ms is 30.5 minutes, shown as
        // "30 minutos", so minutes round down. Two hours is past the one-hour limit and shows as a
        // clock time. The schedule dated at the reference date itself is expected to be dropped.
        assertEquals(List.of("1 minuto", "30 minutos", hhmm.format(inTwoHours.getTime())),
                filter(monday, s -> s.getText(context), at(monday, Day.WEEKDAY), at(fromNow(90000), Day.WEEKDAY),
                        at(fromNow(1830000), Day.WEEKDAY), at(inTwoHours, Day.WEEKDAY)));
    }

    /** A day type without departures gives NO_SERVICE; one whose departures all passed gives SERVICE_ENDED. */
    @Test
    public void tellsNoServiceFromServiceEnded() {
        Calendar monday = noon(APRIL, 27);
        // A Monday with only a Saturday schedule gives the weekday type no departures at all.
        assertEquals(List.of(ScheduleType.NO_SERVICE),
                filter(monday, Schedule::getType, at(fromNow(3600000), Day.SATURDAY)));
        // The only weekday departure is dated at the reference instant itself, not after it, so
        // service is reported as ended.
        assertEquals(List.of(ScheduleType.SERVICE_ENDED),
                filter(monday, Schedule::getType, at(noon(APRIL, 27), Day.WEEKDAY)));
    }
}
