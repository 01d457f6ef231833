package app.update;

import android.content.Context;

import app.http.HttpFetcher;
import app.util.IoUtils;
import app.util.VersionUtils;

import com.telravan.soriabus.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * Allows checking if there is an update related to the current version and to know what is new on
 * the update.
 *
 */
public class UpdateChecker {

    /**
     * Checks in the remote json file if there is a new version available than the one currently in
     * the app.
     *
     * @param context of the app.
     * @return null if there is no new version or the text of the main version change if there is a
     * new version available.
     */
    public static String checkForUpdate(Context context) {
        String checkUpdateUrl = context.getString(R.string.cloud_soria_bus_main_json);
        // A failed fetch yields exception text, which makes the JSON parse below throw and the
        // method return null.
        String jsonResult = new HttpFetcher().fetch(checkUpdateUrl, null);
        try {
            JSONObject mainJson = new JSONObject(jsonResult);
            String dateOfCloudJson = mainJson.getString("date");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date dateParseCloud = format.parse(dateOfCloudJson);

            // The field is read as a string and parsed, so a numeric JSON value or non-numeric
            // text both end in the catch.
            int lastMajorVersion = Integer.parseInt(mainJson.getString("lastMajorVersion"));

            String mainRawJson = IoUtils.readString(context.getResources().
                    openRawResource(R.raw.soria_bus_main));
            JSONObject rawJson = new JSONObject(mainRawJson);

            String rawDateStr = rawJson.getString("date");
            Date rawDateParsed = format.parse(rawDateStr);

            // Both conditions are required: a newer cloud date alone, without a higher version
            // than the installed code, reports no update.
            if (dateParseCloud.after(rawDateParsed) &&
                    lastMajorVersion > VersionUtils.getVersionCode(context)) {
                // There is an update, we get the related text and return it.
                String releaseNotesUrl = context.getString(R.string.cloud_soria_bus_release_notes);
                jsonResult = new HttpFetcher().fetch(releaseNotesUrl, null);
                JSONObject notesJson = new JSONObject(jsonResult);
                // The notes key is built from the version, for example version 42 reads
                // "release42".
                return notesJson.getString("release" + lastMajorVersion);
            }
        } catch (Exception e) {
            // Any parse, network or missing-field error is swallowed and treated as no update.
            e.printStackTrace();
        }
        return null;
    }

}
