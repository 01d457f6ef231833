/*
 * Checks the favourites screen of the main activity. A stop saved straight into the database is
 * listed with its lines and opens its stop detail. An empty list shows a button leading to the
 * lines, and the service status banner matches the stub server's status file. Before every test
 * the drawer position is reset and the stub data is downloaded, so the screens have lines and
 * stops to render. UI that loads asynchronously is polled with waitFor before any assertion reads
 * it.
 */
package com.telravan.soriabus.presentation.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.database.AppDatabase;

import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.R;
import com.telravan.soriabus.model.Favorite;
import com.telravan.soriabus.presentation.MainActivity;
import com.telravan.soriabus.presentation.stopdetail.LinesFragment;
import com.telravan.soriabus.presentation.stopdetail.StopDetailFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.file.Files;
import java.nio.file.Path;

public class FavoritesFragmentTest extends AppTestCase {

    /**
     * Runs before each test. The position is reset before any activity is built, and the data must
     * be downloaded before a favourite can be listed with its lines.
     */
    @Before
    public void data() {
        MainActivity.setSelectedPosition(0);
        startServer();
        downloadData();
    }

    private static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A saved stop is listed with its lines, and tapping it opens the stop. */
    @Test
    public void savedStopListedWithLinesAndOpens() {
        // Inserted before main() builds the activity, so the favourite is already stored when the
        // screen first loads.
        new AppDatabase(RuntimeEnvironment.getApplication()).insertFavorite(new Favorite("1", "Plaza del Olmo", "Plaza del Olmo", 0));
        MainActivity activity = main();
        ViewGroup list = activity.findViewById(R.id.list_favorites);
        // One saved stop is expected to give two children in the list, and only the first, the
        // card, is inspected.
        waitFor("cards", () -> list.getChildCount() == 2);
        View card = list.getChildAt(0);
        assertEquals("1 - Plaza del Olmo", text(card, R.id.stop_name_favorite));
        ViewGroup lines = card.findViewById(R.id.linear_correspondencias_favorite);
        // The card's correspondence row is expected to hold three children, the second carrying
        // the schedule time text "2" from the stub data.
        assertEquals(3, lines.getChildCount());
        assertEquals("2", text(lines.getChildAt(1), R.id.schedule_time));

        card.findViewById(R.id.cardview_item_favorite).performClick();
        // Waiting for both the fragment type and its view avoids reading the stop name before the
        // view exists.
        waitFor("stop", () -> content(activity) instanceof StopDetailFragment && content(activity).getView() != null);
        assertEquals("1 - Plaza del Olmo", text(content(activity).getView(), R.id.stop_name));
    }

    /** With no favourites the empty state's button opens the lines. */
    @Test
    public void emptyStateButtonOpensLines() {
        MainActivity activity = main();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        activity.findViewById(R.id.empty_button).performClick();
        waitFor("lines", () -> content(activity) instanceof LinesFragment);
    }

    /** The banner shows the API's status and opens it in a dialog. */
    @Test
    public void statusBannerShowsApiStatus() throws Exception {
        // Read from the stub server's data file by a path relative to the working directory, so
        // the test must run from the directory that contains stubs.
        JSONObject status = new JSONObject(Files.readString(Path.of("stubs/api-server/data/service_status.json")));
        View banner = main().findViewById(R.id.estado_servicio_frame);
        waitFor("banner", () -> banner.getVisibility() == View.VISIBLE);
        assertEquals(status.getString("title"), text(banner, R.id.aviso_title));
        banner.findViewById(R.id.aviso_card).performClick();
        // The dialog opened by the tap is the latest one Robolectric recorded, and its message
        // must equal the file's content_one field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(status.getString("content_one"), shadowOf(dialog).getMessage().toString());
    }
}
