/*
 * Robolectric tests of the stop detail screen for stop 8, run against the stub API server,
 * checking next departures per day type, the favourite and share buttons, the approximate-times
 * warning, retry after a failed load and the full timetable. Each test starts the server first,
 * then calls launch(), then open(), since launch downloads data and builds MainActivity before
 * open puts the fragment in it. nextDeparturesForTodaysDayType serves a temporary data folder
 * built by data(), and assertDepartures checks the shown rows against the OFFSETS that folder was
 * built from.
 */
package com.telravan.soriabus.presentation.stopdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDatabase;

import com.google.android.material.tabs.TabLayout;
import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.R;
import com.telravan.soriabus.presentation.MainActivity;
import com.telravan.soriabus.presentation.all_schedules.ShowAllSchedulesActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.function.IntSupplier;
import java.util.function.Supplier;

public class StopDetailFragmentTest extends AppTestCase {

    /**
     * Per day type 1, 2 and 3, the minutes after base at which the route edited in data() passes
     * stop 8. Each row holds one offset under an hour and one over, so both the minutes form and
     * the clock form are checked.
     */
    private static final int[][] OFFSETS = {{5, 65}, {15, 75}, {35, 95}};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity activity;

    private void launch() {
        // The selected position is static, so it is set before every build.
        MainActivity.setSelectedPosition(0);
        downloadData();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Opens stop 8 as MainActivity does for a stop link. */
    private View open() {
        // Replacing rather than adding lets a test call open() twice and get a fresh fragment each
        // time.
        StopDetailFragment fragment = new StopDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("KEY_STOP_ID", "8");
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        // Waiting for either rows or the error text lets the failed-load test use open() too.
        waitFor("times", () -> fragment.getView() != null && (times(fragment.getView()).getChildCount() > 0
                || fragment.getView().findViewById(R.id.error_textview).getVisibility() == View.VISIBLE));
        return fragment.getView();
    }

    private static ViewGroup times(View root) {
        return root.findViewById(R.id.linear_times);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Line 3 passes stop 8 OFFSETS[day type - 1] minutes after base. */
    private File data(Calendar base, boolean holiday) throws Exception {
        Path dir = tmp.newFolder().toPath();
        // The stub data is copied into a new folder so edits never touch the shared files.
        for (File f : new File("stubs/api-server/data").listFiles()) {
            Files.copy(f.toPath(), dir.resolve(f.getName()));
        }
        JSONArray routes = new JSONArray(Files.readString(dir.resolve("routes.json")));
        // Only the fourth route in routes.json gets its departures replaced, for all three day
        // types.
        JSONObject departures = routes.getJSONObject(3).getJSONObject("departures");
        for (int type = 0; type < 3; type++) {
            JSONArray times = new JSONArray();
            for (int offset : OFFSETS[type]) {
                Calendar c = (Calendar) base.clone();
                // The server adds the route's minutes to the stop to each departure, so this
                // expects stop 8 to be 16 minutes into the route. With base 10:00 and offset 5,
                // the departure is written as 09:49 and the pass is 10:05.
                c.add(Calendar.MINUTE, offset - 16);
                // %tR gives 24-hour HH:mm, the form the server's departure pattern accepts.
                times.put(String.format("%tR", c));
            }
            departures.put(String.valueOf(type + 1), times);
        }
        Files.writeString(dir.resolve("routes.json"), routes.toString());
        // With holiday set, base's own date is listed in dd-MM-yyyy; otherwise only a date long
        // past is, so today is no holiday.
        Files.writeString(dir.resolve("festivos.json"), new JSONObject().put("updated", "01-01-2026").put("festivos",
                new JSONArray().put(holiday ? String.format("%1$td-%1$tm-%1$tY", base) : "01-01-2000")).toString());
        return dir.toFile();
    }

    private static void assertDepartures(View root, Calendar base, int type) {
        StringBuilder want = new StringBuilder(), got = new StringBuilder();
        for (int o : OFFSETS[type - 1]) {
            Calendar t = (Calendar) base.clone();
            t.add(Calendar.MINUTE, o);
            // Passes that cross midnight are not today's, so they are left out of what is
            // expected.
            if (t.get(Calendar.DATE) == base.get(Calendar.DATE)) {
                // Under an hour the expected text is a regex that also accepts one or two minutes
                // less, as time passes while the test runs: offset 35 gives "(33|34|35) minutos;".
                // From an hour on, the clock time is expected.
                want.append(o < 60 ? "(" + (o - 2) + "|" + (o - 1) + "|" + o + ") minutos;" : String.format("%tR;", t));
            }
        }
        for (int i = 0; i < times(root).getChildCount(); i++) {
            got.append(text(times(root).getChildAt(i), R.id.schedule_time)).append(";");
        }
        // With no pass left today, a single row with the end-of-service text is expected.
        String w = want.length() > 0 ? want.toString() : root.getContext().getString(R.string.fin_servicio) + ";";
        // matches() tests the whole string, so the number and order of rows must agree too.
        assertTrue(got + " for " + w, got.toString().matches(w));
    }

    /** The next departures are today's day type's, with minutes under an hour; a holiday counts as Sunday. */
    @Test
    public void nextDeparturesForTodaysDayType() throws Exception {
        // Seconds are zeroed so the computed pass times fall on whole minutes.
        Calendar base = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        base.set(Calendar.SECOND, 0);
        int weekDay = base.get(Calendar.DAY_OF_WEEK);
        startServer(data(base, false));
        launch();
        // Sunday maps to type 3, Saturday to 2 and every other day to 1.
        assertDepartures(open(), base, weekDay == Calendar.SUNDAY ? 3 : weekDay == Calendar.SATURDAY ? 2 : 1);

        // The same day is served again as a holiday and the data downloaded again, so type 3 is
        // expected whatever the weekday.
        startServer(data(base, true));
        downloadData();
        assertDepartures(open(), base, 3);
    }

    /** The favourite button stores and removes the stop in the database and changes its icon. */
    @Test
    public void favouriteToggle() {
        startServer();
        launch();
        ImageView fab = open().findViewById(R.id.fab_favorite);
        AppDatabase db = new AppDatabase(activity);
        // The icon is identified by the resource id its drawable was created from.
        IntSupplier icon = () -> shadowOf(fab.getDrawable()).getCreatedFromResId();
        assertEquals(R.drawable.icon_favorite_not, icon.getAsInt());
        fab.performClick();
        assertEquals("Polígono Las Eras", db.getFavorites().get(0).getStopName());
        assertEquals(R.drawable.icon_favorite, icon.getAsInt());
        fab.performClick();
        assertFalse(db.hasFavorite("8"));
        assertEquals(R.drawable.icon_favorite_not, icon.getAsInt());
    }

    /** Sharing sends the first three shown departures and the stop's web link. */
    @Test
    public void shareText() {
        startServer();
        launch();
        View root = open();
        StringBuilder want = new StringBuilder("Próximos autobuses desde la parada Polígono Las Eras\n\n");
        for (int i = 0; i < 3; i++) {
            View row = times(root).getChildAt(i);
            // A row whose line is "X" is expected in the shared text without the "Línea" prefix.
            String line = text(row, R.id.line_id);
            want.append(line.equals("X") ? "" : "Línea " + line + ": ").append(text(row, R.id.schedule_time)).append("\n");
        }
        root.findViewById(R.id.fab_share).performClick();
        // The started intent wraps the send intent as its EXTRA_INTENT, so the send intent is
        // taken out of it.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(want + "Más información en: https://soriabus-web.appspot.com/parada/8/poligono-las-eras",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The approximate-times warning shows until it is confirmed with "don't show again" ticked. */
    @Test
    public void approximateTimesWarning() {
        startServer();
        launch();
        open();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(warning.isShowing());
        ((CheckBox) warning.findViewById(R.id.skip_checkbox)).setChecked(true);
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Gives the dismissal time to finish before the dialog is checked.
        settle(100);
        assertFalse(warning.isShowing());
        open();
        // The second open shows no new dialog, so the latest one is still the dismissed warning.
        assertSame(warning, ShadowDialog.getLatestDialog());
    }

    /** With the server down the times offer a retry, which loads them once the server is up. */
    @Test
    public void retryWhenNothingComes() {
        startServer();
        launch();
        // Stopping after launch leaves the downloaded data in place, so only the times request
        // fails.
        stopServer();
        View root = open();
        assertEquals(View.VISIBLE, root.findViewById(R.id.error_textview).getVisibility());
        assertEquals(0, times(root).getChildCount());
        startServer();
        root.findViewById(R.id.cardview_retry).performClick();
        waitFor("times", () -> times(root).getChildCount() > 0);
        // The error text is made invisible, not gone.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.error_textview).getVisibility());
    }

    /** Show-all opens the stop's whole timetable in three day-type tabs, each listing that day type's passes. */
    @Test
    public void showAllSchedulesByDayType() {
        startServer();
        launch();
        open().findViewById(R.id.fab_show_all_times).performClick();
        ShowAllSchedulesActivity all = Robolectric.buildActivity(ShowAllSchedulesActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        TabLayout tabs = all.findViewById(R.id.days_tablayout);
        String[] titles = {"Laborables", "Sábados", "Domingos y festivos"};
        // Expected item counts and first pass times per tab, taken from the stub data.
        int[] counts = {88, 48, 32};
        String[] first = {"00:16", "00:16", "00:31"};
        for (int i = 0; i < 3; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            // The tag under which a FragmentPagerAdapter registers the page at position i of that
            // ViewPager.
            String tag = "android:switcher:" + R.id.days_viewpager + ":" + i;
            Supplier<RecyclerView> page = () -> (RecyclerView) all.getSupportFragmentManager().findFragmentByTag(tag).getView();
            // A tab's page may not be laid out at once, so its rows are waited for.
            waitFor("tab", () -> page.get().getChildCount() > 0);
            assertEquals(counts[i], page.get().getAdapter().getItemCount());
            assertEquals(first[i], text(page.get().getChildAt(0), R.id.schedule_time));
        }
    }
}
