package com.telravan.soriabus.presentation.news;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.LoggerProvider;
import app.analytics.LoggerProvider.Logger;
import app.database.AppDatabase;

import com.telravan.soriabus.R;
import com.google.android.material.navigation.NavigationView;

/**
 * Lists the stored news, or shows an empty layout when the database holds none.
 */
public class NewsListFragment extends Fragment {

    private NewsListAdapter adapter;

    // Hold a reference to the tracker
    private Logger tracker;

    @Override
    public void onResume() {
        super.onResume();

        // Set the correct menu item in the drawer navigation
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        // Item 3 must remain the news entry in the main drawer menu.
        navigationView.getMenu().getItem(3).setChecked(true);

        // The adapter stays null when the empty layout was inflated.
        if (adapter != null){
            // Refresh the adapter in case something changed in the database
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Initialize tracker
        tracker = LoggerProvider.getLogger(getContext());
        tracker.logScreen(getActivity(), getResources().getString(R.string.fragmentname_noticias));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View root;

        // Check how many news items are in the database
        AppDatabase database = new AppDatabase(getContext());

        // If there are no news, show an empty news layout
        if(database.countNewsItems() == 0){

            // The count is checked only when the view is created. An empty screen stays empty
            // until the view is created again.
            root = inflater.inflate(R.layout.fragment_news_empty, container, false);

        } else {

            root = inflater.inflate(R.layout.fragment_news_list, container, false);

            RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.news_recycler_view);

            // This improves performance if we know the content of the list views will not change their size
            recyclerView.setHasFixedSize(true);

            // We use a linear layout manager
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
            recyclerView.setLayoutManager(layoutManager);

            // Set the view adapter to represent the content of the stored new items in the database
            adapter = new NewsListAdapter(getContext());
            recyclerView.setAdapter(adapter);
        }

        // Remove shadow from Toolbar
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);

        // setElevation exists only from Lollipop. This toolbar is looked up outside the fragment's
        // own view, so the change stays after the fragment is gone.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
        }

        return root;
    }
}
