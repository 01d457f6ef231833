/*
 * Runs the launcher path end to end under Robolectric with native graphics, so screens can be
 * drawn to real bitmaps. The steps run in order: start the stub API server, build SplashActivity
 * from a MAIN/LAUNCHER intent, let its download run until the enter button shows, click it, then
 * build MainActivity from the intent the splash started. Each screen goes through show, which
 * prints the toolbar and visible texts through printTexts and writes a PNG. The server is stopped
 * in a finally block, so its port is freed even when a step throws.
 */
package com.telravan.soriabus.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import apistub.ApiServer;

import com.telravan.soriabus.R;
import com.telravan.soriabus.presentation.MainActivity;
import com.telravan.soriabus.presentation.splash.SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its launcher does, in Robolectric (`mvn -Pstart test`): the stub API
 * server, SplashActivity from the MAIN/LAUNCHER intent, its first-run download, the enter button and
 * MainActivity. Prints what each screen shows and saves it as target/start/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        ApiServer server = ApiServer.start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
            show(splash, "1-splash");
            // Moves the main looper's clock on by one second, so delayed work the splash posted at
            // start runs before polling begins.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Button enter = splash.findViewById(R.id.splash_ftu_success_button);
            // Polls at most 600 times at 50 ms, about 30 seconds of real time, so background
            // download threads can progress between looper runs; the loop ends without asserting
            // if the button never becomes visible.
            for (int i = 0; i < 600 && enter.getVisibility() != View.VISIBLE; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            ((ViewPager) splash.findViewById(R.id.splash_pager)).setCurrentItem(5, false);
            show(splash, "2-splash-result");
            System.out.println("Pressing \"" + enter.getText() + "\"");
            enter.performClick();
            // Robolectric records the started intent but does not launch it, so MainActivity is
            // built here from that same intent.
            Intent next = shadowOf(splash).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            // A fixed 40 rounds of 50 ms, about two seconds, for MainActivity's posted and
            // background work before the capture.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            show(main, "3-main");
        } finally {
            server.stop();
        }
    }

    /**
     * Prints the activity name, the toolbar title and subtitle when a toolbar exists, and the
     * on-screen texts, then renders the decor view into an ARGB bitmap of its current size.
     */
    private static void show(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + ": " + activity.getClass().getSimpleName());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        if (toolbar != null) {
            System.out.println("   toolbar: " + toolbar.getTitle() + " / " + toolbar.getSubtitle());
        }
        printTexts(root, root);
        // Lays the root out again at its current size just before drawing; a zero width or height
        // would make createBitmap throw IllegalArgumentException.
        root.layout(0, 0, root.getWidth(), root.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start/" + name + ".png");
        // Creates target/start on the first capture.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + file);
    }

    /**
     * Walks the tree depth first and prints each non-empty TextView, passing root down so every
     * view is measured against the same window width.
     */
    private static void printTexts(View view, View root) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Prunes hidden subtrees and those lying wholly left or right of the window; for example,
        // with a root 1080 wide, a pager page at x=1080 is skipped. Only horizontal position is
        // checked.
        if (!view.isShown() || at[0] >= root.getWidth() || at[0] + view.getWidth() <= 0) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), root);
            }
        }
    }
}
