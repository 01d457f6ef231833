/*
 * Walks the lines screen: opening a line from the list, choosing a route, tapping a stop, and
 * opening the map from a single-route line. Before each test the stub data is downloaded, the main
 * activity built and the drawer's lines entry chosen. Setup then waits until all three line rows
 * are rendered. Views are looked up on the activity, so whichever fragment is current supplies
 * them.
 */
package com.telravan.soriabus.presentation.stopdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.R;
import com.telravan.soriabus.presentation.MainActivity;
import com.telravan.soriabus.presentation.map.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class LinesNavigationTest extends AppTestCase {

    private MainActivity activity;

    @Before
    public void openLines() {
        MainActivity.setSelectedPosition(0);
        startServer();
        downloadData();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.navigation_view);
        // Drawer item 1 is the lines list, and the wait needs the three rendered rows, not just
        // the fragment.
        activity.onNavigationItemSelected(nav.getMenu().getItem(1));
        waitFor("lines", () -> content() instanceof LinesFragment && list(R.id.resumen_list).getChildCount() == 3);
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private ListView list(int id) {
        return activity.findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void openLine(int position) {
        // The click goes to the card view inside the row at that position. The short settle
        // afterwards lets the line fragment fill its lists.
        list(R.id.resumen_list).getChildAt(position).findViewById(R.id.cardview_item_lineas).performClick();
        waitFor("line", () -> content() instanceof LineFragment && content().getView() != null);
        settle(100);
    }

    /** A line with two routes asks for the route, lists its stops, and a stop opens its detail. */
    @Test
    public void routePickerThenStopsThenStopDetail() {
        openLine(0);
        // The toolbar subtitle names the opened line.
        assertEquals("Línea 1", ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString());
        ListView routes = list(R.id.trayectos_listview);
        ListView stops = list(R.id.line_stops_listview);
        assertEquals(2, routes.getChildCount());
        assertEquals("Hospital del Pinar - Cerro Verde", text(routes.getChildAt(1), R.id.trayecto_name));

        // Choosing a route hides the route picker and shows that route's stops, five for this one.
        routes.getChildAt(1).findViewById(R.id.trayecto_cardview).performClick();
        waitFor("stops", () -> stops.getVisibility() == View.VISIBLE && stops.getChildCount() == 5);
        assertEquals(View.GONE, routes.getVisibility());
        assertTrue(text(stops.getChildAt(2), R.id.image_stop_name).startsWith("10 - "));

        // performItemClick passes the row, its position and id 2 through the ListView's item click
        // handling, as a real tap on that row would.
        stops.performItemClick(stops.getChildAt(2), 2, 2);
        waitFor("stop", () -> content() instanceof StopDetailFragment && content().getView() != null);
        assertTrue(text(content().getView(), R.id.stop_name).startsWith("10 - "));
    }

    /** A one-route line shows its stops at once, and its map button opens the map on that line alone. */
    @Test
    public void singleRouteStopsAndMapOnLine() {
        openLine(1);
        // A line with one route skips the picker: the route list is gone from the start and its
        // six stops load directly.
        assertEquals(View.GONE, list(R.id.trayectos_listview).getVisibility());
        waitFor("stops", () -> list(R.id.line_stops_listview).getChildCount() == 6);

        activity.findViewById(R.id.floating_button_open_map).performClick();
        waitFor("map", () -> content() instanceof MapFragment && content().getView() != null);
        // Gives the map time to become ready before the selector is tapped, since a tap before
        // that opens no dialog.
        settle(300);
        activity.findViewById(R.id.fab_line_selector).performClick();
        ViewGroup boxes = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_content);
        assertEquals(3, boxes.getChildCount());
        for (int i = 0; i < 3; i++) {
            // Among the three checkboxes, only the one at index 1, the opened line, is ticked.
            assertEquals(i == 1, ((CheckBox) boxes.getChildAt(i)).isChecked());
        }
    }
}
