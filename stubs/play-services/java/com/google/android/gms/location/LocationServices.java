// Stand-in for Google Play services' LocationServices: answers location questions from Android's
// LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The settings check ignores the request and answers at once from whether GPS or network location
 * is on, while Play services checks what the request's priority needs.
 */
public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");

    /** Answers RESOLUTION_REQUIRED (6) when neither GPS nor network location is on, else SUCCESS (0). */
    public static final SettingsApi SettingsApi = LocationServices::checkLocationSettings;

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    private static PendingResult<LocationSettingsResult> checkLocationSettings(
            GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = manager != null
                && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
        Status status = new Status(enabled ? 0 : 6);
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
