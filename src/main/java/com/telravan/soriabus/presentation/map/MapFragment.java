/*
 * Shows the bus lines on a Google map as route polylines and stop markers in each line's color,
 * and lets the user choose which lines are visible through a checkbox dialog. onCreate takes the
 * selected stop, line filters, satellite flag and dialog flag from the arguments or from saved
 * state. onCreateView inflates the view once and asks for the map; onMapReady then stores it,
 * builds the map data in loadLines, wires the listeners, handles the location permission and adds
 * the map objects in createMapObjects. Every line's data lives in selectedLines, whose show flags
 * drive refreshMarkerVisibility. The static googleMap is also used by centerOnCurrentLocation.
 */
package com.telravan.soriabus.presentation.map;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.LoggerProvider;
import app.cache.ResourceCache;
import app.util.CollectionsKt;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.LineMapData;
import com.telravan.soriabus.model.base.Linea;
import com.telravan.soriabus.model.base.Parada;
import com.telravan.soriabus.model.base.Trayecto;
import com.telravan.soriabus.presentation.MainActivity;
import com.telravan.soriabus.presentation.stopdetail.StopDetailFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the listener for its buttons, the selector checkboxes, the map, the markers,
 * the info windows and the my-location button, so one instance handles all of these events.
 */
public class MapFragment extends Fragment implements com.google.android.gms.maps.OnMapReadyCallback,
        View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMyLocationButtonClickListener {
    /**
     * Static so centerOnCurrentLocation can move the camera without a fragment instance; it stays
     * null until the map-ready callback runs and again after onDestroy, so camera calls skip it then.
     */
    private static GoogleMap googleMap;
    private View rootView;
    private MapView mapView;
    private LoggerProvider.Logger tracker;

    /**
     * Keyed by line id, since loadLines uses line.getId(). Each entry holds the option lists and,
     * after createMapObjects, the live polylines and markers, plus the show flag. The whole map is
     * saved in onSaveInstanceState.
     */
    private HashMap<String, LineMapData> selectedLines = new HashMap<>();
    /**
     * Starts at the default Soria stop and goes back to it on a map click; a marker click replaces
     * it. It sets the first camera position and decides which marker gets focused and, with the
     * stop argument, which lines are shown.
     */
    private Parada selectedStop = Parada.Companion.getSoria();
    /**
     * Reversed copy of the cached lines, built by loadLines; it stays null until then, which
     * showLineSelector checks for. It also sets the order of the checkboxes.
     */
    private static List<Linea> lines;
    /**
     * True while the line selector is open; it is saved with the state so onMapReady can reopen
     * the dialog after recreation.
     */
    private boolean dialogOpen = false;
    /**
     * Toggled by map_button and applied to the map type in onMapReady.
     */
    private boolean showSatellite = false;

    /**
     * Turns each entry's options into real map objects and stores them back in the entry, so later
     * visibility changes can reach them. It needs loadLines to have run first and does nothing
     * until the map is ready.
     */
    private void createMapObjects() {
        if(googleMap == null) {
            return;
        }

        for(HashMap.Entry<String, LineMapData> item : selectedLines.entrySet()) {
            LineMapData lineData = item.getValue();

            List<Polyline> mapPolylines = new ArrayList<>();
            for(PolylineOptions r : lineData.getPolylinesOptions()) {
                mapPolylines.add(googleMap.addPolyline(r));
            }
            lineData.setMapPolylines(mapPolylines);

            List<Marker> mapMarkers = new ArrayList<>();
            for(com.google.android.gms.maps.model.MarkerOptions r : lineData.getMarkersOptions()) {
                Marker marca = googleMap.addMarker(r);
                // The title is the stop id set in loadLines; copying it to the tag keeps the id
                // after onMarkerClick replaces the title with "id - name", and both click handlers
                // read the tag as the id.
                marca.setTag(r.getTitle());
                mapMarkers.add(marca);
            }
            lineData.setMapMarkers(mapMarkers);
        }

        // Applies the show flags to the objects that were just added and focuses the selected
        // stop's marker if one is visible on the map.
        refreshMarkerVisibility();
    }

    /*
    * APIS
    * */
    private static GoogleApiClient apiClient;

    /**
     * Builds a new client on every call and overwrites the static field, so each call starts a
     * fresh connection; the previous client is disconnected first.
     */
    private void startLocationUpdates() {
        // 1. Instantiates a new GoogleApiClient and connects it
        if(apiClient != null) apiClient.disconnect();
        GoogleApiClient.Builder apiClientBuilder = new GoogleApiClient.Builder(getActivity());
        apiClientBuilder.addApi(LocationServices.API);
        apiClient = apiClientBuilder.build();
        apiClient.connect();

        // 2. Define the request priority (100 = high accuracy) and intervals
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(100);
        // Intervals are in milliseconds: regular updates every 30 seconds, and no more often than
        // every 5 seconds.
        mLocationRequest.setInterval(30000L);
        mLocationRequest.setFastestInterval(5000L);
        com.google.android.gms.location.LocationSettingsRequest.Builder builder =
                new com.google.android.gms.location.LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        builder.setAlwaysShow(true);

        // 3. Check the location settings and ask the user to resolve them if needed (6 = resolution required)
        LocationServices.SettingsApi.checkLocationSettings(apiClient, builder.build()).setResultCallback(new ResultCallback<com.google.android.gms.location.LocationSettingsResult>() {
            @Override
            public void onResult(com.google.android.gms.location.LocationSettingsResult locationSettings) {
                Status status = locationSettings.getStatus();

                if (status.getStatusCode() == 6) {
                    try {
                         // The system dialog's result goes to the activity under request code 1,
                         // not to this fragment.
                         status.startResolutionForResult(MapFragment.this.getActivity(), 1);
                    } catch (IntentSender.SendIntentException e) {
                         // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * Only the marker whose tag equals the selected stop's id is affected. It reuses onMarkerClick
     * to fill the title and snippet, opens the info window and animates the camera to the marker
     * at the Soria zoom.
     */
    private void focusStopMarker(Marker marker) {
        if(selectedStop != null && selectedStop.getId().equals(marker.getTag())) {
            onMarkerClick(marker);
            marker.showInfoWindow();
            CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(marker.getPosition(), Parada.Companion.getSoriaZoom());
            googleMap.animateCamera(cameraUpdate);
        }
    }

    /**
     * Relies on the polyline and marker lists that createMapObjects stores. Because it calls
     * focusStopMarker for every marker, each checkbox toggle also refocuses the selected stop.
     */
    private void refreshMarkerVisibility() {
        for(HashMap.Entry<String, LineMapData> item : selectedLines.entrySet()) {
            for(Polyline polyline : item.getValue().getMapPolylines()) {
                polyline.setVisible(item.getValue().getShow());
            }
            for(Marker marker : item.getValue().getMapMarkers()) {
                marker.setVisible(item.getValue().getShow());
                focusStopMarker(marker);
            }
        }
    }

    /**
     * Both callers pass the line id, not the name. If getCorres() holds "1" and "3", the entries
     * keyed "1" and "3" are shown and all others are hidden.
     */
    private void updateLineVisibility(String lineShortName, LineMapData lineData) {
        lineData.setShow(selectedStop.getCorres().contains(lineShortName));
    }

    /**
     * Back or outside-tap cancels the dialog; clearing the flag keeps a later state save from
     * reopening it.
     */
    private void onSelectorCancelled(DialogInterface dlgInterface) {
        dialogOpen = false;
    }

    private void dismissSelector(DialogInterface dialog, int which) {
        dialog.dismiss();
        dialogOpen = false;
    }

    /**
     * Rebuilds every line from the cache into new LineMapData objects keyed by line id; each keeps
     * the show flag of the entry it replaces, unless the arguments filter the lines.
     */
    private void loadLines() {
        // Initializes the Maps SDK before BitmapDescriptorFactory builds the marker icons below.
        com.google.android.gms.maps.MapsInitializer.initialize(getActivity().getApplicationContext());
        List<Linea> originalLines = ResourceCache.getLineas(getContext()).getLineas();
        lines = new ArrayList<>(originalLines);
        // The selector lists the lines in the reverse of the cache order.
        Collections.reverse(lines);

        for(Linea line : lines) {
            String lineShortName = line.getName();
            String lineShortId = line.getId();
            int lineColor = Color.parseColor(line.getColor());

            List<PolylineOptions> lineOptions = new ArrayList<>();
            List<com.google.android.gms.maps.model.MarkerOptions> stopOptions = new ArrayList<>();

            List<Trayecto> trayectos = ResourceCache.getTrayectos(getContext(), line.getId()).getTrayectos();
            for(Trayecto trayecto : trayectos) {
                // Polilínea del trayecto
                List<LatLng> polyline = trayecto.getPolylineList();

                if(polyline != null) {
                    PolylineOptions polylineOption = new PolylineOptions();
                    polylineOption.color(Color.parseColor(line.getColor()));
                    polylineOption.width(8);
                    polylineOption.geodesic(true);
                    polylineOption.addAll(polyline);
                    lineOptions.add(polylineOption);
                }

                // Marcadores
                List<Parada> paradas = trayecto.getParadas();
                for(Parada stop : paradas) {
                    float[] hsv = new float[3];
                    int useThisColor = Color.parseColor(line.getColor());
                    // colorToHSL puts the hue in degrees, 0 to 360, at index 0, which is the range
                    // defaultMarker takes. For example, #FF0000 gives 0 (a red pin) and #00FF00
                    // gives 120.
                    androidx.core.graphics.ColorUtils.colorToHSL(useThisColor, hsv);
                    float lineHue = hsv[0];

                    com.google.android.gms.maps.model.MarkerOptions stopMarker = new com.google.android.gms.maps.model.MarkerOptions();
                    stopMarker.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.defaultMarker(lineHue));
                    // The stop id is stored as the title; createMapObjects moves it into the tag.
                    stopMarker.title(stop.getId());
                    stopMarker.position(stop.getLatLng());

                    stopOptions.add(stopMarker);
                }
            }

            LineMapData lineData = new LineMapData(lineShortName, lineColor, lineOptions, stopOptions);
            // Order of precedence: a stop argument shows the lines serving that stop; otherwise a
            // line argument shows only that line; otherwise the previous entry's flag carries
            // over. An entry with none of these keeps LineMapData's own default.
            if(getArguments() != null && getArguments().containsKey("KEY_SERIALIZABLE")) {
                updateLineVisibility(lineShortId, lineData);
            } else if(getArguments() != null && getArguments().containsKey("KEY_SELECTED_LINE")) {
                lineData.setShow(lineShortId.equals(getArguments().getString("KEY_SELECTED_LINE")));
            } else if(selectedLines.containsKey(lineShortId)) {
                lineData.setShow(selectedLines.get(lineShortId).getShow());
            }
            // Replaces any previous entry, so the old entry's map objects are not carried into the
            // new one; createMapObjects fills them in later.
            selectedLines.put(lineShortId, lineData);
        }
    }

    /*
    * METODOS ESTATICOS
    * */
    @SuppressLint("MissingPermission")
    public static void centerOnCurrentLocation(final Activity activity, int resultCode) {
        // A null location means there is no cached fix, and the camera is left where it is.
        com.google.android.gms.tasks.OnSuccessListener<Location> locationChainWork = location -> {
            if(location != null) {
                CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder();
                cameraPositionBuilder.target(new LatLng(location.getLatitude(), location.getLongitude()));
                cameraPositionBuilder.zoom(Parada.Companion.getSoriaZoom());
                CameraPosition currentLocation = cameraPositionBuilder.build();
                googleMap.animateCamera(com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(currentLocation));
            }
        };

        LoggerProvider.Logger tracker = LoggerProvider.getLogger(activity);

        // Result codes other than OK and CANCELED neither move the camera nor log anything.
        switch (resultCode) {
            case Activity.RESULT_OK:
                LocationServices.getFusedLocationProviderClient(activity)
                        .getLastLocation()
                        .addOnSuccessListener(locationChainWork);
                tracker.logEvent("Location","Location_shown");
                break;
            case Activity.RESULT_CANCELED:
                tracker.logEvent("Location","Location_not shown");
                break;
        }
    }

    /**
     * Builds one checkbox per line, tagged with the line id so onCheckedChanged can find its
     * entry. Changes take effect as each box is toggled; OK only closes the dialog.
     */
    private void showLineSelector() {
        // Until the map is ready there may be no lines or no entries for them; onMapReady reopens
        // a selector left open.
        if(lines == null || selectedLines.isEmpty()) return;
        tracker.logEvent("Buttons", "Opened line selector");
        dialogOpen = true;

        // Builder para el dialogo
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.lineas);

        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_selector, null);
        LinearLayout dialogContent = dialogView.findViewById(R.id.dialog_content);

        for(Linea line : lines) {
            CheckBox lineCheckBox = new CheckBox(getActivity());
            lineCheckBox.setText(line.getId() + " - " + line.getName());
            lineCheckBox.setTag(line.getId());
            // Every id in lines has an entry, because loadLines puts one for each line it
            // iterates.
            lineCheckBox.setChecked(selectedLines.get(line.getId()).getShow());

            // Converts 10 dp to pixels; at a display density of 2.0 this gives 20 px above and
            // below.
            int padding = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10f, getResources().getDisplayMetrics());
            lineCheckBox.setPadding(0, padding, 0, padding);

            // setButtonTintList exists only from API 21, so on older devices the checkboxes keep
            // their default color.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ColorStateList colorStateList;
                colorStateList = ColorStateList.valueOf(Color.parseColor(line.getColor()));
                lineCheckBox.setButtonTintList(colorStateList);
            }

            // Attached after setChecked, so setting the initial state does not fire
            // onCheckedChanged.
            lineCheckBox.setOnCheckedChangeListener(this);
            dialogContent.addView(lineCheckBox);
        }

        builder.setView(dialogView);
        builder.setPositiveButton("OK", (dialog, which) -> dismissSelector(dialog, which));
        builder.setOnCancelListener(dialogInterface -> onSelectorCancelled(dialogInterface));
        builder.show();
    }

    /**
     * Clicks de los botones override de la interfaz View.OnClickListener.
     * */
    @Override
    public void onClick(View v) {
        // Each case below depends on the view id; views with any other id are ignored.
        switch (v.getId()) {
            case R.id.center_map_button:
                if(googleMap == null) break;
                CameraUpdate mCenterMap = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(Parada.Companion.getSoria().getLatLng(), Parada.Companion.getSoriaZoom());
                googleMap.animateCamera(mCenterMap);
                break;
            case R.id.map_button:
                // The flag flips even before the map is ready.
                showSatellite = !showSatellite;
                // Before the map is ready onMapReady applies the flag.
                if(googleMap == null) break;
                // 1 = mapa normal, 2 = satélite
                if(googleMap.getMapType() == 1) {
                    googleMap.setMapType(2);
                } else {
                    googleMap.setMapType(1);
                }
                break;
            case R.id.fab_line_selector:
                showLineSelector();
                break;
            // If user clicks in button, request again the permission to the OS popup tutorial
            case R.id.snackbar_action:
                String nombrePermiso1 = android.Manifest.permission.ACCESS_FINE_LOCATION;
                // Request code 131 is matched in onRequestPermissionsResult to handle this permission
                // result.
                requestPermissions(new String[]{nombrePermiso1}, 131);
                break;
        }
    }

    /**
     * Only the selector's checkboxes use this listener; the tag is the line id set in
     * showLineSelector.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        String identifier = compoundButton.getTag().toString();
        selectedLines.get(identifier).setShow(isChecked);
        refreshMarkerVisibility();
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Clears the selection, so a later visibility refresh does not refocus the previous stop.
        selectedStop = Parada.Companion.getSoria();
    }

    /**
     * Looks up the stop by the marker's tag, stores it as selectedStop and sets the title to "id -
     * name" with a hint snippet before the info window is drawn. Returning false keeps the map's
     * default behavior of centering on the marker and opening its window.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Parada selectedParada = null;

        try {
            // If marker.getTag() is not a string stop id, the cast fails with an exception that is not
            // caught here.
            selectedParada = ResourceCache.findParada(
                    getContext(),
                    (String) marker.getTag()
            );
            selectedStop = selectedParada;
            String titulo = selectedParada.getId() + " - " + selectedParada.getName();
            tracker.logEvent("Special_Screens","Map_Stop_Visited");
            String snippet = "";

            for(int i=0; i < 3; i++) {
                snippet = "Haz click para ver esta parada";
            }

            marker.setSnippet(snippet);
            marker.setTitle(titulo);
        } catch (NumberFormatException nfe) {
            // Ignore the error.
        }

        return false;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The tag holds the stop id set in createMapObjects; an empty id opens nothing.
        String markerId = (String) marker.getTag();

        if(!markerId.isEmpty()){
            tracker.logEvent("App_Links", "MapInfo_Static_Map_Click ID: " + markerId + "_");

            Fragment stopDetail = new StopDetailFragment();
            Bundle args = new Bundle();
            args.putSerializable("KEY_STOP_ID", markerId);
            stopDetail.setArguments(args);

            // Replaces the content frame with the stop detail and adds it to the back stack, so
            // Back returns to the map.
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, stopDetail);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    /**
     *  Cuando el mapa esta listo.
     * */
    @Override
    public void onMapReady(GoogleMap map) {
        int apiVersion = Build.VERSION.SDK_INT;
        googleMap = map;

        // Must come before createMapObjects and showLineSelector, which both need the entries and
        // the line list that it builds.
        loadLines();

        googleMap.setOnMapClickListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setInfoWindowAdapter(new StopInfoWindowAdapter(this.getContext()));
        googleMap.setOnInfoWindowClickListener(this);
        // Moves without animation to the restored or passed-in stop, or to the Soria default.
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(selectedStop.getLatLng(), Parada.Companion.getSoriaZoom()));

        // 2 = satélite, 1 = mapa normal
        if(showSatellite) {
            googleMap.setMapType(2);
        } else {
            googleMap.setMapType(1);
        }

        // Inhabilitando acción de redireccionar mapa google
        googleMap.getUiSettings().setMapToolbarEnabled(false);

        // There are three paths: permission granted enables the my-location layer; a needed
        // rationale shows a snackbar whose action requests the permission again; otherwise the
        // permission is requested directly.
        if(androidx.core.content.ContextCompat.checkSelfPermission(this.getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            if(apiVersion >= Build.VERSION_CODES.M) {
                tracker.logEvent("Permissions", "And6_Has_Permissions");
            }
            googleMap.setOnMyLocationButtonClickListener( this );
            googleMap.setMyLocationEnabled(true);

        }
        else if(androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            // * Se explica por qué se necesita el permiso de ubicación
            Snackbar snackbar = Snackbar.make(
                    getView(),
                    getResources().getString(R.string.permission_ratioanale_snack),
                    Snackbar.LENGTH_LONG
            );
            snackbar.setAction(getResources().getString(R.string.permission_snack_ok), this);
            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text)).setTextColor(Color.WHITE);
            snackbar.getView().setBackgroundColor(
                    getResources().getColor(R.color.blue_soriabus_dark)
            );
            snackbar.show();
            if(apiVersion >= Build.VERSION_CODES.M) {
                tracker.logEvent("Permissions", "And6_Has_Not_Permissions");
            }
        }
        else {
            // * Solicita el permiso de ubicación
            String nombrePermiso = Manifest.permission.ACCESS_FINE_LOCATION;
            requestPermissions(new String[]{nombrePermiso}, 131);
        }

        // Runs last so visibility and focus use the selections restored in onCreate.
        createMapObjects(); // Final execution for the google map library

        // Reopens the selector if it was open when state was saved, now that the lines exist.
        if(dialogOpen) {
            showLineSelector();
        }
    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Get the user location
        startLocationUpdates();

        // If is returned true the user will never get the actual location but can change the map
        // If is returned false the user will get the actual location in the map and can change the map
        return false;
    }

    /**
     * MapView has to receive the fragment's lifecycle calls; mapView is set in onCreateView.
     */
    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final int PERMISO_CONCEDIDO = PackageManager.PERMISSION_GRANTED;
        // * Define api version and call the super overrided method of OnRequestPermissionResult
        int apiVersion = Build.VERSION.SDK_INT;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // * Comprueba y responde según el resultado y que permisos se le concedieron
        if(requestCode == 131) {
            // * Si se le concedio al usuario.
            if (grantResults.length > 0
                    && grantResults[0] == PERMISO_CONCEDIDO) {
                if(apiVersion >= Build.VERSION_CODES.M) {
                    tracker.logEvent("Permissions", "And6_Has_Permissions");
                }
                // The request is issued only from onMapReady or its snackbar, so googleMap is
                // already set when a grant arrives.
                googleMap.setOnMyLocationButtonClickListener( this );
                googleMap.setMyLocationEnabled(true);

            } else {
                // * Si el usuario no le concedio los permisos mandar feedback
                Snackbar snackbar = Snackbar.make(
                        getView(),
                        getResources().getString(R.string.permission_denied_snack),
                        Snackbar.LENGTH_LONG
                );
                snackbar.getView().setBackgroundColor(
                        getResources().getColor(R.color.blue_soriabus_dark)
                );
                snackbar.show();

                if(apiVersion >= Build.VERSION_CODES.M) {
                    tracker.logEvent("Permissions", "And6_Has_Not_Permissions");
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();

        Menu drawerMenu = ((NavigationView) getActivity().findViewById(R.id.navigation_view)).getMenu();
        // Index 2 is the map entry in the drawer, matching the subtitle index in onCreateView.
        MenuItem itemInQuestion = drawerMenu.getItem(2);
        itemInQuestion.setChecked(true);

        // With a drawer toggle the hamburger indicator is shown; otherwise the toolbar is
        // installed as the action bar without an up arrow.
        if(MainActivity.drawerToggle != null) {
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
            activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * The keys match the argument keys. onCreate reads the arguments first, so saved values are
     * used only when the arguments are null or empty; onDestroy clears the Bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null) {
            mapView.onSaveInstanceState(outState);
        }

        // Propiedades permanentes
        outState.putSerializable("KEY_SERIALIZABLE", selectedStop);
        // The show flags are saved inside the map, so the line choices survive recreation and
        // carry over through loadLines' last branch.
        outState.putSerializable("KEY_SELECTED_LINE", selectedLines);
        outState.putBoolean("KEY_DIALOG_OPEN", dialogOpen);
        outState.putBoolean("KEY_SHOW_SATELLITE", showSatellite);
    }

    @Override
    public void onStart() {
        super.onStart();
        // mapView is still null when onStart runs before the view has been created.
        if(mapView != null) {
            mapView.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * The state comes from one of three sources: non-empty arguments, else saved state, else all
     * lines shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = LoggerProvider.getLogger(this.getContext());
        tracker.logScreen(getActivity(), getResources().getString(R.string.fragmentname_mapa));

        // * Si el fragmento recibió argumentos
        if(getArguments() != null && getArguments().size() > 0) {
            if(getArguments().containsKey("KEY_SERIALIZABLE")) {
                selectedStop =(Parada) getArguments().getSerializable("KEY_SERIALIZABLE");

                // Runs before the map is ready, when selectedLines is normally still empty;
                // loadLines applies the arguments again to the entries it builds.
                CollectionsKt.forEachEntry(selectedLines, (lineId, data) -> {
                    updateLineVisibility(lineId, data);
                });
            } else if(getArguments().containsKey("KEY_SELECTED_LINE")) {
                String selectedLine = getArguments().getString("KEY_SELECTED_LINE");
                CollectionsKt.forEachEntry(selectedLines, (id, data) -> {
                    data.setShow(selectedLine.equals(id));
                });
            }

            // * Si es a causa de rotación o de haber pulsado recientes
        } else if(savedInstanceState != null) {
            selectedStop = (Parada) savedInstanceState.getSerializable("KEY_SERIALIZABLE");
            // Replaces the whole map, including its show flags, which loadLines then copies into
            // the rebuilt entries.
            selectedLines = (HashMap<String, LineMapData>) savedInstanceState.getSerializable("KEY_SELECTED_LINE");
            showSatellite = savedInstanceState.getBoolean("KEY_SHOW_SATELLITE");
            dialogOpen = savedInstanceState.getBoolean("KEY_DIALOG_OPEN");

            // * Sin argumentos ni estado guardado: se muestran todas las líneas
        } else {
            // Does nothing when the map is still empty, as it is on a first creation.
            CollectionsKt.forEachEntry(selectedLines, (id, data) -> {
                data.setShow(true);
            });
        }

        // onCreateView sets mapView after onCreate, so this only forwards when the instance
        // already has a view.
        if(mapView != null) {
            mapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is inflated once per fragment instance; later calls return the same view, so
        // the map, the buttons and their listeners are set up only once.
        if(rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_map, container, false);
            final Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
            NavigationView navigationView = getActivity().findViewById(R.id.navigation_view);

            toolbar.setSubtitle(getResources().getStringArray(R.array.drawer_list_titles)[2]);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                toolbar.setElevation(0);
                navigationView.setElevation(10);
            }

            mapView = (MapView) rootView.findViewById(R.id.map);
            // The map receives onCreate and onResume at once; getMapAsync calls onMapReady later.
            mapView.onCreate(savedInstanceState);
            mapView.onResume();
            mapView.getMapAsync(this);

            // Only SUCCESS means Play services are usable; any other value hides the map controls.
            int googlePlayServicesStatus = com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
            Button mapButton = (Button) rootView.findViewById(R.id.map_button),
                    centerButton = (Button) rootView.findViewById(R.id.center_map_button);
            FloatingActionButton fabButton = rootView.findViewById(R.id.fab_line_selector);

            // Without the listeners and with the buttons hidden, none of the button cases in
            // onClick can run.
            switch(googlePlayServicesStatus)
            {
                case ConnectionResult.SUCCESS:
                    // * If google services respond, configure the map buttons
                    mapButton.setOnClickListener(this);
                    centerButton.setOnClickListener(this);
                    fabButton.setOnClickListener(this);

                    break;
                // * In case an other a error ouccrrend, hide the buttons.
                default:
                    mapButton.setVisibility(View.GONE);
                    centerButton.setVisibility(View.GONE);
                    fabButton.setVisibility(View.GONE);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if(mapView != null) {
            mapView.onDestroy();
        }
        // Lets go of the map and, through its listeners, of this fragment.
        googleMap = null;

        if(getArguments() != null) {
            getArguments().clear();
        }
    }
}
