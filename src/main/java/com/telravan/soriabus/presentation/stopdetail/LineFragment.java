package com.telravan.soriabus.presentation.stopdetail;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.LoggerProvider;
import app.cache.ResourceCache;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.api.Trayectos;
import com.telravan.soriabus.model.base.Trayecto;
import com.telravan.soriabus.presentation.MainActivity;
import com.telravan.soriabus.presentation.map.MapFragment;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * Shows the stops of one line; lines with more than one route first ask the user to pick a route.
 */
public class LineFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private String selectedLine;
    /**
     * -1 means no route has been chosen yet; the value is saved so a rotation does not ask again.
     */
    private int selectedTrayecto = -1;
    private ListView trayectosList;
    private ListView stopsList;
    private FloatingActionButton mapButton;
    private int lineColor;
    private StopAdapter stopAdapter;
    private TrayectoAdapter trayectoAdapter;
    private LoggerProvider.Logger tracker;

    /**
     * Funcion para ocultar botón flotante al hacer scroll
     */
    private void attachScrollListener() {
        // ocultar botón flotande al hacer scroll
        stopsList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Scrolling down hides the button and scrolling up shows it again; this remembers the
            // last first visible row.
            int lastFirstVisibleItem = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (lastFirstVisibleItem < firstVisibleItem) {
                    mapButton.hide();
                }
                if (lastFirstVisibleItem > firstVisibleItem) {
                    mapButton.show();
                }
                lastFirstVisibleItem = firstVisibleItem;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marcar como seleccionado en el menú lateral
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        navigationView.getMenu().getItem(1).setChecked(true);

        // Prohibir abrir el menú lateral y utilizar flecha en su lugar
        // The drawer is locked and the toggle shows a back arrow; its clicks come to onClick with
        // NO_ID.
        if (MainActivity.drawerToggle != null) {
            // Prohibir sacar menú lateral
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(false);
            MainActivity.drawerToggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

            // Ahora, será el LineFragment quien se encarge de los onClick del botón
            // ¿Qué hacer cuando se pulse el botón? Se implementa en public void onClick(View view)
            MainActivity.drawerToggle.setToolbarNavigationClickListener(this);
        } else {
            // No hay objeto drawerToggle
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
            activity.setSupportActionBar(toolbar);
            // Prohibir sacar menú lateral
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // Tratar de dibujar icono de retroceso
            activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Restored in onCreate and used in onCreateView to skip the route picker.
        outState.putInt("key_show_trayectos", selectedTrayecto);
    }

    public void openMap() {
        Fragment mapFragment = new MapFragment();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Bundle bundle = new Bundle();
        // MapFragment reads this key to show the selected line.
        bundle.putString("KEY_SELECTED_LINE", selectedLine);
        mapFragment.setArguments(bundle);
        FragmentTransaction ftransaction = fragmentManager.beginTransaction();
        ftransaction.replace(R.id.content_frame, mapFragment);
        ftransaction.addToBackStack(null);
        ftransaction.commit();
    }

    /**
     * Gestionar pulsación del botón de Toolbar o FloatingButton
     *
     * @param v View seleccionado
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The toolbar navigation button has no id, so NO_ID stands for the back arrow.
            case View.NO_ID: // Botón de retroceso en Toolbar
                // Utilizar el comportamiento por defecto para salir de Fragment
                getActivity().onBackPressed();
                break;
            case R.id.floating_button_open_map: // Botón flotante, abrir Mapa
                openMap();
                break;
            default:
                // Algo no esperado ha ocurrido
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Preparar para abrir StopDetailFragment
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Bundle bundle = new Bundle();
        // The stop comes from the route currently shown in stopAdapter.
        bundle.putSerializable("KEY_STOP_ID", stopAdapter.getItem(i).getId());
        bundle.putSerializable("KEY_LINE_COLOR", lineColor);
        Fragment fragment = new StopDetailFragment();
        fragment.setArguments(bundle);
        FragmentTransaction ftransaction = fragmentManager.beginTransaction();
        ftransaction.replace(R.id.content_frame, fragment);
        ftransaction.addToBackStack(null);
        ftransaction.commit();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adquirir número de línea seleccionada
        Bundle bundle = this.getArguments(); // get argument
        // The key and type must match what LineAdapter puts in the bundle.
        selectedLine = bundle.getString("argument_selected_line_new");
        lineColor = bundle.getInt("argument_line_color");

        tracker = LoggerProvider.getLogger(getContext());
        tracker.logScreen(getActivity(), getResources().getString(R.string.fragmentname_paradas_tab) + selectedLine);

        if (savedInstanceState != null) {
            // If the saved state has no value, -1 is used, so the route picker is shown again.
            selectedTrayecto = savedInstanceState.getInt("key_show_trayectos", -1);
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Crear vista a partir del layout fragment_line
        View rootView = inflater.inflate(R.layout.fragment_line, container, false);


        // update subtitle
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setSubtitle(getString(R.string.linea) + " " + selectedLine);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }

        // Botón flotande para abrir mapa
        mapButton = (FloatingActionButton) rootView.findViewById(R.id.floating_button_open_map);
        mapButton.setOnClickListener(this);

        // Listview de las paradas de la línea
        stopsList = (ListView) rootView.findViewById(R.id.line_stops_listview);
        stopsList.setOnItemClickListener(this);
        // Listview para elegir trayecto
        trayectosList = (ListView) rootView.findViewById(R.id.trayectos_listview);

        // Adquirir trayectos de la línea seleccionada
        final Trayectos trayectos = ResourceCache.getTrayectos(getActivity(), selectedLine);

        // The picker is shown only when the count is not 1 and no route is saved; a line with
        // exactly one route goes straight to its stops.
        if ((trayectos.getTrayectos().size() != 1) && (selectedTrayecto < 0)) {
            // Mostrar el ListView de trayectos
            TrayectoAdapter.TrayectoClickListener trayectoClickListener = new TrayectoAdapter.TrayectoClickListener() {
                @Override
                public void onItemClick(int position) {
                    // Cambiar visibilidad a palador
                    stopsList.setVisibility(View.VISIBLE);
                    trayectosList.setVisibility(View.GONE);
                    trayectosList.setAdapter(null);
                    attachScrollListener();
                    // Poblar
                    Trayecto trayecto = trayectos.getTrayectos().get(position);
                    stopAdapter = new StopAdapter(getContext(), trayecto.getParadas(), lineColor);
                    stopsList.setAdapter(stopAdapter);
                    // Recorded so the chosen route survives a saved and restored state.
                    selectedTrayecto = position;
                }
            };
            trayectoAdapter = new TrayectoAdapter(getContext(), trayectos.getTrayectos(), lineColor, trayectoClickListener);
            trayectosList.setAdapter(trayectoAdapter);

            stopsList.setVisibility(View.GONE);
            trayectosList.setVisibility(View.VISIBLE);
        } else {
            // Describir paradas del trayecto seleccionado
            if (selectedTrayecto < 0) {
                // The default is route 0; get would throw if the line had no routes at all.
                selectedTrayecto = 0;
            }
            Trayecto trayecto = trayectos.getTrayectos().get(selectedTrayecto);
            stopAdapter = new StopAdapter(getContext(), trayecto.getParadas(), lineColor);
            stopsList.setAdapter(stopAdapter);
            stopsList.setVisibility(View.VISIBLE);
            trayectosList.setVisibility(View.GONE);
            // The scroll listener is attached only once the stop list is shown, in both branches.
            attachScrollListener();
        }

        return rootView;
    }
}
