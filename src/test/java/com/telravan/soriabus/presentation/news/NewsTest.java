/*
 * Covers the news section: the welcome item created on first start, its drawer badge and list row,
 * and the detail screen with its link button. The first test follows the item from the unread
 * badge through the list into NewsDetailActivity. It then checks that, after the main activity
 * resumes, the badge and row show the item as read. The other tests build NewsDetailActivity
 * directly from an intent, either carrying no item or giving a position into items inserted
 * through AppDatabase.
 */
package com.telravan.soriabus.presentation.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDatabase;

import com.google.android.material.navigation.NavigationView;
import com.telravan.soriabus.AppTestCase;
import com.telravan.soriabus.R;
import com.telravan.soriabus.model.NewsItem;
import com.telravan.soriabus.presentation.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.Serializable;
import java.util.Map;

public class NewsTest extends AppTestCase {

    /**
     * Builds the detail screen with the item's position in the POSITION_FROM_NEWS extra.
     */
    private static NewsDetailActivity openDetail(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("POSITION_FROM_NEWS", position);
        return Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
    }

    @Test
    public void welcomeItemIsListedUnreadWithBadgeAndOpeningItMarksItRead() {
        startServer();
        MainActivity.setSelectedPosition(0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        AppDatabase db = new AppDatabase(main);
        // On a fresh start the database is expected to hold exactly one item, the welcome news.
        assertEquals(1, db.countNewsItems());
        // The badge is the action view of drawer item 3, and its text is the unread count.
        View badge = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().getItem(3).getActionView();
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) badge.findViewById(R.id.drawer_action_text)).getText().toString());

        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.navigation_view)).getMenu().getItem(3));
        waitFor("news list", () -> main.findViewById(R.id.news_recycler_view) != null
                && ((RecyclerView) main.findViewById(R.id.news_recycler_view)).getChildCount() == 1);
        View row = ((RecyclerView) main.findViewById(R.id.news_recycler_view)).getChildAt(0);
        assertEquals(main.getString(R.string.new_notif_title),
                ((TextView) row.findViewById(R.id.info_text)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.unread_marker).getVisibility());

        row.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsDetailActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is replayed into a real NewsDetailActivity so the detail screen
        // itself runs.
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, next).setup().get();
        assertEquals(main.getString(R.string.new_notif_title),
                ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
        // The welcome item has no external link, so the link button is gone. The unread count
        // dropping to zero shows that opening the detail marks the item read.
        assertEquals(View.GONE, detail.findViewById(R.id.url_button).getVisibility());
        assertEquals(0, db.countUnreadNews());

        // After pause and resume the badge is expected to be hidden, since nothing is unread. The
        // list row's marker turns INVISIBLE rather than GONE.
        controller.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());
        waitFor("read row", () -> ((RecyclerView) main.findViewById(R.id.news_recycler_view)).getChildAt(0)
                .findViewById(R.id.unread_marker).getVisibility() == View.INVISIBLE);
    }

    /** A notification intent that carries no item opens an empty detail. */
    @Test
    public void detailWithoutItemOpensEmpty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class)
                .putExtra("FROM_NOTIFICATION", (Serializable) null);
        NewsDetailActivity detail = Robolectric.buildActivity(NewsDetailActivity.class, intent).setup().get();
        assertEquals("", ((TextView) detail.findViewById(R.id.news_title)).getText().toString());
    }

    @Test
    public void itemWithLinkShowsButtonThatOpensIt() {
        AppDatabase db = new AppDatabase(RuntimeEnvironment.getApplication());
        // Two items are inserted, and position 0 is expected to resolve to the second one, the one
        // with the external URL.
        db.insertNewsItem(new NewsItem(Map.of("titleShort", "old", "title", "Antigua")));
        db.insertNewsItem(new NewsItem(Map.of("titleShort", "obras", "title", "Obras",
                "externalUrl", "https://news.example/obras")));
        Uri url = Uri.parse("https://news.example/obras");
        // Registers a handler for ACTION_VIEW on the URL with the shadow package manager, so that
        // view intent resolves in the test environment.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, url), browser);

        NewsDetailActivity detail = openDetail(0);
        TextView button = detail.findViewById(R.id.url_button);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("Ir a la noticia", button.getText().toString());
        button.performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getData());
        // Opening the linked item leaves only the other of the two inserted items unread.
        assertEquals(1, db.countUnreadNews());
    }
}
