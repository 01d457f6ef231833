/*
 * Tests ScheduleLoader for one stop at a fixed CET instant, once against the stub server and once
 * with no server running. load rebuilds the instant and the loader for each call. find picks a
 * schedule by line and displayed time, and its get() throws NoSuchElementException when none
 * matches, which fails the test.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.model.Schedule;
import com.telravan.soriabus.model.base.Parada;

import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScheduleLoaderTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Shared with the assertions: load sets it, and the tests then read its millis as the expected
     * time.
     */
    private final Calendar at = Calendar.getInstance(TimeZone.getTimeZone("CET"));

    /** Stop 5 (lines 2 and 3, not 1) at 13:05 CET on Tuesday 10 March 2026. */
    private List<Schedule> load() {
        // clear() zeroes seconds and milliseconds, so the instant is exactly 13:05:00.000 and can
        // equal a schedule's date.
        at.clear();
        at.set(2026, Calendar.MARCH, 10, 13, 5);
        return new ScheduleLoader(context, new Parada("5", "Stop", "0", "0", List.of("1", "2", "3")), at).loadSchedules();
    }

    private Schedule find(List<Schedule> all, String line, String time) {
        return all.stream().filter(s -> s.getLinea().equals(line) && s.getText(context).equals(time)).findFirst().get();
    }

    /** Every serving line's times by day type ("1"/"2"/"3"), placed on the day, passed up to the instant itself. */
    @Test
    public void loadsEachServingLinesTimesOnTheDay() {
        startServer();
        List<Schedule> all = load();
        // Keys join line and day type, for example "2" + "WEEKDAY" gives "2WEEKDAY".
        Map<String, Long> counts = all.stream().collect(Collectors.groupingBy(s -> s.getLinea() + s.getDay(), Collectors.counting()));
        assertEquals(Map.of("2WEEKDAY", 120L, "2SATURDAY", 72L, "2SUNDAY", 48L,
                "3WEEKDAY", 88L, "3SATURDAY", 48L, "3SUNDAY", 32L), counts);
        Schedule now = find(all, "3", "13:05");
        assertEquals(at.getTimeInMillis(), now.getDate().getTimeInMillis());
        // A departure at the very instant already counts as passed.
        assertTrue(now.getPassed());
        Schedule next = find(all, "2", "13:12");
        // 13:12 is seven minutes after 13:05: 7 × 60000 = 420000 ms later.
        assertEquals(at.getTimeInMillis() + 7 * 60000, next.getDate().getTimeInMillis());
        assertFalse(next.getPassed());
    }

    /** With the server down nothing loads. */
    @Test
    public void serverDownLoadsNothing() {
        // No server was started here, and AppTestCase stops the server after each test.
        assertEquals(List.of(), load());
    }
}
