// Stand-in for Google Maps' CameraPosition: the point the camera looks at and its zoom.
package com.google.android.gms.maps.model;

/**
 * Keeps no tilt or bearing, and build accepts a null target, which Google Maps rejects with
 * NullPointerException.
 */
public final class CameraPosition {
    private final LatLng target;
    private final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "CameraPosition(" + target + ", zoom=" + zoom + ")";
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
