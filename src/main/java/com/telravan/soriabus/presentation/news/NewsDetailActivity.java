/*
 * Hosts the detail screen for one news item. onCreate picks the item, logs the visit, then builds
 * the collapsing header with title, image and colours, and wires back navigation and the side
 * drawer. The item is kept in the static currentNews, which NewsDetailFragment reads through
 * getCurrentNews, and it is assigned before setContentView. It comes either from a serialized
 * extra when opened from a notification, or from the database by list position. Picking a drawer
 * entry writes the choice into MainActivity's static fields and closes this screen to return
 * there.
 */
package com.telravan.soriabus.presentation.news;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.analytics.LoggerProvider;
import app.analytics.LoggerProvider.Logger;
import app.database.AppDatabase;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.NewsItem;
import com.telravan.soriabus.presentation.MainActivity;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;

public class NewsDetailActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, View.OnClickListener{

    private Logger tracker;

    /**
     * Static, so it outlives this activity and is shared with NewsDetailFragment; when an intent
     * carries neither key, the item from the previous visit is shown again.
     */
    private static NewsItem currentNews;
    /**
     * True when the screen is at least 650 dp wide; it chooses a plain-colour or gradient header
     * and whether the status bar is tinted.
     */
    private boolean isLargeScreen;

    public static NewsItem getCurrentNews(){
        return currentNews;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow is treated as the back key, returning to the previous screen.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        NavigationView navigationView = (NavigationView) findViewById(R.id.detail_navigation_view);

        menuItem.setChecked(true);

        // The loop scans every drawer item and keeps the position of the matching one, e.g. the
        // fourth item gives 3; the value stays -2 only when menuItem is not among them.
        int index = -2;

        for (int x = 0; x < navigationView.getMenu().size(); x++) {
            if (menuItem == navigationView.getMenu().getItem(x)) {
                index = x;
            }
        }

        // Titles are looked up by the same position, so this array's order must match the drawer
        // menu's order.
        String[] drawerTitles = getResources().getStringArray(R.array.drawer_list_titles);
        MainActivity.toolbar.setSubtitle(drawerTitles[index]);

        // The choice reaches MainActivity through its static toolbar, subtitle, position and
        // needsRefresh fields, then onBackPressed closes this screen.
        MainActivity.savedSubtitle = drawerTitles[index];
        MainActivity.setSelectedPosition(index);
        MainActivity.needsRefresh = true;

        onBackPressed();

        return true;
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tracker = LoggerProvider.getLogger(this);
        tracker.logScreen(this, getResources().getString(R.string.fragmentname_noticia_detalle));

        // Detect if we are in a large screen
        Configuration configuration = getResources().getConfiguration();
        try{
            // Example: a 600 dp wide screen gives false, an 800 dp one gives true.
            if(configuration.screenWidthDp >= 650) {
                isLargeScreen = true;
            } else {
                isLargeScreen = false;
            }
        } catch (Exception e){
            isLargeScreen = false;
        }

        // Get the received intent and process the extra data from it
        Intent intent = getIntent();

        if(intent != null && intent.getExtras() != null){

            // A notification supplies the whole item serialized in the extra; if the position key
            // is also present, the lookup below runs second and replaces it.
            if(intent.getExtras().containsKey("FROM_NOTIFICATION")){

                currentNews = (NewsItem) intent.getSerializableExtra("FROM_NOTIFICATION");
                if(currentNews != null){
                    // The event name joins the date and short title between fixed words, giving
                    // Notification_opened_, then the date, an underscore, the short title and
                    // _opened.
                    tracker.logEvent("Notifications","Notification_opened_" +
                            currentNews.getDateAsString() + "_" + currentNews.getTitleShort() + "_opened");
                }
            }

            if(intent.getExtras().containsKey("POSITION_FROM_NEWS")){

                // getInt yields 0 when the key has no int value; the position is the list row
                // tapped in NewsListAdapter, and a null result from the database skips the log.
                int position = intent.getExtras().getInt("POSITION_FROM_NEWS");
                AppDatabase database = new AppDatabase(getApplicationContext());
                currentNews = database.getNewsItem(position);

                if(currentNews != null){
                    tracker.logEvent("News","News_visited_" +
                            currentNews.getDateAsString() + "_" + currentNews.getTitleShort() + "_visited");
                }
            }

        } else {
            // Something went wrong, the news detail cannot be loaded since the intent has no extra data
            tracker.logMessage("NewsDetailActivity.intent_null_or_no_extras");
        }

        // Inflated only after currentNews is settled, so the fragment reading getCurrentNews sees
        // this visit's item.
        setContentView(R.layout.activity_news_detail);

        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.news_collapsing_toolbar);

        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.blue_soriabus));
        collapsingToolbarLayout.setStatusBarScrimColor(getResources().getColor(R.color.blue_soriabus));

        // Large screens get a flat colour, small ones the gradient drawable behind the image.
        if(isLargeScreen) {
            collapsingToolbarLayout.setBackgroundColor(getResources().getColor(R.color.blue_soriabus));
        } else {
            collapsingToolbarLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.blue_soriabus_gradient));
        }

        // Hide the title while the collapsing toolbar is expanded
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(R.color.pure_transparent));

        // Without an item the header is left without a title.
        if(currentNews != null) {
            collapsingToolbarLayout.setTitle(currentNews.getTitle());
            collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.pure_white));
        }

        ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar_news_activity);

        // SRC_IN keeps the spinner's shape and paints it white.
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        ImageView newsToolbarImage = (ImageView) findViewById(R.id.news_toolbar_image);
        // No item, a null or empty image and the marker "aviso" each map to a placeholder
        // resource. Any other value is loaded as given.
        String newsImage = currentNews != null ? currentNews.getImageMain() : null;

        // We load 2 different placeholders in case no image exists
        if(newsImage == null || newsImage.equals("")) newsImage = getString(R.string.news_placeholder_generic);
        else if(newsImage.equals("aviso")) newsImage = getString(R.string.news_placeholder_aviso);

        // Load the image into the collapsing toolbar
        com.bumptech.glide.Glide.with(this).load(newsImage).into(newsToolbarImage);

        // Only small screens change the status bar: semi-transparent black from API 21, or the
        // translucent flag on API 19 and 20; large screens keep the default.
        if(!isLargeScreen) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.transparent_50_black));
            } else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // Set up back navigation to return to previous activity
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_news_activity);
        Toolbar collapsedToolbar = (Toolbar) findViewById(R.id.news_toolbar_inside_collapsing);

        // The toolbar is different when in large or small screen mode
        if (toolbar != null) {

            // When this toolbar exists it also gets the app name as title and the
            // menuitem_noticias string as subtitle; the collapsing layout's toolbar only gets the
            // back arrow.
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(this);
            toolbar.setTitle(R.string.soria_bus);
            toolbar.setSubtitle(R.string.menuitem_noticias);

        } else if(collapsedToolbar != null){

            collapsedToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            collapsedToolbar.setNavigationOnClickListener(this);
        }

        // We need to tell the NavigationView which item is selected
        NavigationView navigationView = (NavigationView) findViewById(R.id.detail_navigation_view);

        // Null on layouts without the drawer; item 3 is checked here, the same index
        // NewsListFragment checks in the main drawer.
        if(navigationView != null){
            navigationView.getMenu().getItem(3).setChecked(true);
            navigationView.setNavigationItemSelectedListener(this);

            // Hide the action view of the selected item
            navigationView.getMenu().getItem(3).getActionView().setVisibility(View.GONE);

        }
    }
}
