package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.analytics.LoggerProvider;
import app.cache.ResourceCache;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Checks if a date is listed in the calendar of holidays, read from the synchronized data or, when
 * there is none, from the bundled file.
 *
 */
public class HolidayChecker {

    /**
     * Shared SimpleDateFormat is not thread safe; concurrent calls may format or parse wrongly.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");

    private static void saveSyncTime(Context context) {
        // The sync time is stored as epoch milliseconds, which are the same in every time zone.
        Calendar instance =
                Calendar.getInstance(TimeZone.getTimeZone("CET"));
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putLong("pref_key_last_sync", instance.getTimeInMillis());
        edit.apply();
    }

    /**
     * Checks if a date is holiday.
     * @param context the context of the calling application needed for some library to init.
     * @param calendar contains the date to be checked.
     * @return true if the date passed belongs to a day that is a holiday, false otherwise.
     */
    public static boolean isHoliday(Context context, Calendar calendar) {
        // Dates are compared as day-month-year text, so the time of day is ignored.
        dateFormat.setTimeZone(calendar.getTimeZone());
        String dateString = dateFormat.format(calendar.getTime());
        ArrayList<Date> holidays = loadHolidays(context);
        // Invalid holiday data makes every day count as a working day.
        if (holidays == null) {
            return false;
        }
        for (Date date : holidays) {
            if (dateString.equals(dateFormat.format(date))) {
                return true;
            }
        }
        return false;
    }

    private static ArrayList<Date> loadHolidays(Context context) {
        LoggerProvider.Logger logger = LoggerProvider.getLogger(context);
        ArrayList<Date> vacations = new ArrayList<>();
        String inputString = ResourceCache.getFestivos(context);
        if (inputString == null) {
            // Falls back to the bundled file only when no synchronized data exists, not when it is
            // invalid.
            inputString = IoUtils.readString(IoUtils.openAsset("festivos.json"));
        }
        try {
            JSONObject holidaysWrapper = new JSONObject(inputString);
            // Required fields; a missing one makes the data invalid.
            holidaysWrapper.getString("lastFestivo");
            // Both values are only checked for presence; their content is not used.
            holidaysWrapper.getString("updated");
            JSONArray array = holidaysWrapper.getJSONArray("festivos");
            for (int i = 0; i < array.length(); i++) {
                String dateStr = array.getString(i);
                Date parsedDate = dateFormat.parse(dateStr);
                vacations.add(parsedDate);
            }
        } catch (Exception e) {
            logger.logMessage("Statics_Festivos_Wrong_Json");
            // Recording a sync time on invalid data is done even though no valid calendar was
            // loaded.
            saveSyncTime(context);
            return null;
        }
        return vacations;
    }
}
