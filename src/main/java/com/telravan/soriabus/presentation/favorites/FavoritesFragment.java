/*
 * Home screen listing the user's favourite stops together with a service status banner.
 * onCreateView builds the layout and hooks up the empty-state button. Each onResume re-syncs the
 * drawer and toolbar, subscribes to ServiceStatusViewModel, asks it to refresh, and reloads the
 * favourites from the database into a new FavoritesAdapter. Status data flows from the view model
 * into shared preferences, and the banner is redrawn from those preferences, not from the observed
 * value.
 */
package com.telravan.soriabus.presentation.favorites;

import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;

import app.analytics.LoggerProvider;
import app.database.AppDatabase;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.Favorite;
import com.telravan.soriabus.presentation.MainActivity;
import com.telravan.soriabus.presentation.stopdetail.LinesFragment;
import com.google.android.material.navigation.NavigationView;

import java.util.ArrayList;
import java.util.List;

public class FavoritesFragment extends Fragment implements View.OnClickListener
{
    private View rootView;
    private ListView favoritesList;
    private FavoritesAdapter adapter;

    private LoggerProvider.Logger tracker;

    /**
     * Replaced by the database result on every load; the adapter built in loadFavorites holds this
     * same list object.
     */
    List<Favorite> favorites = new ArrayList<>();

    /**
     * The observed string is ignored. saveStatus writes the preferences with apply before setValue
     * triggers this call, and apply updates the in-memory values at once, so the banner reads the
     * fresh data.
     */
    private void onStatusChanged(String status) {
        updateStatusBanner();
    }

    /**
     * Shows the banner title and the first content text in a dialog with a single button that
     * closes it.
     */
    private void showStatusDialog(String title, final String content, View view)
    {
        this.tracker.logEvent("Buttons", "OpenAlert_EstadoServicio");

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());

        alertDialog.setTitle(title);
        alertDialog.setMessage(content);
        alertDialog.setPositiveButton(R.string.aceptar,(dialog, which) -> dialog.dismiss());
        alertDialog.show();
    }

    private void updateStatusBanner()
    {
        // Returns early when the fragment is not attached, because the preference lookups below go
        // through its activity.
        if (!isAdded())
            return;

        // Reads the keys that ServiceStatusViewModel.saveStatus writes; a missing title defaults
        // to an empty string, which hides the banner.
        String title = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("status_title","");
        final String content_one = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("status_content_one",null);
        final String content_two = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("status_content_two",null);
        final String date = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("status_date",null);

        FrameLayout statusBanner = rootView.findViewById(R.id.estado_servicio_frame);

        // The banner is shown only for a non-empty title that does not contain "sin incidencias"
        // in any letter case. For example, the title "Sin incidencias" lowercases to a match, so
        // the banner is hidden.
        if (!title.isEmpty() && !title.toLowerCase().contains("sin incidencias"))
        {
            TextView text = rootView.findViewById(R.id.aviso_title);
            text.setText(title);
            CardView card = rootView.findViewById(R.id.aviso_card);
            card.setOnClickListener(view -> showStatusDialog(title, content_one, view));
            statusBanner.setVisibility(View.VISIBLE);
        }
        else
        {
            statusBanner.setVisibility(View.GONE);
        }
    }

    private void loadFavorites()
    {
        // Load favorites from database
        List<Favorite> recoveredFavorites = new AppDatabase(getContext()).getFavorites();

        this.favorites.clear();
        this.favorites = recoveredFavorites;

        // With no favourites, no adapter is set and the empty view is left untouched, so its own
        // add-more button stays reachable.
        if (favorites.size() > 0)
        {
            // Appends the marker row that FavoritesAdapter draws as the add-more button, so the
            // list returned by getFavorites must accept additions.
            favorites.add(new Favorite("FLAG_ADD_MORE_ITEM", null, null, 0));

            adapter = new FavoritesAdapter((AppCompatActivity) getActivity(), favorites);
            favoritesList.setAdapter(adapter);

            View emptyView = rootView.findViewById(R.id.empty_view);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Mark the first drawer item as selected
        NavigationView navigationView = getActivity().findViewById(R.id.navigation_view);
        // Checks drawer item 0, the same index whose title onCreateView puts in the toolbar
        // subtitle.
        navigationView.getMenu().getItem(0).setChecked(true);


        // Put enabled back the button drawer toggle indicator
        ActionBarDrawerToggle toggle = MainActivity.drawerToggle;
        if (toggle != null)
        {
            toggle.setDrawerIndicatorEnabled(true);
        }
        else
        {
            // Without a drawer toggle, the activity toolbar is installed again as the support
            // action bar with its up arrow turned off.
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            activity.setSupportActionBar((Toolbar)activity.findViewById(R.id.toolbar));
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }

        // The view model is scoped to this fragment, so the same instance and its already-fetched
        // status survive repeated resumes.
        ServiceStatusViewModel model = new ViewModelProvider(this).get(ServiceStatusViewModel.class);

        // Observing is done on every resume, so the observer added on the last one goes first.
        model.getStatus().removeObservers(this);
        // Because removeObservers runs just before this, each resume leaves exactly one observer
        // registered for this fragment.
        model.getStatus().observe(this, this::onStatusChanged);

        // Sends a request only while no status has been received yet.
        model.refreshStatus();

        // Favourites are reloaded on every resume, so stops saved elsewhere appear when the user
        // comes back.
        this.loadFavorites();
    }

    @Override
    public void onClick(View v)
    {
        // Same navigation as the adapter's add-more button, triggered here by the empty-state
        // button.
        this.tracker.logEvent("Buttons", "GoToLineas_FromFavorite");

        MainActivity.setSelectedPosition(1);
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        Fragment fragment = new LinesFragment();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(FavoritesFragment.class.getSimpleName());
        fragmentTransaction.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.tracker = LoggerProvider.getLogger(getContext());
        // The screen is logged once per fragment creation, not on every resume.
        this.tracker.logScreen(this.getActivity(), this.getResources().getString(R.string.fragmentname_favorito));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        this.rootView = inflater.inflate(R.layout.fragment_favoritos, container, false);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        NavigationView navigationView = getActivity().findViewById(R.id.navigation_view);

        // Takes the subtitle from index 0 of drawer_list_titles.
        toolbar.setSubtitle(getResources().getStringArray(R.array.drawer_list_titles)[0]);

        // Eliminamos la sombra de la toolbar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            toolbar.setElevation(0);
            navigationView.setElevation(10);
        }

        favoritesList = rootView.findViewById(R.id.list_favorites);

        Button addMoreButton = rootView.findViewById(R.id.empty_button);
        addMoreButton.setOnClickListener(this);

        return this.rootView;
    }
}
