/*
 * Checks ResourceCache reads on an application that has no stored resource files: each getter
 * returns null, and reading the lines also resets the stored sync time.
 */
package app.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.telravan.soriabus.AppTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ResourceCacheTest extends AppTestCase {

    /** Missing files read as null, no stop is found, and the sync time is zeroed so the next start downloads again. */
    @Test
    public void missingFilesReadAsNullAndZeroTheSyncTime() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Stores the current time first, so the later read can show that it was reset to 0; the -1
        // default below tells an absent key apart from a stored zero.
        prefs.edit().putLong("pref_key_last_sync", System.currentTimeMillis()).commit();
        assertNull(ResourceCache.getLineas(context));
        assertEquals(0L, prefs.getLong("pref_key_last_sync", -1));
        assertNull(ResourceCache.getParadas(context));
        assertNull(ResourceCache.getTrayectos(context, "1"));
        assertNull(ResourceCache.getFestivos(context));
        assertNull(ResourceCache.findParada(context, "7"));
    }
}
