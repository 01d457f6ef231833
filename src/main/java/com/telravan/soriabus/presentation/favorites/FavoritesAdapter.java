/*
 * Renders the saved favourite stops as a list and turns taps into navigation. Each row is either a
 * stop card, showing the stop id, name and the lines serving it from ResourceCache, or, for the
 * trailing marker whose stop id is FLAG_ADD_MORE_ITEM, a button leading to the lines screen. One
 * onClick handles both kinds of view, telling them apart by view id, and replaces the main content
 * frame with a new fragment pushed on the back stack.
 */
package com.telravan.soriabus.presentation.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.LoggerProvider;
import app.cache.ResourceCache;
import app.util.CollectionsKt;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.Favorite;
import com.telravan.soriabus.model.base.Parada;
import com.telravan.soriabus.presentation.MainActivity;
import com.telravan.soriabus.presentation.stopdetail.LinesFragment;
import com.telravan.soriabus.presentation.stopdetail.SimpleLineViewFactory;
import com.telravan.soriabus.presentation.stopdetail.StopDetailFragment;

import java.util.List;

public class FavoritesAdapter extends ArrayAdapter<Favorite> implements View.OnClickListener
{
    private final LoggerProvider.Logger tracker;

    /**
     * The same list object is passed to ArrayAdapter, so the row positions from getView index it
     * directly in onClick.
     */
    private List<Favorite> favorites;
    private final AppCompatActivity activity;

    public FavoritesAdapter(AppCompatActivity activity, List<Favorite> data)
    {
        super(activity, 0, data);

        this.tracker = LoggerProvider.getLogger(activity);

        this.favorites = data;
        this.activity = activity;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        Favorite item = getItem(position);

        // convertView is never reused; each call inflates a new row, so the line views appended
        // below start in an empty container.
        View itemView;

        // FavoritesFragment appends the marker after the real favourites, so this branch renders
        // the last row.
        if (item.getStopId().equals("FLAG_ADD_MORE_ITEM"))
        {
            // Add more favorites item and button
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_add_more_favorite, parent, false);
            Button button = itemView.findViewById(R.id.add_more_button);
            button.setOnClickListener(this);

        }
        else
        {
            // Normal favorite item
            itemView = LayoutInflater.from(getContext()).inflate(R.layout.item_favorite, parent, false);

            TextView stopName = itemView.findViewById(R.id.stop_name_favorite);
            stopName.setText(item.getStopId() + " - " + item.getStopName());

            // Looks up the full stop by its id to get its connecting lines; each line becomes a
            // small view added to the row.
            Parada stop = ResourceCache.findParada(getContext(), item.getStopId());

            SimpleLineViewFactory lineFactory = new SimpleLineViewFactory(getContext());

            LinearLayout linear = itemView.findViewById(R.id.linear_correspondencias_favorite);

            CollectionsKt.forEachItem(stop.getCorres(), line -> linear.addView(lineFactory.createLineItem(line, linear)));

            CardView card = itemView.findViewById(R.id.cardview_item_favorite);
            // The position is stored on the card so onClick can find which favourite was tapped.
            card.setTag(position);
            card.setOnClickListener(this);

            // The stop name becomes the transition name that onClick passes to addSharedElement,
            // which animates the card into the stop detail screen.
            ViewCompat.setTransitionName(card, item.getStopName());
        }

        return itemView;
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        if (id == R.id.add_more_button)
        {
            this.tracker.logEvent("Buttons", "GoToLineas_FromFavorite");

            FragmentManager manager = this.activity.getSupportFragmentManager();

            Fragment linesFragment = new LinesFragment();

            MainActivity.setSelectedPosition(1);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_frame, linesFragment);
            // Added to the back stack under FavoritesFragment's simple name, so Back pops the
            // lines screen and shows the favourites again.
            transaction.addToBackStack(FavoritesFragment.class.getSimpleName());
            transaction.commit();
        }
        else if (id == R.id.cardview_item_favorite)
        {
            Favorite item = this.favorites.get((int)v.getTag());

            this.tracker.logEvent("Favorites", "Used_Favorite_" + item.getStopId());

            Parada parada = ResourceCache.findParada(this.getContext(), item.getStopId());

            Fragment stopDetailFragment = new StopDetailFragment();

            Bundle bundle = new Bundle();
            // The detail fragment receives the whole Parada under KEY_STOP_ID, not just the stop
            // id.
            bundle.putSerializable("KEY_STOP_ID", parada);
            stopDetailFragment.setArguments(bundle);

            MainActivity.setSelectedPosition(1);
            FragmentManager manager = this.activity.getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.replace(R.id.content_frame, stopDetailFragment);
            transaction.addSharedElement(v, ViewCompat.getTransitionName(v));
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
}
