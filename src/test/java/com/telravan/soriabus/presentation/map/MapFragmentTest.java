/*
 * Exercises the map fragment on the drawer's map and on maps opened with a line or a stop as their
 * argument. open builds a fresh main activity and downloads the stub data only on its first call
 * in a test. It then either selects the drawer's map entry or commits a MapFragment carrying one
 * serializable argument, and readyMap blocks until the GoogleMap exists and has markers. State is
 * read back through the map: shown lists the colours of visible polylines and hiddenMarkers counts
 * invisible markers, both parsed from toString output, while stops gives the expected marker count
 * for a line from the resource cache. open and recreation reassign activity and controller, and
 * content always reads from the current activity.
 */
package com.telravan.soriabus.presentation.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.cache.ResourceCache;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.navigation.NavigationView;
import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.R;
import com.telravan.soriabus.model.base.Trayecto;
import com.telravan.soriabus.presentation.MainActivity;
import com.telravan.soriabus.presentation.stopdetail.StopDetailFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;

public class MapFragmentTest extends AppTestCase {

    /**
     * Null until the first open in a test, which is how open knows whether the server and data
     * still have to be set up.
     */
    private MainActivity activity;
    private ActivityController<MainActivity> controller;

    private GoogleMap open(String key, Serializable value) {
        if (activity == null) {
            startServer();
            downloadData();
        }
        MainActivity.setSelectedPosition(0);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // A null key means the drawer's own map, picked as menu item 2. Any other key becomes the
        // only argument of a new MapFragment put on the back stack.
        if (key == null) {
            activity.onNavigationItemSelected(((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().getItem(2));
        } else {
            Bundle args = new Bundle();
            args.putSerializable(key, value);
            MapFragment map = new MapFragment();
            map.setArguments(args);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, map).addToBackStack(null).commit();
        }
        return readyMap();
    }

    private GoogleMap readyMap() {
        waitFor("map", () -> content() instanceof MapFragment && content().getView() != null);
        // A one-element array lets the async callback store the map, since a lambda cannot assign
        // a local variable.
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) content().getView().findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
        // Waiting for a non-empty marker list, not just the map, makes sure the fragment has drawn
        // its content before assertions run.
        waitFor("markers", () -> map[0] != null && !map[0].getMarkers().isEmpty());
        return map[0];
    }

    private Fragment content() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Sums the stops of every route of the line, so a stop served by two routes counts twice. The
     * marker-count assertion expects exactly this total.
     */
    private int stops(String line) {
        int count = 0;
        for (Trayecto route : ResourceCache.getTrayectos(activity, line).getTrayectos()) {
            count += route.getParadas().size();
        }
        return count;
    }

    private static String shown(GoogleMap map) {
        StringBuilder colors = new StringBuilder();
        for (Polyline polyline : map.getPolylines()) {
            if (polyline.isVisible()) {
                // Keeps only the hex digits after "color=#ff" plus a trailing space, so "d32f2f
                // d32f2f 388e3c " means three visible polylines in that order. This depends on the
                // polyline's toString format.
                colors.append(polyline.toString().replaceAll(".*color=#ff(\\w+).*", "$1 "));
            }
        }
        return colors.toString();
    }

    private static long hiddenMarkers(GoogleMap map) {
        // Relies on a hidden marker's toString ending in "visible=false)".
        return map.getMarkers().stream().filter(m -> m.toString().endsWith("visible=false)")).count();
    }

    /** The drawer's map: all lines, the line selector, the map type button and a stop's info window. */
    @Test
    public void drawerMapShowsLinesTogglesThemAndMapTypeAndOpensStops() {
        GoogleMap map = open(null, null);
        assertEquals(4, map.getPolylines().size());
        assertEquals(stops("1") + stops("2") + stops("3"), map.getMarkers().size());
        assertEquals(0, hiddenMarkers(map));

        content().getView().findViewById(R.id.fab_line_selector).performClick();
        LinearLayout boxes = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content);
        CheckBox line2 = boxes.findViewWithTag("2");
        assertTrue(line2.isChecked());
        line2.performClick();
        assertEquals("d32f2f d32f2f 388e3c ", shown(map));
        assertEquals(stops("2"), hiddenMarkers(map));
        line2.performClick();
        assertEquals(0, hiddenMarkers(map));

        content().getView().findViewById(R.id.map_button).performClick();
        // In GoogleMap, map type 2 is satellite and 1 is normal, so the button toggles between the
        // two.
        assertEquals(2, map.getMapType());
        content().getView().findViewById(R.id.map_button).performClick();
        assertEquals(1, map.getMapType());

        Marker marker = map.getMarkers().get(0);
        ((MapFragment) content()).onInfoWindowClick(marker);
        waitFor("stop detail", () -> content() instanceof StopDetailFragment);
        assertEquals(marker.getTag(), content().getArguments().getSerializable("KEY_STOP_ID"));
    }

    /** The lines hidden in the selector stay hidden when the activity is recreated, and the open selector comes back. */
    @Test
    public void recreatedMapKeepsHiddenLinesAndOpenSelector() {
        open(null, null);
        content().getView().findViewById(R.id.fab_line_selector).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).findViewWithTag("2").performClick();

        // recreate yields a new activity instance, so the field is refreshed and readyMap waits
        // again for the rebuilt map.
        controller.recreate();
        activity = controller.get();
        GoogleMap map = readyMap();
        assertEquals("d32f2f d32f2f 388e3c ", shown(map));
        CheckBox line2 = ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).findViewWithTag("2");
        assertFalse(line2.isChecked());
    }

    /** The line selector tapped before the map is ready waits for it. */
    @Test
    public void selectorBeforeTheMapIsReadyOpensNothing() {
        // The drawer map is opened first only to get an activity with data, and the MapFragment
        // under test then replaces it.
        open(null, null);
        MapFragment map = new MapFragment();
        // commitNow attaches the fragment synchronously, so the tap below lands before the map's
        // async callback can have run, and no selector dialog may appear.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, map).commitNow();
        map.getView().findViewById(R.id.fab_line_selector).performClick();
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** LineFragment and StopDetailFragment open the map on one line or on the lines of one stop. */
    @Test
    public void mapForLineOrStopShowsOnlyThoseLines() {
        GoogleMap map = open("KEY_SELECTED_LINE", "2");
        assertEquals("1976d2 ", shown(map));
        assertEquals(stops("1") + stops("3"), hiddenMarkers(map));

        // This second open skips server setup because activity is already set, and builds a new
        // activity with a stop argument. Stop 7 is expected to show a single line's colour.
        map = open("KEY_SERIALIZABLE", ResourceCache.findParada(activity, "7"));
        assertEquals("388e3c ", shown(map));
    }
}
