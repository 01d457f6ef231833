/*
 * Drives MainActivity under Robolectric. It covers drawer navigation and back-stack order, the
 * share action, stop links opened directly and through SplashActivity, and the update dialog built
 * from the stub server's latest_version.json. start resets the static selected position, builds
 * the activity and settles 200 ms, and content reads whichever fragment fills content_frame. Tests
 * that open stops or lines first run startServer and downloadData. The update tests serve a copy
 * of the stub data from a temporary folder, so latest_version.json can be rewritten without
 * touching the stub files.
 */
package com.telravan.soriabus.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.R;
import com.telravan.soriabus.presentation.favorites.FavoritesFragment;
import com.telravan.soriabus.presentation.feedback.FeedbackFragment;
import com.telravan.soriabus.presentation.info.InfoFragment;
import com.telravan.soriabus.presentation.map.MapFragment;
import com.telravan.soriabus.presentation.news.NewsListFragment;
import com.telravan.soriabus.presentation.settings.SettingsFragment;
import com.telravan.soriabus.presentation.splash.SplashActivity;
import com.telravan.soriabus.presentation.stopdetail.LineFragment;
import com.telravan.soriabus.presentation.stopdetail.LinesFragment;
import com.telravan.soriabus.presentation.stopdetail.StopDetailFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

public class MainActivityTest extends AppTestCase {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Index i matches drawer menu item i and drawer_list_titles[i]; index 0, favourites, is the
     * screen the activity starts on.
     */
    private static final Class<?>[] SCREENS = {FavoritesFragment.class, LinesFragment.class,
            MapFragment.class, NewsListFragment.class, SettingsFragment.class, InfoFragment.class,
            FeedbackFragment.class};

