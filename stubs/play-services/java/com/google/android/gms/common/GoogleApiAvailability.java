// Stand-in for Google Play services' GoogleApiAvailability: Google Play services are always available.
package com.google.android.gms.common;

import android.app.PendingIntent;
import android.content.Context;

public final class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /**
     * Always SUCCESS; the library checks the device instead.
     */
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** No error can arise, so none can be resolved. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** No error can arise, so there is no resolution to start: null. */
    public PendingIntent getErrorResolutionPendingIntent(Context context, int errorCode, int requestCode) {
        return null;
    }
}
