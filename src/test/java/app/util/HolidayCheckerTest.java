package app.util;

import static java.util.Calendar.DECEMBER;
import static java.util.Calendar.JUNE;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.download.FileDownloader;

import com.telravan.soriabus.AppTestCase;

import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class HolidayCheckerTest extends AppTestCase {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Half past midnight CET on the given 2026 day. */
    private boolean holiday(int month, int day) {
        // 00:30 CET is 23:30 UTC on the day before, so a check done in the wrong zone lands on the
        // wrong date.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        c.clear();
        c.set(2026, month, day, 0, 30);
        return HolidayChecker.isHoliday(context, c);
    }

    /** Downloaded holidays count: 23 June 2026 is one, 6 December 2026 (only in the bundled file) is not. */
    @Test
    public void usesDownloadedHolidays() {
        startServer();
        // run() works on this thread, so the file is stored before the checks. The listener fails
        // the test on a failed download.
        new FileDownloader(context, "getFestivos", (path, ok) -> assertTrue(ok)).run();
        assertTrue(holiday(JUNE, 23));
        // The downloaded list replaces the bundled one rather than adding to it.
        assertFalse(holiday(DECEMBER, 6));
    }

    /** With none downloaded the bundled festivos.json counts. */
    @Test
    public void fallsBackToBundledHolidays() {
        // No server and no stored file, so only the bundled data is left.
        assertTrue(holiday(DECEMBER, 6));
        assertFalse(holiday(JUNE, 23));
    }

    /** Broken downloaded data (no lastFestivo) counts no holiday, without falling back, and records the sync time. */
    @Test
    public void brokenDataCountsNoHolidayAndRecordsSyncTime() throws Exception {
        // Written under the name the downloader uses for getFestivos. The JSON has no lastFestivo.
        try (OutputStream out = context.openFileOutput("getFestivos", Context.MODE_PRIVATE)) {
            out.write("{\"updated\":\"01-01-2026\",\"festivos\":[\"06-12-2026\"]}".getBytes());
        }
        // Taken before the call, so >= proves the call itself wrote the time.
        long before = System.currentTimeMillis();
        assertFalse(holiday(DECEMBER, 6));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(context).getLong("pref_key_last_sync", 0) >= before);
    }
}
