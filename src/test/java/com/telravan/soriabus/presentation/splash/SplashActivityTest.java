/*
 * Tests the splash activity's start-up paths. These are the first run with its intro pager and
 * full download, a failed first download and its retry, and recreation during a download. The
 * later-start paths are a recent sync, an old sync and no stored data at all. Each path is chosen
 * by whether the stub server runs and by values written to the default shared preferences before
 * launch. Outcomes are read from the enter or retry button, the error block, the resource cache
 * and the next activity Robolectric recorded.
 */
package com.telravan.soriabus.presentation.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import app.cache.ResourceCache;

import com.telravan.soriabus.R;
import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.application.SoriaBusApplication;
import com.telravan.soriabus.presentation.MainActivity;

import apistub.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SplashActivityTest extends AppTestCase {

    /**
     * Launches with a MAIN/LAUNCHER intent and returns the controller, so tests can recreate or
     * destroy the activity.
     */
    private static ActivityController<SplashActivity> start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup();
    }

    private static SplashActivity launch() {
        return start().get();
    }

    @Test
    public void firstRunShowsIntroDownloadsEverythingAndEntersMain() {
        startServer();
        SplashActivity splash = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof SoriaBusApplication);
        ViewPager pager = splash.findViewById(R.id.splash_pager);
        assertEquals(6, pager.getAdapter().getCount());

        Button enter = splash.findViewById(R.id.splash_ftu_success_button);
        // The shared button only becomes visible once the downloads end, and its label tells
        // success from failure.
        waitFor("enter button", () -> enter.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.entrar), enter.getText().toString());
        assertEquals(3, ResourceCache.getLineas(splash).getLineas().size());
        assertNotNull(ResourceCache.getParadas(splash));
        assertNotNull(ResourceCache.getFestivos(splash));
        assertEquals(2, ResourceCache.getTrayectos(splash, "1").getTrayectos().size());

        enter.performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunFailedDownloadOffersRetry() {
        // No server is started here, so the first-run download fails and the shared button becomes
        // a retry.
        SplashActivity splash = launch();
        Button button = splash.findViewById(R.id.splash_ftu_success_button);
        waitFor("retry button", () -> button.getVisibility() == View.VISIBLE);
        assertEquals(splash.getString(R.string.reintentar), button.getText().toString());
        assertEquals(splash.getString(R.string.error_internet_splash),
                ((TextView) splash.findViewById(R.id.splash_welcome_text)).getText().toString());
    }

    @Test
    public void firstRunFailedAndClosedDownloadsOnNextLaunchSameDay() {
        ActivityController<SplashActivity> failed = start();
        Button retry = failed.get().findViewById(R.id.splash_ftu_success_button);
        waitFor("retry button", () -> retry.getVisibility() == View.VISIBLE);
        // The failed activity is fully destroyed before the server starts, so the next launch is a
        // separate start on the same day.
        failed.pause().stop().destroy();

        startServer();
        SplashActivity splash = launch();
        Button enter = splash.findViewById(R.id.splash_ftu_success_button);
        waitFor("enter button", () -> enter.getVisibility() == View.VISIBLE);
        // The second launch must still run the first-run download rather than treat the day as
        // synced.
        assertEquals(splash.getString(R.string.entrar), enter.getText().toString());
        enter.performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, ResourceCache.getLineas(splash).getLineas().size());
    }

    /** Recreated while the download hangs, the splash waits for that download and starts no other. */
    @Test
    public void recreatedDuringDownloadWaitsForIt() throws Exception {
        // Copy-on-write because the accept thread adds to the list while the test thread reads it.
        List<Socket> requests = new CopyOnWriteArrayList<>();
        ActivityController<SplashActivity> splash;
        // Listens on the API port on loopback but never answers, so each request the app makes is
        // held open. Closing the socket at the end of the try block makes accept throw, which ends
        // the loop.
        try (ServerSocket hanging = new ServerSocket(ApiServer.DEFAULT_PORT, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try {
                    while (true) requests.add(hanging.accept());
                } catch (IOException closed) {
                    // The test is done with it.
                }
            }).start();
            splash = start();
            // The first download is expected to open three connections.
            waitFor("three downloads", () -> requests.size() == 3);
            splash.recreate();
            settle(1500);
            // After recreation and the settle period no new connection has arrived, so the
            // recreated activity reused the download already in progress.
            assertEquals(3, requests.size());
            // Closing the held connections makes those downloads fail, which the retry button then
            // reflects.
            for (Socket request : requests) request.close();
        }
        Button retry = splash.get().findViewById(R.id.splash_ftu_success_button);
        waitFor("retry button", () -> retry.getVisibility() == View.VISIBLE);
        assertEquals(splash.get().getString(R.string.reintentar), retry.getText().toString());
    }

    @Test
    public void laterStartSameDayGoesStraightToMain() {
        // Marks the intro as done, stores a version code and a sync time of now. No server is
        // started, yet the splash is expected to finish.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_v300_show_ftu", false).putInt("version_code", 34001)
                .putLong("pref_key_last_sync", System.currentTimeMillis()).commit();
        SplashActivity splash = launch();
        waitFor("main", splash::isFinishing);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void laterStartFailedRefreshGoesOnWithYesterdaysData() {
        startServer();
        downloadData();
        stopServer();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_v300_show_ftu", false).putInt("version_code", 34001)
                .putLong("pref_key_last_sync", System.currentTimeMillis() - 86400000L).commit();
        SplashActivity splash = launch();
        waitFor("main", splash::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Main still opens, with the three lines coming from the data downloaded before the server
        // stopped.
        assertEquals(3, ResourceCache.getLineas(splash).getLineas().size());
    }

    @Test
    public void laterStartFailedRefreshWithNoStoredDataShowsRetry() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_v300_show_ftu", false).putInt("version_code", 34001).commit();
        SplashActivity splash = launch();
        View error = splash.findViewById(R.id.splash_error_block);
        waitFor("error block", () -> error.getVisibility() == View.VISIBLE);
        // While the error block shows, the loading block is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, splash.findViewById(R.id.splash_loading_block).getVisibility());

        // The server is started before the tap so that the retry succeeds.
        startServer();
        splash.findViewById(R.id.splash_retry).performClick();
        waitFor("main after retry", splash::isFinishing);
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
