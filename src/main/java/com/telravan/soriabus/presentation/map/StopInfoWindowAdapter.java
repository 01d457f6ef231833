/*
 * Builds the info window body for a stop marker: a bold, centered black title above a centered
 * gray snippet, stacked in a vertical layout. MapFragment.onMarkerClick sets the title to "id -
 * name" and the snippet before the window opens. A new view is created each time the window is
 * shown.
 */
package com.telravan.soriabus.presentation.map;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class StopInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
    private Context context;
    public StopInfoWindowAdapter(Context context) {
        this.context = context;
    }


    @Override
    public View getInfoContents(Marker marker) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        TextView textTitle = new TextView(context);
        textTitle.setTextColor(Color.BLACK);
        textTitle.setGravity(Gravity.CENTER);
        textTitle.setTypeface(null, Typeface.BOLD);
        // A marker that has not been clicked yet still has its stop id as its title, so the window
        // then shows just the id.
        textTitle.setText(marker.getTitle());

        TextView textSnippet = new TextView(context);
        textSnippet.setTextColor(Color.GRAY);
        textSnippet.setGravity(Gravity.CENTER);
        // A null snippet leaves the second row empty.
        textSnippet.setText(marker.getSnippet());

        linearLayout.addView(textTitle);
        linearLayout.addView(textSnippet);

        return linearLayout;
    }

    @Override
    public View getInfoWindow(Marker marker) {
        // Null keeps the default window frame, so the view from getInfoContents is used only as the content.
        return null;
    }
}
