/*
 * Shows the list of all bus lines. onCreate logs the screen view. onCreateView sets the toolbar
 * subtitle, loads the line data through ResourceCache and hands the list to LineAdapter, which
 * handles card clicks and opens each line itself. onResume checks side-menu entry 1 and re-enables
 * the drawer button, undoing the back-arrow state that LineFragment sets when the user returns
 * here.
 */
package com.telravan.soriabus.presentation.stopdetail;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.analytics.LoggerProvider;
import app.cache.ResourceCache;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.api.Lineas;
import com.telravan.soriabus.presentation.MainActivity;
import com.google.android.material.navigation.NavigationView;

public class LinesFragment extends Fragment {

    /**
     * Loaded in onCreateView each time the view is built; it is not read anywhere else in this
     * class.
     */
    private Lineas lineas;
    private LoggerProvider.Logger tracker;

    @Override
    public void onResume() {
        super.onResume();

        // Marcar como seleccionado en el menú lateral
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        // Must match drawerTitles[1] below.
        navigationView.getMenu().getItem(1).setChecked(true);

        // Permitir abrir el menú lateral
        if (MainActivity.drawerToggle != null) {
            // LineFragment disables the indicator and replaces it with a back arrow, so it must be
            // turned back on here.
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            // No hay objeto ActionBarDrawerToggle
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            // Without a toggle, the toolbar is set again as the action bar and the up arrow is
            // hidden.
            activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = LoggerProvider.getLogger(getContext());
        tracker.logScreen(getActivity(), getResources().getString(R.string.fragmentname_resumen));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Crear vista a partir del layout fragment_lineas
        View rootView = inflater.inflate(R.layout.fragment_lineas, container, false);

        // Set subtitle for this fragment
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        String[] drawerTitles = getResources().getStringArray(R.array.drawer_list_titles);
        // Index 1 must match getItem(1) in onResume, so the subtitle and the checked menu entry
        // name the same screen.
        toolbar.setSubtitle(drawerTitles[1]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ the toolbar is given zero elevation, so it casts no shadow.
            toolbar.setElevation(0);
        }

        // Llenar el ListView con resumenes en cada item
        ListView mListView = (ListView) rootView.findViewById(R.id.resumen_list);


        // Adquirir datos de las líneas
        lineas = ResourceCache.getLineas(getActivity());


        // The cast requires the host to be an AppCompatActivity, because LineAdapter uses its
        // support fragment manager to open LineFragment.
        mListView.setAdapter(new LineAdapter((AppCompatActivity) getActivity(), lineas.getLineas()));


        // The layout's shadow view stays visible only on devices below API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Ocultar shadow view
            (rootView.findViewById(R.id.shadow_view)).setVisibility(View.GONE);
        }

        return rootView;
    }
}
