// Stand-in for Google Maps' BitmapDescriptor: a marker icon, here only the hue of a default pin.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    private final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }

    @Override
    public String toString() {
        return "BitmapDescriptor(hue=" + hue + ")";
    }
}
