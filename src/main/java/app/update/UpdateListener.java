package app.update;

/**
 * Listener to notify an update message about new version available.
 *
 */
public interface UpdateListener {
    /**
     * Receives the release notes text, or null when no update is available.
     */
    void onResult(String notes);
}
