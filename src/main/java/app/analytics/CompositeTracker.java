package app.analytics;

import android.app.Activity;
import android.content.Context;

import kotlin.collections.SetsKt;

import java.util.Set;

/**
 * Allows to log information, errors and navigation on several analytics servers.
 *
 */
public final class CompositeTracker implements LoggerProvider.Logger {

    private final Set<LoggerProvider.Logger> trackers;

    /**
     * Initializes the list of trackers.
     * @param context the context of the calling application needed for some library to init.
     */
    public CompositeTracker(Context context) {
        // The set holds only the Firebase tracker; every log call below fans out to each member in
        // turn.
        trackers = SetsKt.setOf(new FirebaseTracker(context));
    }

    @Override
    public void logScreen(Activity activity, String name) {
        // An exception thrown by one tracker stops the loop, so later trackers miss the call.
        for (LoggerProvider.Logger logger : trackers) {
            logger.logScreen(activity, name);
        }
    }

    /**
     * @see LoggerProvider.Logger
     */
    @Override
    public void logEvent(String category, String description) {
        for (LoggerProvider.Logger logger : trackers) {
            logger.logEvent(category, description);
        }
    }

    /**
     * @see LoggerProvider.Logger
     */
    @Override
    public void logError(String description, Throwable exception) {
        for (LoggerProvider.Logger logger : trackers) {
            logger.logError(description, exception);
        }
    }

    /**
     * @see LoggerProvider.Logger
     */
    @Override
    public void logMessage(String description) {
        for (LoggerProvider.Logger logger : trackers) {
            logger.logMessage(description);
        }
    }
}
