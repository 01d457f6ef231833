// Stand-in for Google Play services' Status: a status code; its resolution starts nothing.
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /** There is no resolution to show here, so nothing is started. */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
    }

    @Override
    public String toString() {
        return "Status(" + statusCode + ")";
    }
}
