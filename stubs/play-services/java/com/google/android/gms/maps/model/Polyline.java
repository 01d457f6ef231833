// Stand-in for Google Maps' Polyline: a line on a GoogleMap made from PolylineOptions, shown or hidden.
package com.google.android.gms.maps.model;

public final class Polyline {
    private final PolylineOptions options;
    private boolean visible = true;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        this.options = options;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    @Override
    public String toString() {
        return "Polyline(" + options + ", visible=" + visible + ")";
    }
}
