// Stand-in for Google Maps' PolylineOptions: the points, colour, width and geodesic flag of a line.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no getters such as getPoints, so the options can be read back only through toString, which
 * gives the point count rather than the points.
 */
public final class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private int color = 0xff000000;
    private float width = 10;
    private boolean geodesic;

    public PolylineOptions addAll(Iterable<LatLng> points) {
        for (LatLng point : points) {
            this.points.add(point);
        }
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions geodesic(boolean geodesic) {
        this.geodesic = geodesic;
        return this;
    }

    @Override
    public String toString() {
        return "PolylineOptions(" + points.size() + " points, color=#" + Integer.toHexString(color)
                + ", width=" + width + ", geodesic=" + geodesic + ")";
    }
}
