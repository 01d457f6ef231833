// Stand-in for Google Maps' Marker: keeps the position, title, snippet, tag and visibility of a
// marker on a GoogleMap.
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {
    private final LatLng position;
    private final Consumer<Marker> infoWindowShower;
    private String title;
    private String snippet;
    private Object tag;
    private boolean visible = true;

    /** Made by GoogleMap.addMarker, which shows the info window through infoWindowShower. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
        // Only position and title are taken; the icon in options is dropped.
        this.position = options.position;
        this.title = options.title;
        this.infoWindowShower = infoWindowShower;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }

    @Override
    public String toString() {
        return "Marker(" + title + ", " + position + ", tag=" + tag + ", visible=" + visible + ")";
    }
}
