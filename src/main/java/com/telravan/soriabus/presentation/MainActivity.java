/*
 * Main screen that hosts one root fragment per drawer entry in content_frame. The static
 * selectedPosition index links the drawer highlight, the subtitle taken from drawer_list_titles,
 * the back and up handling, and fragment rebuilding, and it outlives activity recreation. onCreate
 * runs in this order: logger, messaging topics, the seed news item, locale, layout, the update
 * ViewModel, the Play services check, toolbar and drawer, the first fragment, and then either a
 * notification or a VIEW deep link. onNewIntent resets to the first entry and repeats the
 * notification or link handling. Static flags stop a declined dialog from coming back for the rest
 * of the process.
 */
package com.telravan.soriabus.presentation;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ParseException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import app.analytics.LoggerProvider;
import app.cache.ResourceCache;
import app.database.AppDatabase;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.NewsItem;
import com.telravan.soriabus.presentation.feedback.FeedbackFragment;
import com.telravan.soriabus.presentation.favorites.FavoritesFragment;
import com.telravan.soriabus.presentation.info.InfoFragment;
import com.telravan.soriabus.presentation.stopdetail.LinesFragment;
import com.telravan.soriabus.presentation.stopdetail.StopDetailFragment;
import com.telravan.soriabus.presentation.map.MapFragment;
import com.telravan.soriabus.presentation.news.NewsDetailActivity;
import com.telravan.soriabus.presentation.news.NewsListFragment;
import com.telravan.soriabus.presentation.settings.SettingsFragment;
import com.google.android.gms.appindexing.AndroidAppUri;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.Serializable;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Reassigned in every onCreate. savedSubtitle holds the subtitle that onDrawerClosed puts
     * back, and each drawer selection also updates it.
     */
    public static Toolbar toolbar;
    public static CharSequence savedSubtitle;

    /**
     * Index into both the navigation menu and drawer_list_titles. Because it is static, a
     * recreated activity reads the previous value to pick its checked item and subtitle. A VIEW
     * launch and every onNewIntent set it to 0.
     */
    private static int selectedPosition;

    /**
     * Set when the user declines with the negative button or the back key. Being static, it
     * suppresses that dialog for every later activity instance in the same process.
     */
    private static boolean updateDismissed;
    private static boolean playServicesDismissed;
    /**
     * Only ever set to true in this class, so after the first FROM_NOTIFICATION extra is acted on,
     * later ones in the same process skip the news detail. needsRefresh is read and cleared once
     * in onResume.
     */
    public static boolean fromNotificationHandled;
    public static boolean needsRefresh;
    public static boolean hideTimesWarning;

    /**
     * Left null when the layout has no drawer_layout.
     */
    public static ActionBarDrawerToggle drawerToggle;

    /**
     * Raised only around the pops done by popAllBackStack, not around the pops in the back and up
     * handlers.
     */
    public boolean popping = false;

    private NavigationView navigationView;
    private LoggerProvider.Logger tracker;

    private AppUpdateViewModel viewModel;

    /**
     * Builds a fixed news entry from string resources and inserts it. onCreate calls this only
     * when the news table is empty, so a fresh install starts with exactly one item.
     */
    private void addWelcomeNotification(AppDatabase database) {
        NewsItem item = new NewsItem(
                "notifications_welcome_for_empty_list",
                getString(R.string.new_notif_title),
                "https://media.example/notification_image.jpg",
                getString(R.string.new_notif_description_part1),
                "https://media.example/notification_settings.png",
                getString(R.string.new_notif_description_part2),
                "",
                "",
                "",
                false
        );
        database.insertNewsItem(item);
    }

    /**
     * Returns true only for SUCCESS. A resolvable error with tryToSolve set shows the install
     * dialog; any other error is only logged. onCreate ignores the returned value.
     */
    private boolean checkPlayServices(boolean tryToSolve) {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode) && tryToSolve) {
                showPlayServicesError(this, resultCode, 9000);
            } else {
                Log.i("GooglePlayServices", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * Pops synchronously, one entry at a time, until nothing is left, which lets showFragment put
     * its fragment in as the single root.
     */
    private void popAllBackStack(FragmentManager fm) {
        while(fm.getBackStackEntryCount() > 0) {
            popping = true;
            fm.popBackStackImmediate();
            popping = false;
        }
    }

    public static int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Checks a VIEW link and opens the stop it names. For a URL containing the stop path, segment
     * 0 must be "parada" and segment 1 is the id looked up in ResourceCache. For example, a path
     * of /parada/ gives only one segment, so get(1) throws and url_invalida is shown. A stop-path
     * URL whose first segment is something else counts as valid but does not navigate. The four
     * site-root forms are valid, and any other URL is invalid.
     */
    private void handleViewIntent(Intent intent, String data_docUrlIntent) {

        Uri data = intent.getData();
        boolean validUrl = false;
        String data_docUrl;

        // With no data URI no toast appears, but the referrer is still tracked with validUrl
        // false.
        if (data != null) {
            data_docUrl = data.toString();
            if (data_docUrl.contains("transit-web.example/parada/")) {
                List<String> segments = data.getPathSegments();
                try {
                    String param1 = segments.get(0);
                    if (param1.equals("parada")) {
                        String idParada = segments.get(1);
                        if (ResourceCache.findParada(this, idParada) != null) {
                            // openStopDetail returns false for an empty id, and that false is
                            // logged as an invalid URL.
                            validUrl = openStopDetail(idParada, data);
                        } else {
                            Toast.makeText(this, R.string.parada_no_existe,
                                    Toast.LENGTH_LONG).show();
                        }
                    } else {
                        validUrl = true;
                    }
                } catch (NumberFormatException|IndexOutOfBoundsException e) {
                    // Segmentos incorrectos.
                    Toast.makeText(this, R.string.url_invalida,
                            Toast.LENGTH_LONG).show();
                }
            } else if (data_docUrl.equals("https://transit-web.example/") ||
                    data_docUrl.equals("https://transit-web.example") ||
                    data_docUrl.equals("https://transit-web.example/index.html") ||
                    data_docUrl.equals("https://transit-web.example/playstore")) {
                validUrl = true;
            } else {
                // Data uri present, but not a known URL.
                Toast.makeText(this, R.string.url_invalida,
                        Toast.LENGTH_LONG).show();
            }
        }

        trackAppIndexReferrer(data, validUrl, data_docUrlIntent);
    }

    /**
     * Observer for the ViewModel message. A null value, which is the LiveData's initial one, is
     * ignored. The stored message reaches the observer again after every recreation, so
     * updateDismissed is what keeps a declined dialog from reappearing. The positive button opens
     * the store link in a new task and does not set the flag.
     */
    private void showUpdateDialog(final String minimumVersion) {
        if (minimumVersion == null) {
            return;
        }

        if (!updateDismissed) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The received text is shown below the fixed message, separated by a blank line.
            builder.setMessage(getResources().getString(R.string.update_dialog_message) + "\n\n" + minimumVersion);
            builder.setTitle(R.string.update_dialog_title);
            builder.setPositiveButton(R.string.update_dialog_iragoogleplay, new DialogInterface.OnClickListener() {
                @SuppressLint("WrongConstant")
                public void onClick(DialogInterface dialog, int id) {
                    tracker.logEvent("Autoupdate", "Autoupdate_true");
                    String urlGooglePlay = getResources().
                            getString(R.string.link_googleplay_from_update_dialog);
                    Intent goToGooglePlayIntent = new Intent(Intent.ACTION_VIEW);
                    goToGooglePlayIntent.setData(Uri.parse(urlGooglePlay));
                    goToGooglePlayIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                            | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
                    startActivity(goToGooglePlayIntent);
                }
            });
            builder.setNegativeButton(R.string.update_dialog_ahorano,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            tracker.logEvent("Autoupdate", "Autoupdate_false");
                            updateDismissed = true;
                        }
                    });
            // Create the AlertDialog object
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            // Returns false, so the default back handling still cancels the dialog after the
            // dismissal has been recorded.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        updateDismissed = true;
                        tracker.logEvent("Autoupdate", "Autoupdate_false");
                    }
                    return false;
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                // The dialog could not be shown; ignore it.
            }
        }
    }

    /**
     * On API 22 and later the platform value is returned. Below that, the EXTRA_REFERRER Uri extra
     * is tried first, then EXTRA_REFERRER_NAME parsed as a Uri, and null is returned when neither
     * is present.
     */
    @Override
    public Uri getReferrer() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            // Se puede obtener con getReferrer
            return super.getReferrer();

        // Obtener el intent que lanzo esta actividad
        Intent intent = getIntent();

        // Coger los extras que se enviaron con el intent
        if (intent != null && intent.getExtras() != null) {
            Bundle bundleExtras = intent.getExtras();
            Uri extraReferrer = (Uri) bundleExtras.get(Intent.EXTRA_REFERRER);

            if (extraReferrer != null)
                return extraReferrer;

            String extraRefName = intent.getStringExtra(Intent.EXTRA_REFERRER_NAME);

            if (extraRefName != null) {
                try {
                    return Uri.parse(extraRefName);
                } catch (ParseException pe) {
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Always logs one AppIndex event. For example, caller "View_Intent" with a valid link gives
     * "URLView_Intent_true_" followed by the URI, or by "null" when there is no data. A second
     * Referrer event with the host follows only for an http or https referrer, or for an
     * android-app referrer from the first package compared here that carries a deep link URI.
     */
    private void trackAppIndexReferrer(Uri data, boolean validUrl, String stringCaller) {
        tracker.logEvent("AppIndex", "URL" + stringCaller + "_" + Boolean.toString(validUrl) + "_" + data);

        // Obtener un referente soportado
        Uri referrer = getReferrer();

        if (referrer == null) {
            // Nada que hacer
        } else if ("http".equals(referrer.getScheme()) || "https".equals(referrer.getScheme())) {
            // Referente web
            if (referrer != null) {
                String host = referrer.getHost();
                tracker.logEvent("AppIndex", "Referrer" + host);
            }
        } else if ("android-app".equals(referrer.getScheme())) {
            // referrer de una aplicación
            AndroidAppUri appReferrer = AndroidAppUri.newAndroidAppUri(referrer);
            String appName = appReferrer.getPackageName();

            if ("com.google.android.googlequicksearchbox".equals(appName)) {
                // Traqueo de la flecha
                if (appReferrer != null && appReferrer.getDeepLinkUri() != null) {
                    String host = appReferrer.getDeepLinkUri().getHost();
                    tracker.logEvent("AppIndex", "Referrer" + host);
                }
            } else if ("com.google.appcrawler".equals(appName)) {
                // Traqueo de la araña, no hacer nada
            }
        }
    }

    /**
     * Only the share action is consumed. Returning false for any other item leaves it to the
     * toolbar's default handling.
     */
    private boolean onToolbarItemClick(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_share:
                shareApp();
                return true;
        }
        return false;
    }

    /**
     * Logs the toolbar share event, then offers the text_share_app string as plain text through a
     * chooser titled word_share.
     */
    @SuppressLint("WrongConstant")
    private void shareApp() {
        tracker.logEvent("Buttons", "ShareApp_from_toolbar");
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        // This is the type of the message.
        sendIntent.setType("text/plain");
        // This is the text that should be shared.
        sendIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.text_share_app));
        // This ensures that you'll always see the chooser, even if you've
        // already set another default app for ACTION_SEND
        startActivity(Intent.createChooser(sendIntent,
                getResources().getString(R.string.word_share)));
    }

    /**
     * Empties the back stack and sets a StopDetailFragment, with the id under KEY_STOP_ID, as the
     * root content. selectedPosition is not changed here; onCreate and onNewIntent have already
     * set it to 0. The transaction is not added to the back stack, so back from this screen takes
     * the no-pop branch of onBackPressed and finishes the activity.
     */
    private boolean openStopDetail(String stopId, Uri data) {
        FragmentManager fm = getSupportFragmentManager();

        Fragment stopDetailFragment;
        stopDetailFragment = new StopDetailFragment();

        if (!stopId.isEmpty()) {
            // Get rid of the backStack
            while(fm.getBackStackEntryCount() > 0) {
                fm.popBackStackImmediate();
            }
            Bundle args = new Bundle();
            args.putSerializable("KEY_STOP_ID", stopId);
            stopDetailFragment.setArguments(args);
            // Begin the transaction
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.content_frame, stopDetailFragment,
                    this.getResources().getString(R.string.tag_stop_detail_fragment));
            ft.commit();
            return true;
        } else {
            Toast.makeText(this, R.string.parada_no_existe,
                    Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Maps a drawer index to a new root fragment after clearing the back stack. Index -1 is
     * treated as 0 (favorites); 1 is lines, 2 map, 3 news, 4 settings, 5 info and 6 feedback. The
     * fragment is tagged with its simple class name and not added to the back stack. The index is
     * saved immediately, although the commit itself runs later.
     */
    private void showFragment(int drawerId) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment fragment = null;

        // Get rid of the backStack
        popAllBackStack(fm);

        if (drawerId == -1) {
            drawerId = 0;
        }

        if (drawerId == 0) {
            fragment = new FavoritesFragment();
        } else if (drawerId == 1) {
            fragment = new LinesFragment();
        } else if (drawerId == 2) {
            fragment = new MapFragment();
            fragment.setArguments(null);
        } else if (drawerId == 4) {
            fragment =  new SettingsFragment();
            fragment.setArguments(null);
        } else if (drawerId == 5) {
            fragment = new InfoFragment();
        } else if (drawerId == 6) {
            fragment = new FeedbackFragment();
        } else if (drawerId == 3) {
            fragment = new NewsListFragment();
        }

        String fragmentTag = fragment.getClass().getSimpleName();

        // Start the transaction
        FragmentTransaction ft = fm.beginTransaction();

        // Replace the fragment
        ft.replace(R.id.content_frame, fragment, fragmentTag);

        // Commit transaction
        ft.commit();

        // Save current drawerId
        setSelectedPosition(drawerId);
    }

    /**
     * Probes two package names with getPackageInfo and logs an analytics event for each one found.
     * NameNotFoundException means the package is absent, and nothing is logged. onCreate calls
     * this only on a fresh start.
     */
    private void checkInstalledApps() {
        try {
            getPackageManager().getPackageInfo(
                    "com.google.android.wearable.app", PackageManager.GET_META_DATA);
            tracker.logEvent("AndroidWear", "AndroidWear_Installed");
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed.
        }

        try {
            getPackageManager().getPackageInfo(
                    "com.geoactio.urbanosoria", PackageManager.GET_META_DATA);
            tracker.logEvent("UrbanoSoria", "UrbanoSoria_Installed");
        } catch (PackageManager.NameNotFoundException e) {
            // Not installed.
        }
    }

    public static void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    /**
     * Shows the install dialog for a Play services error code. The install button sends the
     * resolution PendingIntent that GoogleApiAvailability returns for that code. Declining by
     * button or back key sets playServicesDismissed, so checkPlayServices shows nothing more in
     * this process.
     */
    private void showPlayServicesError(final Context context, final int code,
                                       final int requestCode) {
        if (!playServicesDismissed) {
            tracker.logEvent("GooglePlayServices", "GooglePlayServices_error_code_" + code);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getResources().getString(R.string.google_play_services_error_message));
            builder.setPositiveButton(R.string.install, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Get the error resolution intent
                    PendingIntent pintent = GoogleApiAvailability.getInstance()
                            .getErrorResolutionPendingIntent(context, code, 9000);
                    try {
                        // Launch the error resolution intent
                        pintent.send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            });
            builder.setNegativeButton(R.string.update_dialog_ahorano,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            playServicesDismissed = true;
                        }
                    });
            // Create the AlertDialog object
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        playServicesDismissed = true;
                    }
                    return false;
                }
            });
            dialog.show();
        }
    }

    /**
     * Runs on every onCreate, recreations included, and subscribes to the same four topics each
     * time.
     */
    private void subscribeTopics() {
        FirebaseMessaging.getInstance().subscribeToTopic("global");
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        FirebaseMessaging.getInstance().subscribeToTopic("avisos");
        FirebaseMessaging.getInstance().subscribeToTopic("status");
    }

    /**
     * Finds the tapped item's index by object identity over the menu. For example, the third item
     * gives drawerId 2, subtitle appMenuTitles[2], and showFragment(2) unless 2 is already the
     * selected index. The drawer is closed before the switch, and the checked state is set
     * directly on the tapped item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // Highlight the menuItem
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        menuItem.setChecked(true);
        // Close the drawer
        if (drawerLayout != null) {
            drawerLayout.closeDrawers();
        }
        // Get the index of selection
        int drawerId = -2;
        for(int i = 0; i < navigationView.getMenu().size(); i++){
            if (menuItem == navigationView.getMenu().getItem(i)) {
                drawerId = i;
            }
        }

        // Change toolbar title to something more meaningful
        String[] appMenuTitles = getResources().getStringArray(R.array.drawer_list_titles);
        toolbar.setSubtitle(appMenuTitles[drawerId]);
        // Replaces the value onDrawerOpened stored, so when closeDrawers finishes, onDrawerClosed
        // restores the new title rather than the one from before the drawer opened.
        savedSubtitle = appMenuTitles[drawerId];

        // Reselecting the current item normally does nothing; the fragment is rebuilt only when
        // the fragment tagged tag_resumen_fragment exists and isVisible() is false.
        if (drawerId != getSelectedPosition()) {
            showFragment(drawerId);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(getResources().getString(R.string.tag_resumen_fragment));
            if (fragment != null && !fragment.isVisible()) {
                // Sometimes we will need refresh the fragment
                showFragment(drawerId);
            }
        }

        return true;
    }

    /**
     * Reads the unread news count from a new AppDatabase and shows it on the action view of menu
     * item 3. For example, 4 unread shows "4", while 0 hides the view instead of showing zero.
     */
    public void updateBadge() {
        AppDatabase database = new AppDatabase(this);
        int countUnread = database.countUnreadNews();
        View actionView = navigationView.getMenu().getItem(3).getActionView();
        TextView counterTextView = (TextView) actionView.findViewById(R.id.drawer_action_text);
        if (countUnread > 0) {
            actionView.setVisibility(View.VISIBLE);
            counterTextView.setText(""+countUnread);
        } else {
            actionView.setVisibility(View.GONE);
        }
    }

    /**
     * Only request code 1 is forwarded, with its result code, to
     * MapFragment.centerOnCurrentLocation; other results go only to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            MapFragment.centerOnCurrentLocation(this, resultCode);
        }
    }

    /**
     * Cierra el drawer menu si este estaba abierto, si no, descarta el fragment hasta
     * la carga inicial, y, posteriormente, cierra la aplicación.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
            // Interrumpir back
            return;
        }

        // Si se ha pulsado sobre atrás, posiblemente haya que regenerar el menú.
        // Sin embargo, si se está en el primer elemento del menú, no será necesario.
        FragmentManager fm = getSupportFragmentManager();
        // The pop is synchronous, so the entry count read below already reflects the removal.
        boolean fragmentRemoved = fm.popBackStackImmediate();

        if (fragmentRemoved) {
            // Recargar el fragment del menú
            int pos = getSelectedPosition();
            // After a pop that empties the back stack the user is back at the root drawer screen;
            // favorites stores the lines' position before opening lines or a stop, so it resets to 0.
            if (fm.getBackStackEntryCount() == 0) {
                // Se acaba de volver a la raíz desde el hijo,
                // no hacer nada. De otro modo se abriría el fragment raíz de nuevo y se
                // mostraría el siguiente hijo como habitualmente,
                // cuando debe mostrarse el último hijo.
                if (fm.findFragmentById(R.id.content_frame) instanceof FavoritesFragment) pos = 0;
            }
            setSelectedPosition(pos);
            // Keeps the drawer highlight matched to the index that was just stored.
            navigationView.getMenu().getItem(pos).setChecked(true);
        } else {
            // With nothing to pop, back at index 0 calls finish(); from any other index it returns to
            // the first drawer screen first, so leaving the app always passes through favorites.
            if (getSelectedPosition() == 0) {
                // Está arriba del todo, cerrar la aplicación
                finish();
            } else {
                // Cambiar al primer elemento del menú, es decir, el primer fragment
                showFragment(0);
                navigationView.getMenu().getItem(0).setChecked(true);
            }
        }
    }

    /**
     * The steps run in a fixed order because later ones depend on earlier ones. The tracker must
     * exist before anything logs, and the locale must be set before setContentView inflates the
     * layout. The toolbar and navigationView must be found before the fragment, subtitle and
     * intent handling touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assigned first, because checkInstalledApps, the dialogs and the intent handlers all log
        // through it.
        tracker = LoggerProvider.getLogger(this);

        subscribeTopics();

        AppDatabase database = new AppDatabase(this);

        // Seeds the welcome item only into an empty news table; once any news exists it is never
        // added again.
        if (database.countNewsItems() == 0) {
            addWelcomeNotification(database);
        }

        // A null bundle means a fresh start rather than a restore after recreation.
        if (savedInstanceState == null) {
            // Initial checks
            checkInstalledApps();
        }

        // Determine if this was created from a view intent
        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        // Launched from a URI
        if (action != null && action.equals("android.intent.action.VIEW") && data != null) {
            // A link launch always starts at the favorites index, so back from a stop opened by
            // the link finishes the activity.
            selectedPosition = 0;
        }

        // Set locale to Spanish
        Locale locale = new Locale("es", "ES");
        Locale.setDefault(locale);
        Configuration config = getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.activity_main);

        // The ViewModel is scoped to this activity and survives rotation. Once a message is
        // stored, startUpdates sends no new request, and the re-attached observer gets the stored
        // message again.
        viewModel = new ViewModelProvider(this).get(AppUpdateViewModel.class);
        viewModel.getMessage().observe(this, this::showUpdateDialog);
        viewModel.startUpdates();

        checkPlayServices(true);

        // Set a Toolbar to replace the ActionBar.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        toolbar.inflateMenu(R.menu.main_activity_actions_white);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return onToolbarItemClick(menuItem);
            }
        });

        // Find our drawer view
        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Restores the highlight from the static index, which a recreated activity inherits from
        // the previous instance.
        navigationView.getMenu().getItem(selectedPosition).setChecked(true);
        navigationView.setNavigationItemSelectedListener(this);

        // Build default menu
        if (drawerLayout != null) {
            // Opening the drawer saves the current subtitle and shows the options label; closing
            // it puts the saved subtitle back.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                    toolbar, R.string.open_drawer_action, R.string.close_drawer_action) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    savedSubtitle = toolbar.getSubtitle();
                    toolbar.setSubtitle(R.string.options);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                    toolbar.setSubtitle(savedSubtitle);
                }
            };
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else {
            drawerToggle = null;
        }

        // New fragment is added only if there's no previous fragment
        if (savedInstanceState == null) {
            showFragment(selectedPosition);
        }

        // Change toolbar title to something more meaningful
        String[] appMenuTitles = getResources().getStringArray(R.array.drawer_list_titles);
        toolbar.setSubtitle(appMenuTitles[selectedPosition]);
        savedSubtitle = appMenuTitles[selectedPosition];

        // Open the news detail when launched from a notification
        if (fromNotificationHandled == false && intent != null && intent.getExtras() != null &&
                intent.getExtras().containsKey("FROM_NOTIFICATION")) {
                fromNotificationHandled = true;
            // Load Avisos (news) for Main Activity
            showFragment(3);
            Serializable extraFromNotification = intent.getSerializableExtra("FROM_NOTIFICATION");
            // Highlight the menuItem
            navigationView.getMenu().getItem(3).setChecked(true);
            Intent newsDetailActivityIntent = new Intent(this, NewsDetailActivity.class);
            newsDetailActivityIntent.putExtra("FROM_NOTIFICATION", extraFromNotification);
            startActivity(newsDetailActivityIntent);
        } else if (action != null && action.equals("android.intent.action.VIEW") && data != null) {
            handleViewIntent(intent, "View_Intent");
        }
    }

    /**
     * Handles intents delivered to a running instance. Navigation always returns first to
     * favorites with an empty back stack. Then either an unhandled notification opens the news
     * list and its detail, or a VIEW link is checked and opened.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Recover intent data
        String action = newIntent.getAction();
        Uri data = newIntent.getData();

        // Reset position and remove any stack
        selectedPosition = 0;
        navigationView.getMenu().getItem(selectedPosition).setChecked(true);
        showFragment(selectedPosition);

        // Open the news detail when launched from a notification
        if (fromNotificationHandled == false && newIntent != null && newIntent.getExtras() != null &&
                newIntent.getExtras().containsKey("FROM_NOTIFICATION")) {
            fromNotificationHandled = true;
            // Index 3, the news entry, gives the subtitle and checked item while showFragment(3)
            // loads news.
            selectedPosition = 3;
            // Change toolbar title to something more meaningful
            String[] appMenuTitles = getResources().getStringArray(R.array.drawer_list_titles);
            toolbar.setSubtitle(appMenuTitles[selectedPosition]);

            // Load Avisos (news) for Main Activity
            showFragment(3);
            // Highlight the menuItem
            navigationView.getMenu().getItem(selectedPosition).setChecked(true);

            // The extra is forwarded unchanged under the same key for NewsDetailActivity to read.
            Serializable idAviso = newIntent.getSerializableExtra("FROM_NOTIFICATION");
            Intent intent = new Intent(this, NewsDetailActivity.class);
            intent.putExtra("FROM_NOTIFICATION", idAviso);
            startActivity(intent);
        } else if (action != null && action.equals("android.intent.action.VIEW") && data != null) {
            handleViewIntent(newIntent, "onNewIntent");
        }
    }

    /**
     * Any item other than share works like back: pop if possible, otherwise return to index 0 or
     * finish. Unlike onBackPressed, it does not close the drawer or reset to the favorites index
     * after a pop.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        FragmentManager fm = getSupportFragmentManager();

        int id = item.getItemId();

        switch (id) {
            case R.id.action_share:
                shareApp();
                return true;
            default:
                // El botón up siempre tratará de salir del menú
                boolean fragmentRemoved = fm.popBackStackImmediate();

                if (fragmentRemoved) {
                    // Recargar el fragment del menú
                    int pos = getSelectedPosition();
                    setSelectedPosition(pos);
                    navigationView.getMenu().getItem(pos).setChecked(true);
                } else {
                    if (getSelectedPosition() == 0) {
                        // Está arriba del todo, cerrar la aplicación
                        finish();
                    } else {
                        // Cambiar al primer elemento del menú, es decir, el primer fragment
                        showFragment(0);
                        navigationView.getMenu().getItem(0).setChecked(true);
                    }
                }
                return true;
        }
    }

    /**
     * Clearing first keeps a single copy of each action; otherwise every preparation would append
     * another set.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Prepared again each time it shows, so the items inflated last time go first.
        menu.clear();
        getMenuInflater().inflate(R.menu.main_activity_actions_white, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * needsRefresh is a one-shot request: it is cleared before the rebuild, so the current screen
     * is rebuilt once. The news entry is left as it is.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (MainActivity.needsRefresh) {
            MainActivity.needsRefresh = false;
            navigationView.getMenu().getItem(selectedPosition).setChecked(true);
            // Only the news have some actionable button outside of drawer.
            if (selectedPosition != 3) {
                // This only works when in one of main four items of drawer.
                getSupportFragmentManager().popBackStackImmediate();
                showFragment(selectedPosition);
            }
        }

        // Reload notices
        updateBadge();
    }

    /**
     * Only delegates to the platform; no work is tied to start or stop.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
