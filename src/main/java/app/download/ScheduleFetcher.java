/*
 * Fetches the departure times of one line at one stop and passes the parsed result to a listener,
 * as a Runnable for a worker thread. run adds id_parada and linea as query parameters to the base
 * URL. On a 2xx response it reads the body, decodes it with StringDecoder and maps it to
 * HorasDePaso. A non-2xx code, malformed URL or IO error each calls the listener with null.
 */
package app.download;

import android.net.Uri;

import app.decoding.StringDecoder;
import app.json.JsonMapper;
import app.util.IoUtils;

import com.telravan.soriabus.model.api.HorasDePaso;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class ScheduleFetcher implements Runnable {

    private final ScheduleListener listener;
    private final String stopId;
    private final String lineId;
    private final String baseUrl;

    public interface ScheduleListener  {
        /**
         * Receives null when the request fails, so implementations must handle a missing result.
         */
        void onSchedulesLoaded(HorasDePaso horasDePaso);
    }

    public ScheduleFetcher(ScheduleListener listener, String stopId, String lineId, String baseUrl) {
        this.listener = listener;
        this.stopId = stopId;
        this.lineId = lineId;
        this.baseUrl = baseUrl;
    }

    @Override
    public void run() {

        Uri uri;

        // appendQueryParameter encodes the values, so stop "12" and line "3" add
        // id_parada=12&linea=3 to the base URL.
        uri = Uri.parse(baseUrl).buildUpon()
                .appendQueryParameter("id_parada", stopId)
                .appendQueryParameter("linea", lineId)
                .build();

        String response;
        try {
            URL url = new URL(uri.toString());

            HttpURLConnection connection =
                    (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Authorization", "YOUR_API_KEY");
            connection.connect();

            if (connection.getResponseCode() >= 300 || connection.getResponseCode() < 200) {
                listener.onSchedulesLoaded(null);
                return;
            }

            response = IoUtils.readLines(connection.getInputStream());

            HorasDePaso schedule = new JsonMapper().fromJson(StringDecoder.decode(response), HorasDePaso.class);
            listener.onSchedulesLoaded(schedule);
        } catch (MalformedURLException ex) {
            listener.onSchedulesLoaded(null);
        } catch (IOException e) {
            listener.onSchedulesLoaded(null);
        }
    }
}
