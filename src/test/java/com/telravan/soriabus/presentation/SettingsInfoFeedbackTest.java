/*
 * Drives the main activity through its drawer to the settings, info and feedback screens and
 * checks what each one shows or launches. The start helper brings up the stub server and a fresh
 * activity. The open helper picks a drawer item by its index and returns whatever fragment then
 * fills the content frame, so every test depends on the drawer's item order. Intents the screens
 * launch are read back from Robolectric's record of started activities rather than being run.
 */
package com.telravan.soriabus.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.navigation.NavigationView;
import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.R;
import com.telravan.soriabus.presentation.settings.PrefsSubFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsInfoFeedbackTest extends AppTestCase {

    /**
     * Calls the activity's navigation handler directly instead of tapping the drawer, then settles
     * so the fragment transaction has run before the content frame is read.
     */
    private static Fragment open(MainActivity activity, int item) {
        Menu menu = ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu();
        activity.onNavigationItemSelected(menu.getItem(item));
        settle(200);
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static MainActivity start() {
        startServer();
        // Set on the static before the activity is built, so each test starts from the first
        // drawer position whatever an earlier test left there.
        MainActivity.setSelectedPosition(0);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void settingsShowPreferences() {
        MainActivity activity = start();
        // Drawer index 4 is expected to be settings, and its preferences live in a child fragment
        // inside prefs_container rather than in the content frame itself.
        Fragment prefs = open(activity, 4).getChildFragmentManager().findFragmentById(R.id.prefs_container);
        assertEquals(PrefsSubFragment.class, prefs.getClass());
        assertNotNull(((PreferenceFragmentCompat) prefs).findPreference("pref_notifications_active"));
        assertNotNull(((PreferenceFragmentCompat) prefs).findPreference("pref_notifications_vibrate"));
    }

    @Test
    public void infoLinksOpenTheirPages() {
        MainActivity activity = start();
        Fragment info = open(activity, 5);
        // links and urls are parallel arrays: the view at index i must open the string resource at
        // index i, so the two arrays must change together.
        int[] links = {R.id.link_urbano_soria, R.id.link_google_play, R.id.link_app_sanjuan, R.id.link_facebook};
        int[] urls = {R.string.link_urbano_soria_url, R.string.link_googleplay_rateus_url,
                R.string.link_programa_san_juan_url, R.string.link_facebook_url};
        for (int i = 0; i < links.length; i++) {
            info.requireView().findViewById(links[i]).performClick();
            // Each click queues one started intent and getNextStartedActivity removes it, so each
            // loop pass reads the intent of its own click.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(Uri.parse(activity.getString(urls[i])), intent.getData());
        }
    }

    @Test
    public void feedbackSendsMail() {
        MainActivity activity = start();
        Fragment feedback = open(activity, 6);
        ((EditText) feedback.requireView().findViewById(R.id.feedback_edittext)).setText("Hola");
        feedback.requireView().findViewById(R.id.floating_button_send_feedback).performClick();
        // The started intent wraps the mail intent in EXTRA_INTENT, and the assertions check that
        // inner intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse(activity.getString(R.string.feedback_email)), mail.getData());
        assertEquals(activity.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The typed text comes back as a CharSequence extra, so it is compared through toString.
        assertEquals("Hola", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }
}
