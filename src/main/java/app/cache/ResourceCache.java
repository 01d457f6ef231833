/*
 * Reads API responses that were saved as app-private files and turns them into model objects. Each
 * public getter builds a resource path and passes it to readResource. That method maps the path to
 * a file name and reads the text, decoding it when asked, and the getter then parses the result
 * with JsonMapper. The file name follows the same slash-stripping rule FileDownloader uses when
 * writing. An empty result means the file could not be read, and getters then return null.
 */
package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.analytics.LoggerProvider;
import app.decoding.StringDecoder;
import app.json.JsonMapper;
import app.util.IoUtils;

import com.telravan.soriabus.model.api.Lineas;
import com.telravan.soriabus.model.api.Paradas;
import com.telravan.soriabus.model.api.Trayectos;
import com.telravan.soriabus.model.base.Parada;

import java.io.FileInputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class ResourceCache {

    /**
     * Builds the path for one line's routes, so line "7" gives the file name
     * "getLiveResourcetrayectos?id_linea=7" once the slashes are stripped.
     */
    public static String trayectosResource(String lineId) {
        return "getLiveResource/trayectos?id_linea=" + lineId;
    }

    /**
     * Called only after a failed read; it sets the stored "pref_key_last_sync" value to 0.
     */
    private static void resetSyncTime(Context context) {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        calendar.add(Calendar.DAY_OF_MONTH, -2);
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong("pref_key_last_sync", 0L);
        edit.apply();
    }

    public static String getFestivos(Context context) {

        String path = "getFestivos";

        // Holidays are read without decoding, unlike the other resources, and returned as raw
        // text.
        String response = readResource(context, path, false);

        if (response.equals(""))
            return null;

        return response;
    }

    public static Lineas getLineas(Context context) {

        String path = "getLiveResource/lineas";
        String response = readResource(context, path, true);

        if (response.equals(""))
            return null;

        return new JsonMapper().fromJson(response, Lineas.class);
    }

    public static Paradas getParadas(Context context) {

        String path = "getLiveResource/paradas";
        String response = readResource(context, path, true);
        if (response.equals(""))
            return null;

        return new JsonMapper().fromJson(response, Paradas.class);
    }

    /**
     * Returns the first stop whose id equals id_parada, or null if none matches; the stops file is
     * read and parsed again on every call.
     */
    public static Parada findParada(Context context, String id_parada) {

        Parada parada = null;
        // With the stops file absent getParadas returns null, and no stop is found.
        Paradas stops = getParadas(context);
        List<Parada> paradas = stops != null ? stops.getParadas() : Collections.<Parada>emptyList();

        for (Parada p: paradas) {
            if (p.getId().equals(id_parada)) {
                parada = p;
                break;
            }
        }

        return parada;
    }

    /**
     * Returns the file's text, decoded with StringDecoder when encoded is true. Any exception
     * yields "", and callers treat an empty file the same way.
     */
    private static String readResource(Context context, String path, boolean encoded) {

        String response = "";
        LoggerProvider.Logger logger = LoggerProvider.getLogger(context);
        try {
            // For example, "getLiveResource/paradas" becomes the file "getLiveResourceparadas".
            String toPathFile = path.replace("/", "");
            FileInputStream fIn = context.openFileInput(toPathFile);

            if (encoded)
                response = StringDecoder.decode(IoUtils.readString(fIn));
            else
                response = IoUtils.readString(fIn);
        } catch (Exception ex) {
            // The log message carries the original path with its slashes, not the file name.
            logger.logMessage("Request_NotFoundInDevice_" + path);
            resetSyncTime(context);
        }

        return response;
    }

    public static Trayectos getTrayectos(Context context, String id_line) {

        String path = trayectosResource(id_line);

        String response = readResource(context, path, true);

        if (response.equals(""))
            return null;

        return new JsonMapper().fromJson(response, Trayectos.class);
    }
}
