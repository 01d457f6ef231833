// Stand-in for Google Play services' AndroidAppUri: reads the package and the deep link out of an
// android-app://package/scheme/host/path URI.
package com.google.android.gms.appindexing;

import android.net.Uri;

import java.util.List;

public final class AndroidAppUri {
    private final Uri uri;

    private AndroidAppUri(Uri uri) {
        this.uri = uri;
    }

    /** Throws IllegalArgumentException unless the URI is android-app:// with a package. */
    public static AndroidAppUri newAndroidAppUri(Uri uri) {
        if (!"android-app".equals(uri.getScheme()) || uri.getAuthority() == null
                || uri.getAuthority().isEmpty()) {
            throw new IllegalArgumentException("Not an android-app URI: " + uri);
        }
        return new AndroidAppUri(uri);
    }

    public String getPackageName() {
        return uri.getAuthority();
    }

    /** scheme://host/path (with the query and fragment kept), or null without a scheme segment. */
    public Uri getDeepLinkUri() {
        List<String> segments = uri.getPathSegments();
        if (segments.isEmpty()) {
            return null;
        }
        Uri.Builder builder = new Uri.Builder().scheme(segments.get(0));
        if (segments.size() > 1) {
            builder.authority(segments.get(1));
        }
        for (String segment : segments.subList(Math.min(2, segments.size()), segments.size())) {
            builder.appendPath(segment);
        }
        builder.encodedQuery(uri.getEncodedQuery());
        builder.encodedFragment(uri.getEncodedFragment());
        return builder.build();
    }

    @Override
    public String toString() {
        return uri.toString();
    }
}
