package app.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Allows to log analytics data in the firebase servers.
 *
 */
public final class FirebaseTracker implements LoggerProvider.Logger {
    private final FirebaseAnalytics analytics;
    private final String errorCategory;
    private final Context context;

    /**
     * Initializes the tracker.
     * @param context the context of the calling application needed for some library to init.
     */
    public FirebaseTracker(Context context) {
        this.context = context;
        this.errorCategory = "Error";

        // Obtained once here and reused for every event of this tracker.
        FirebaseAnalytics instance = FirebaseAnalytics.getInstance(context);
        this.analytics = instance;
    }

    /**
     * Tracks the screen visited by the main app.
     * @param activity the activity related to the screen tracked, may be null.
     * @param name the name of the screen tracked or the visible fragment name.
     */
    @Override
    public void logScreen(Activity activity, String name) {
        // Screens with no activity are dropped, since the screen call needs one.
        if (activity != null) {
            analytics.setCurrentScreen(activity, name, null);
        }
    }

    /**
     * @see LoggerProvider.Logger
     */
    @Override
    public void logEvent(String category, String description) {
        Bundle item = new Bundle();
        // The category is ignored; the description is used as the event name with an empty bundle.
        analytics.logEvent(description, item);
    }

    /**
     * @see LoggerProvider.Logger
     */
    @Override
    public void logError(String description, Throwable exception) {
        Bundle item = new Bundle();
        item.putString("item_category", this.errorCategory);
        // The exception must not be null; its message may be null, which is stored as the item
        // name.
        item.putString("item_name", exception.getMessage());
        analytics.logEvent(description, item);

        // Besides the analytics event, the exception is also sent to the crash reporter.
        FirebaseCrashlytics.getInstance().recordException(exception);
    }

    /**
     * @see LoggerProvider.Logger
     */
    @Override
    public void logMessage(String description) {
        Bundle item = new Bundle();
        // Plain messages are tagged with the same "Error" category as errors.
        item.putString("item_category", this.errorCategory);
        analytics.logEvent(description, item);
    }
}
