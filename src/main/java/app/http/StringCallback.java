package app.http;

/**
 * Interface to be passed to a function that fetch a string from HTTP and need a callback to handle
 * the result.
 *
 */
public interface StringCallback {
    /**
     * Receives the fetched text, which may be an exception message when the fetch failed.
     */
    void onResult(String result);
}