    private static MainActivity start(Intent intent) {
        // The selected position is static and outlives each activity, so it is reset to make every
        // start open on favourites.
        MainActivity.setSelectedPosition(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets fragment transactions and posted work finish before the caller inspects the
        // activity.
        settle(200);
        return activity;
    }

    private static Fragment content(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Targets MainActivity explicitly, so intent resolution is bypassed;
     * stopLinkReachesMainThroughSplash checks resolution separately.
     */
    private static Intent view(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
    }

    @Test
    public void drawerItemsOpenTheirScreensAndBackReturnsToFavourites() {
        startServer();
        downloadData();
        MainActivity activity = start(null);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        String[] titles = activity.getResources().getStringArray(R.array.drawer_list_titles);
        // Starts at 1 because item 0 is already showing. Each round opens screen i, checks its
        // fragment and toolbar subtitle, presses back, and expects favourites with titles[0]
        // again.
        for (int i = 1; i < SCREENS.length; i++) {
            activity.onNavigationItemSelected(menu.getItem(i));
            settle(200);
            assertEquals(SCREENS[i], content(activity).getClass());
            assertEquals(titles[i], MainActivity.toolbar.getSubtitle().toString());
            activity.onBackPressed();
            settle(200);
            assertEquals(FavoritesFragment.class, content(activity).getClass());
            assertEquals(titles[0], MainActivity.toolbar.getSubtitle().toString());
        }
        // Back from favourites is the only step that finishes the activity.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromALineShowsLinesThenFavouritesThenLeaves() {
        startServer();
        downloadData();
        MainActivity activity = start(null);
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        activity.onNavigationItemSelected(menu.getItem(1));
        // Waits until the lines list exists and shows 3 rows before tapping its first card.
        waitFor("lines", () -> activity.findViewById(R.id.resumen_list) != null
                && ((ListView) activity.findViewById(R.id.resumen_list)).getChildCount() == 3);
        ((ListView) activity.findViewById(R.id.resumen_list)).getChildAt(0)
                .findViewById(R.id.cardview_item_lineas).performClick();
        waitFor("line", () -> content(activity) instanceof LineFragment);

        // Back from a line returns to the lines list with drawer item 1 checked; the next back
        // returns to favourites with item 0 checked.
        activity.onBackPressed();
        settle(200);
        assertEquals(LinesFragment.class, content(activity).getClass());
        assertTrue(menu.getItem(1).isChecked());
        activity.onBackPressed();
        settle(200);
        assertEquals(FavoritesFragment.class, content(activity).getClass());
        assertTrue(menu.getItem(0).isChecked());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareActionSendsShareText() {
        startServer();
        MainActivity activity = start(null);
        // Runs the share menu item as if it were tapped.
        MainActivity.toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(activity.getString(R.string.text_share_app), send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void stopLinkOpensStopOrToastsUnknownStopOrBadUrl() {
        startServer();
        downloadData();
        MainActivity activity = start(view("https://transit-web.example/parada/3/plaza-mayor"));
        Fragment stop = content(activity);
        assertEquals(StopDetailFragment.class, stop.getClass());
        assertEquals("3", stop.getArguments().getSerializable("KEY_STOP_ID"));

        // A stop id absent from the downloaded stops gives the parada_no_existe toast rather than
        // a screen.
        start(view("https://transit-web.example/parada/999/nada"));
        assertEquals(activity.getString(R.string.parada_no_existe), ShadowToast.getTextOfLatestToast());
        // A link with no id and a link outside the stop path both give url_invalida; the toast
        // shadow is reset before each one, so the check reads that start's toast, and the message
        // names the failing link.
        for (String bad : new String[] {"https://transit-web.example/parada/", "https://transit-web.example/x"}) {
            ShadowToast.reset();
            start(view(bad));
            assertEquals(bad, activity.getString(R.string.url_invalida), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void stopLinkReachesMainThroughSplash() {
        startServer();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://transit-web.example/parada/3/x"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // Checks that the manifest routes a browsable VIEW link to SplashActivity.
        assertEquals(SplashActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(link, 0).activityInfo.name);

        // Puts preferences into a state in which the splash goes straight on to MainActivity; the
        // wait on isFinishing below confirms that it does.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_v300_show_ftu", false).putInt("version_code", 34001)
                .putLong("pref_key_last_sync", System.currentTimeMillis()).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, link).setup().get();
        waitFor("main", splash::isFinishing);
        Intent main = shadowOf(splash).getNextStartedActivity();
        // The forwarded intent keeps the link's action and data, so MainActivity can open the
        // stop.
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, main.getAction());
        assertEquals(link.getData(), main.getData());
    }

    /**
     * Copies every stub data file into the temporary folder, replacing any already there, and
     * restarts the server on the copy; the path is returned so a test can rewrite files while the
     * server runs.
     */
    private Path serverOnDataCopy() throws Exception {
        Path data = tmp.getRoot().toPath();
        for (File f : new File("stubs/api-server/data").listFiles()) {
            Files.copy(f.toPath(), data.resolve(f.getName()), StandardCopyOption.REPLACE_EXISTING);
        }
        startServer(data.toFile());
        return data;
    }

    /**
     * Writes a version file in which both date and lastMajorVersion are JSON strings.
     */
    private static void writeVersion(Path data, String date, String version) throws Exception {
        Files.writeString(data.resolve("latest_version.json"),
                "{\"date\": \"" + date + "\", \"lastMajorVersion\": \"" + version + "\"}");
    }

    @Test
    public void newerVersionShowsUpdateDialogWithReleaseNotes() throws Exception {
        // A lastMajorVersion of 35000 has to produce the dialog.
        writeVersion(serverOnDataCopy(), "2026-09-01", "35000");
        start(null);
        // Waits because the version check completes on a later looper turn, not during start.
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // endsWith allows whatever text the dialog puts before the release notes.
        assertTrue(message, message.endsWith("\n\nNueva versión: horarios más rápidos, mapa renovado"
                + " y avisos de incidencias en favoritos."));
    }

    /** Neither the default data nor a newer date without a higher version shows the dialog. */
    @Test
    public void noNewerVersionShowsNoUpdateDialog() throws Exception {
        Path data = serverOnDataCopy();
        start(null);
        // Gives the version check 1.5 seconds to finish, so that no dialog after it means none was
        // shown.
        settle(1500);
        assertNull(ShadowDialog.getLatestDialog());
        // A newer date with lastMajorVersion "1" must still show no dialog, so the date alone
        // never triggers it.
        writeVersion(data, "2026-09-01", "1");
        start(null);
        settle(1500);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
