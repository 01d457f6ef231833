package com.telravan.soriabus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

import app.cache.ResourceCache;
import app.download.FileDownloader;

import com.telravan.soriabus.model.base.Linea;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stub API server on the port the app's strings name, a wait that runs
 * the main looper, and the first-run download done through the app's own FileDownloader.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    private static ApiServer server;

    /**
     * The view model factory is a process-wide singleton holding the first test's application;
     * Robolectric makes a new application for every test.
     */
    @Before
    public void resetViewModelFactory() throws Exception {
        // Found by its private name; this breaks if the field is renamed.
        Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // With the field null, the next lookup builds a factory on this test's application.
        instance.set(null, null);
    }

    @After
    public void tearDownServer() {
        stopServer();
    }

    public static void startServer() {
        startServer(ApiServer.DEFAULT_DATA_DIR);
    }

    public static void startServer(File dataDir) {
        // Stops any running server first, so restarting on another data dir does not clash on the
        // port.
        stopServer();
        server = ApiServer.start(ApiServer.DEFAULT_PORT, dataDir);
    }

    public static void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs the main looper, its clock going with real time, until the condition holds, for 20 seconds at most. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A 20 s real-time cap. The looper clock and the wall clock each step 20 ms per round.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked again after the timeout, so one met on the last round passes.
        assertTrue("waited for " + what, condition.getAsBoolean());
    }

    /** Lets posted work and background callbacks settle for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Ends by wall clock, with the looper clock moved on by about the same time.
        waitFor("time", () -> System.currentTimeMillis() >= end);
    }

    /** Stores the lines, stops, holidays and each line's routes as the first run does. */
    public static void downloadData() {
        Context context = RuntimeEnvironment.getApplication();
        // Kept in an array so the lambda can change it. &= keeps false once any download fails.
        boolean[] ok = {true};
        FileDownloader.DownloadListener listener = (path, success) -> ok[0] &= success;
        new FileDownloader(context, "getLiveResource/lineas", listener).run();
        new FileDownloader(context, "getLiveResource/paradas", listener).run();
        new FileDownloader(context, "getFestivos", listener).run();
        // Read after the lineas download. Without that file getLineas gives null and this loop
        // throws.
        for (Linea line : ResourceCache.getLineas(context).getLineas()) {
            new FileDownloader(context, ResourceCache.trayectosResource(line.getId()), listener).run();
        }
        // One check at the end, so every download runs even after a failure.
        assertTrue("download", ok[0]);
    }
}
