package app.http;

import app.util.IoUtils;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Provides methods for get responses from an HTTP request.
 *
 */
public class HttpFetcher {

    /***
     * Performs and HTTP GET request and returns the response as a String
     * Useful to get JSON without pare the fields.
     *
     * @param urlString the address where is the JSON.
     * @param authorization the value of the Authorization header, or null to send none.
     * @return a string with the HTTP response, or the text of the exception if the request fails.
     */
    public String fetch(String urlString, String authorization) {

        // Any failure, including a malformed address or an unreachable host, is caught below and
        // returned as text, so callers cannot tell an error string from a real body by type alone.
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            if(authorization != null) {
                connection.setRequestProperty("Authorization", authorization);
            }
            connection.connect();
            // Lines are joined without separators, so the returned body never contains line
            // breaks.
            return IoUtils.readLines(new BufferedInputStream(connection.getInputStream()));
        } catch (Exception e) {
            // Returns the exception's text instead of throwing; JSON parsing by the caller will
            // then fail on it.
            return e.toString();
        }

    }
}
