/*
 * Shows one Parada: its name, connecting lines, a static map, favourite and share buttons, and the
 * next departures, refreshed while the screen is visible. onCreate takes the stop from saved state
 * or arguments. onCreateView binds the views and creates queryCalendar, and onStart starts a
 * one-minute timer whose ticks call refreshSchedules on the UI thread. refreshSchedules either
 * asks ScheduleFetchKt for the day's schedules, whose answer returns through scheduleListener and
 * is stored before refreshSchedules runs again, or filters the stored list through stopSchedules
 * and draws the rows. Sharing, drag and drop, and the full schedule screen all read that stored
 * state.
 */
package com.telravan.soriabus.presentation.stopdetail;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import androidx.transition.TransitionInflater;

import app.analytics.LoggerProvider;
import app.cache.ResourceCache;
import app.cache.ScheduleFetchKt;
import app.cache.SchedulesCallback;
import app.database.AppDatabase;
import app.util.CollectionsKt;
import app.util.StopLinks;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.Favorite;
import com.telravan.soriabus.model.Schedule;
import com.telravan.soriabus.model.ScheduleType;
import com.telravan.soriabus.model.base.Parada;
import com.telravan.soriabus.presentation.MainActivity;
import com.telravan.soriabus.presentation.all_schedules.ShowAllSchedulesActivity;
import com.telravan.soriabus.presentation.map.MapFragment;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import org.apache.commons.lang3.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class StopDetailFragment extends Fragment implements View.OnLongClickListener {
    /**
     * Holds the full, date-sorted list from the last fetch. It stays null until the first answer
     * arrives, and that null is what makes refreshSchedules fetch. An empty answer is stored as a
     * single NO_DATA entry.
     */
    private ArrayList<Schedule> schedules;
    private Parada stop = null;
    /**
     * Created in onCreateView in the CET zone. refreshSchedules moves it to the current time on
     * every call.
     */
    private Calendar queryCalendar;
    private LoggerProvider.Logger analytics;
    private ProgressBar progressBar;
    private TextView errorTextView;
    private RelativeLayout staticMapHolder;
    private CardView retryCard;
    private CardView stopHeaderCard;
    private ImageView staticMapImage;
    /**
     * Measured map width in dp, set once the map holder has been laid out.
     */
    private int mapWidthDp;
    private View rootView;
    /**
     * Created in onCreate. It filters the stored list against queryCalendar, and its getSchedules
     * result feeds both the rows on screen and the shared text.
     */
    private ScheduleFilter stopSchedules;
    private FloatingActionButton showAllButton;
    private FloatingActionButton favoriteButton;
    private FloatingActionButton shareButton;

    /**
     * Tracks whether scrolling has hidden the buttons, so a refresh does not bring the show-all
     * button back while the others are hidden.
     */
    private boolean fabsVisible = true;
    /**
     * Created anew in each onStart and cancelled in onStop, because a cancelled Timer cannot be
     * scheduled again.
     */
    private Timer refreshTimer;

    /**
     * With no stored schedules, the text is only a heading with the stop name plus the stop link.
     * Otherwise it lists entries from the filtered list, prefixing SCHEDULE entries with the line
     * label and id, then adds the more-info label and the link. For example, five filtered entries
     * yield three lines.
     */
    private String buildShareText() {
        int max_shared_items = 3;
        int current_item = 0;
        Parada stop = this.stop;

        String shareStopTimes = StopDetailFragment.buildStopLink(stop, false, true);

        if(this.schedules == null || this.schedules.size() == 0) {
            String texto =  "Soria Bus: " + this.stop.getName() + "\n\n";
            texto += shareStopTimes;
            return texto;

        } else {
            String first_part = getResources().getString(R.string.proximos_autobuses_desde_parada) + " " + this.stop.getName() + "\n\n";
            String second_part = "";

            // Reads the filtered list from the last refresh, not the full stored list, so the
            // shared entries are the first ones on screen.
            for(Schedule sch : this.stopSchedules.getSchedules()) {
                // Stops once max_shared_items entries are written.
                if(current_item >= max_shared_items) break;

                if( sch.getType() == ScheduleType.SCHEDULE) {
                    second_part += getString(R.string.linea) + " " + sch.getLinea() + ": " + sch.getText(getContext()) + "\n";
                }
                else {
                    second_part += sch.getText(getContext()) + "\n";
                }
                current_item++;
            }

            String third_part = getResources().getString(R.string.mas_info) + " ";
            String comp_text = first_part + second_part + third_part + shareStopTimes;
            return comp_text;
        }


    }

    /**
     * The slug is the stop name with accents stripped, spaces turned into hyphens, slashes and
     * double hyphens removed, then lowercased, so "Plaza Mayor" gives "plaza-mayor". If sitemap is
     * true, it wins and the https link, built from the stop id and slug, comes back wrapped in a
     * sitemap url entry. Otherwise https returns the link alone, and with both flags false only
     * the slug comes back.
     */
    public static String buildStopLink(Parada stop, boolean sitemap, boolean https) {
        String slug = StringUtils.lowerCase( StringUtils.stripAccents(stop.getName()).replace(" ", "-")
                .replace("/", "").replace("--", "") );

        String https_link = "https://soriabus-web.appspot.com/parada/" + stop.getId() + "/" + slug;
        String sitemap_link = "<url><loc>"+ https_link +"</loc><changefreq>always</changefreq></url>";

        if(sitemap) return sitemap_link;
        else if( https ) return https_link;
        else return slug;
    }

    /**
     * Receives fetch results, which may arrive after the fragment has left its activity. The
     * isAdded guard drops such results.
     */
    public SchedulesCallback scheduleListener = new SchedulesCallback() {
        @Override
        public void onSchedules(List<Schedule> schedules) {
            if(!isAdded() ) return;

            // No list is taken as an empty one, which shows the retry state.
            if( schedules == null ) schedules = Collections.emptyList();
            if( schedules != null ){
                // An empty result gets a single NO_DATA entry, which refreshSchedules shows as the
                // retry state. It is copied first because the incoming list may not be
                // mutable.
                if(schedules.size() == 0){
                    schedules = new ArrayList<>(schedules);
                    schedules.add(new Schedule(ScheduleType.NO_DATA));
                } else {
                    // Sorted ascending by date, so the earliest departure comes first for the rows
                    // and the share text.
                    Collections.sort(schedules, (sch1, sch2) -> {
                        return sch1.getDate().compareTo(sch2.getDate());
                    });

                }
            }

            // Stored as a copy, so this field and the caller's list never share structure. The
            // ArrayList also serves as the Serializable extra in openShowAllSchedules.
            StopDetailFragment.this.schedules = new ArrayList<>(schedules);
            // Redraws with the new data. On the same day, the day check there now takes the
            // drawing branch.
            refreshSchedules();
        }

    };

    /**
     * Scrolling down (y greater than oldy) hides all three buttons. Any other change shows share
     * and favourite, and shows show-all only once schedules has been loaded.
     */
    private void onDetailScrolled(NestedScrollView scrollView, int x, int y, int oldx, int oldy) {
        if( y > oldy) {
            shareButton.hide();
            favoriteButton.hide();
            showAllButton.hide();
            fabsVisible = false;
        }
        else {
            shareButton.show();
            favoriteButton.show();
            fabsVisible = true;

            if( schedules != null) {
                showAllButton.show();
            }
        }
    }

    private void onBackClicked(View b) {
        getActivity().onBackPressed();
    }

    private void onShowAllClicked(View b) {
        openShowAllSchedules();
    }

    private void onFavoriteClicked(View b) {
        toggleFavorite();
    }

    private void onStaticMapClicked(View b) {
        openRealMap();
    }

    private void onShareClicked(View b) {
        shareStop();
    }

    /**
     * The checkbox means "do not show again", so the stored flag is its negation. onCreateView
     * shows the warning only while the flag is true, which is also its default. commit writes
     * synchronously before returning.
     */
    private void onWarningConfirmed(CheckBox checkBox, DialogInterface dialog, int which) {
        if( checkBox.isChecked() ) {
            analytics.logEvent("WarningAlert", "DoNotShow_Warning");
        }

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.putBoolean("ShowTiempoAproximadoWarning", !checkBox.isChecked());
        prefsEditor.commit();
    }

    /**
     * Clearing the card's listener first keeps repeated taps from firing more requests.
     * refreshSchedules sets it again if the answer is still empty.
     */
    private void onRetryClicked(View b) {
        progressBar.setVisibility(View.VISIBLE);
        errorTextView.setVisibility(View.INVISIBLE);
        retryCard.setOnClickListener(null);
        ScheduleFetchKt.requestSchedules(getContext(), scheduleListener, stop, queryCalendar);
    }

    /**
     * Must run before anything that touches these fields. onCreateView calls it right after
     * inflating, and both onViewCreated and refreshSchedules depend on the fields it sets.
     */
    private void bindViews(View view) {
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar_times);
        errorTextView = (TextView)view.findViewById(R.id.error_textview);

        retryCard = (CardView)view.findViewById(R.id.cardview_retry);
        stopHeaderCard = (CardView) view.findViewById(R.id.stop_header_cardview);

        staticMapHolder = (RelativeLayout)view.findViewById(R.id.relative_staticmap_holder);
        staticMapImage = (ImageView)view.findViewById(R.id.static_map_image);

        favoriteButton = (FloatingActionButton) view.findViewById(R.id.fab_favorite);
        shareButton = (FloatingActionButton) view.findViewById(R.id.fab_share);
        showAllButton = (FloatingActionButton) view.findViewById(R.id.fab_show_all_times);

        showAllButton.setOnClickListener(v -> onShowAllClicked(v));
        favoriteButton.setOnClickListener(v -> onFavoriteClicked(v));
        staticMapImage.setOnClickListener(v -> onStaticMapClicked(v));
        shareButton.setOnClickListener(v -> onShareClicked(v));

    }

    /**
     * The positive button hands the checkbox to onWarningConfirmed, which is the only place the
     * preference is written.
     */
    private void showApproximateWarning() {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.warning_stop_detail_popup, null);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.skip_checkbox);

        analytics.logEvent("WarningAlert", "Warning_Shown");

        Dialog dialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity()).
                setMessage(getResources().getString(R.string.times_not_accurate_warning))
                .setTitle(R.string.tiempos_aproximados)
                .setView(view)
                .setPositiveButton(R.string.entendido, (d, i) -> onWarningConfirmed(checkBox, d, i) )
                .create();

        try {
            dialog.show();
        } catch (Exception exc) {
        }
    }


    /**
     * triggered_by_user only decides whether a toast confirms the change. onCreateView passes
     * false to set the starting icon silently.
     */
    private void updateFavoriteIcon(boolean favorite, boolean triggered_by_user) {
        if(favorite) {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite));

            if(triggered_by_user) Toast.makeText(getContext(), R.string.marked_favorite, Toast.LENGTH_LONG).show();
        }
        else {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_favorite_not));

            if(triggered_by_user) Toast.makeText(getContext(), R.string.marked_not_favorite, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Takes one of two paths. When there is no data yet, or when the CET day of month differs from
     * the one in queryCalendar, it shows the spinner, hides show-all and fetches; the answer
     * re-enters here through scheduleListener. Otherwise it filters the stored list at the current
     * time and redraws the rows.
     */
    private void refreshSchedules() {
        // The spinner is hidden before the isAdded check, so it is cleared even when the result
        // arrives too late to draw.
        progressBar.setVisibility(View.GONE);

        if(!isAdded()) return;

        Calendar now_calendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));
        // queryCalendar still holds the time of the last fetch here, so a new day refetches; the
        // filter below then takes it as now.
        if(schedules == null || queryCalendar.get(Calendar.DAY_OF_MONTH) != now_calendar.get(Calendar.DAY_OF_MONTH)) {
            progressBar.setVisibility(View.VISIBLE);
            errorTextView.setVisibility(View.INVISIBLE);
            retryCard.setOnClickListener(null);
            showAllButton.hide();
            // Moved to now before the fetch, so the fetch is made for today and the next call
            // compares against today.
            queryCalendar.setTimeInMillis(now_calendar.getTimeInMillis());
            ScheduleFetchKt.requestSchedules(getContext(), scheduleListener, stop, queryCalendar);

        } else {
            queryCalendar.setTimeInMillis(now_calendar.getTimeInMillis());
            stopSchedules.filterSchedules(schedules, queryCalendar);
            LinearLayout linear_times = (LinearLayout) rootView.findViewById(R.id.linear_times);
            linear_times.removeAllViews();

            // The first stored entry is NO_DATA only when the fetch came back empty, because
            // onSchedules adds it only then. A non-empty filter result alone is therefore not
            // enough to draw rows.
            if(stopSchedules.getSchedules().size() > 0 && schedules.get(0).getType() != ScheduleType.NO_DATA) {
                retryCard.setOnClickListener(null);
                if(fabsVisible) showAllButton.show();
                StopTimeViewFactory viewfactory = new StopTimeViewFactory(getContext());

                // Each entry that takeItems returns with a limit of 4 becomes one row from
                // StopTimeViewFactory, inflated without a parent.
                CollectionsKt.forEachItem(CollectionsKt.takeItems(stopSchedules.getSchedules(), 4),
                        (item) -> { linear_times.addView(viewfactory.createStopTimeItem(item, null)); });
            } else {
                // Covers both an empty filter result and an empty fetch: the error text replaces
                // the spinner and show-all is hidden.
                progressBar.setVisibility(View.INVISIBLE);
                errorTextView.setVisibility(View.VISIBLE);
                showAllButton.hide();
                // No data makes the card tappable to retry the fetch.
                retryCard.setOnClickListener((b) -> {
                    onRetryClicked(b);
                });
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Marks the second drawer menu item as checked and turns the toolbar's home control into a
     * back arrow. It does this through MainActivity.drawerToggle when set, sending its navigation
     * click to onBackClicked. Otherwise it makes the toolbar the support action bar with up
     * enabled.
     */
    @Override
    public void onResume() {
        super.onResume();
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        navigationView.getMenu().getItem(1).setChecked(true);

        androidx.appcompat.app.ActionBarDrawerToggle toggle = MainActivity.drawerToggle;

        if (toggle != null) {
            toggle.setDrawerIndicatorEnabled(false);
            toggle.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
            toggle.setToolbarNavigationClickListener(v -> {onBackClicked(v);});
        }
        else {
            androidx.appcompat.app.AppCompatActivity compatActivity = (androidx.appcompat.app.AppCompatActivity) getActivity();
            Toolbar toolbar = (Toolbar) compatActivity.findViewById(R.id.toolbar);
            compatActivity.setSupportActionBar(toolbar);
            compatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            compatActivity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        }
    }

    /**
     * Only the stop is saved. onCreate reads KEY_STOP back before it looks at the arguments, and
     * schedules are fetched again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("KEY_STOP", stop);
    }

    /**
     * A delay of 0 makes the first tick run at once, so every start fetches or redraws right away,
     * then again every 60 000 ms. Timer ticks run on their own thread, so each tick posts to
     * rootView to reach the UI thread, and the isAdded check skips ticks once the fragment is
     * detached.
     */
    @Override
    public void onStart() {
        super.onStart();

        refreshTimer = new Timer();
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            private void runRefresh() {
                refreshSchedules();
            }

            @Override
            public void run() {
                if(isAdded()) rootView.post(() -> {runRefresh(); });
            }
        }, 0, 1000*60);

        // Updates app indexing with the stop's share link and starts a view action. onStop ends it
        // with an equal action from buildAppIndexAction.
        com.google.firebase.appindexing.FirebaseAppIndex.getInstance().update(StopLinks.buildShareLink(stop));
        com.google.firebase.appindexing.FirebaseUserActions.getInstance().start(buildAppIndexAction());
    }

    @Override
    public void onStop() {
        super.onStop();

        // Stops the ticks while the fragment is not visible.
        refreshTimer.cancel();

        com.google.firebase.appindexing.FirebaseUserActions.getInstance().end(buildAppIndexAction());

        // super.onStop() is called a second time here.
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);
        retryCard.animate().alpha(1.0f).setDuration(1000);
        staticMapHolder.animate().alpha(1.0f).setDuration(1000);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Matches the shared-element move transition set in onCreate, keyed by the stop name.
            stopHeaderCard.setTransitionName(stop.getName());
        }

        // The holder's width is only known once it has been laid out
        staticMapHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Runs only once, because the listener removes itself first, using the older method
            // name on older releases. The requested map keeps a 5:4 shape in dp. For example, a
            // holder 1080 px wide at density 3 is 360 dp, so mapHeightDp is 240, size is 300x240,
            // and the map is fetched at scale 2. The image view then gets the same 5:4 shape in
            // pixels: 1080 / 1.25 = 864 px high.
            @Override
            public void onGlobalLayout() {
                if(!isAdded() ) return;
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    staticMapHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    staticMapHolder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                float density = getResources().getDisplayMetrics().density;
                mapWidthDp = (int)(staticMapHolder.getMeasuredWidth() / density);
                int mapHeightDp = (int)(mapWidthDp / 1.5);
                staticMapHolder.refreshDrawableState();

                String size = Integer.toString((int)(mapHeightDp * 1.25f)) + "x" + Integer.toString(mapHeightDp);

                Uri static_map_uri = new Uri.Builder()
                        .scheme("https")
                        .authority("maps.googleapis.com")
                        .appendPath("maps")
                        .appendPath("api")
                        .appendPath("staticmap")
                        .appendQueryParameter("zoom", Integer.toString(16))
                        .appendQueryParameter("size", size)
                        .appendQueryParameter("scale", Integer.toString(2))
                        .appendQueryParameter("markers", "color:blue|" + stop.getLatitude() + "," + stop.getLongitude())
                        .appendQueryParameter("key", getString(R.string.google_maps_key))
                        .build();

                Glide.with(getContext()).load(static_map_uri.toString()).into(staticMapImage);

                float mapRatio = 1.25f;
                int mapHeight = (int)(staticMapHolder.getMeasuredWidth() / mapRatio);
                ViewGroup.LayoutParams lp = staticMapImage.getLayoutParams();
                lp.height = mapHeight;
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                staticMapImage.requestLayout();
            }
        });
    }

    /**
     * Titled with the stop name and pointed at the StopLinks page url. onStart and onStop each
     * build a fresh action, so both must produce the same values.
     */
    public com.google.firebase.appindexing.Action buildAppIndexAction() {
        String texto =  "Soria Bus: " + this.stop.getName();

        return com.google.firebase.appindexing.builders.Actions.newView(texto, StopLinks.buildPageUrl(this.stop));
    }

    /**
     * Registered only on API 24 and up in onCreateView, which is what startDragAndDrop needs. The
     * clip carries the same text as sharing, and the global flags let the drop land in other apps.
     * Returning true consumes the long press.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean onLongClick(View view) {
        ClipData clipdata = ClipData.newPlainText("Compartiendo horarios:", buildShareText());

        View.DragShadowBuilder dragshadow = new View.DragShadowBuilder(view);

        analytics.logEvent("DragAndDrop", "Dragged_Stop"+"_" + stop.getName());
        view.startDragAndDrop(clipdata, dragshadow, null, View.DRAG_FLAG_GLOBAL | View.DRAG_FLAG_GLOBAL_URI_READ
                | View.DRAG_FLAG_GLOBAL_PERSISTABLE_URI_PERMISSION);

        return true;
    }

    /**
     * Passes the full stored list, not the filtered one, along with a heading made of the stop id
     * and name.
     */
    void openShowAllSchedules() {
        final Intent intent = new Intent(getContext(), ShowAllSchedulesActivity.class).putExtra(ShowAllSchedulesActivity.Companion.getTimesDataExtra(), schedules);
        intent.putExtra(ShowAllSchedulesActivity.Companion.getStopNameExtra(), stop.getId() + " - " + stop.getName());

        startActivity(intent);
    }

    /**
     * Replaces the main content frame with a MapFragment holding this stop. The change goes on the
     * back stack, so back returns here.
     */
    void openRealMap() {
        Fragment mapFragment = new MapFragment();
        Bundle firedArguments = new Bundle();

        firedArguments.putSerializable("KEY_SERIALIZABLE", this.stop);
        mapFragment.setArguments(firedArguments);

        androidx.fragment.app.FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, mapFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();

        analytics.logEvent("App_Links", "StaticMap_to_RealMap"+stop.getId()+"_"+stop.getName());
    }


    /**
     * The stop comes from saved state first, then from the KEY_STOP_ID argument. That argument may
     * be a Parada or a String id looked up in ResourceCache. Any other value, or no argument at
     * all, only logs a message and leaves stop null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        analytics = LoggerProvider.getLogger(getContext());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            TransitionInflater inflater = TransitionInflater.from(getContext());
            Object transition = inflater.inflateTransition(android.R.transition.move);
            setSharedElementEnterTransition(transition);
        }

        analytics.logScreen(getActivity(), getResources().getString(R.string.fragmentname_stop_detail));
        // Created here so it exists before the first refresh.
        stopSchedules = new ScheduleFilter(getContext());

        Bundle args = getArguments();

        if(savedInstanceState != null) {
            this.stop = (Parada)savedInstanceState.getSerializable("KEY_STOP");

        }
        else if( args != null ) {

            if(args.containsKey("KEY_STOP_ID")) {
                Serializable serializable = args.getSerializable("KEY_STOP_ID");

                if(serializable instanceof Parada) {
                    stop = (Parada)serializable;
                }
                else if(serializable instanceof String){
                    String stopId = (String)serializable;
                    this.stop = ResourceCache.findParada(getContext(), stopId);
                }
                else {
                    analytics.logMessage("StopDetailFragment_args_are_not_string_or_parada");
                }

            } else {
                analytics.logMessage("StopDetailFragment_there_are_no_args");
            }
        }
    }

    /**
     * Reads the current state from AppDatabase rather than from the icon. A removal succeeds only
     * when deleteFavorite returns 1, while an insert succeeds with any non-negative value. A
     * failure leaves the icon unchanged and shows an error toast.
     */
    void toggleFavorite() {
        AppDatabase database = new AppDatabase(getContext());
        String stopId = stop.getId();

        if(database.hasFavorite(stopId)) {
            long rowId = database.deleteFavorite(stopId);
            // Only exactly one deleted row counts as success.
            if(rowId == 1) {
                updateFavoriteIcon(false, true);
                analytics.logEvent("Favorites", "Removed_Favorite_Stop"+"_"+stop.getId()+"_"+stop.getName());
            } else {
                Toast.makeText(getContext(), R.string.ocurrio_error, Toast.LENGTH_LONG).show();
                analytics.logMessage("Error_deleting_favorite_"+stopId);
            }
        }
        else {
            long rowId = database.insertFavorite(new Favorite(stopId, stop.getName(), stop.getName(), 0));
            if( rowId >= 0) {
                updateFavoriteIcon(true, true);
                analytics.logEvent("Favorites", "Added_Favorite_Stop"+stop.getId()+"_"+stop.getName());
            } else {
                Toast.makeText(getContext(), R.string.ocurrio_error, Toast.LENGTH_LONG).show();
                analytics.logMessage("Error_saving_favorite_"+stopId);
            }
        }
    }

    /**
     * Sends buildShareText as plain text through a chooser. NEW_TASK with MULTIPLE_TASK and
     * LAUNCH_ADJACENT ask for the target to open as a separate task, beside this one in
     * split-screen mode.
     */
    @SuppressLint("WrongConstant")
    void shareStop() {
        analytics.logEvent("Buttons", "Share_stop_"+stop.getName());

        String shareText = buildShareText();

        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        startActivity(Intent.createChooser(intent, getResources().getString(R.string.word_share)));
    }


    /**
     * Builds the static part of the screen: views, the API 24+ long press, the toolbar,
     * queryCalendar, one label per entry of stop.getCorres, and the name. It also shows the
     * accuracy warning, sets the favourite icon silently and links scrolling to the buttons. The
     * schedule rows are left to refreshSchedules.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        super.onCreateView(inflater, container, b);

        View view = inflater.inflate(R.layout.fragment_stop_detail, container, false);
        rootView = view;

        bindViews(view);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LinearLayout linear_inside_scroll = (LinearLayout) view.findViewById(R.id.linear_inside_scroll);
            linear_inside_scroll.setOnLongClickListener(this);
        }

        Toolbar toolbar = (Toolbar)getActivity().findViewById(R.id.toolbar);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0.0f);
        }

        toolbar.setSubtitle("Detalle parada");

        // Using CET here and in refreshSchedules keeps day comparisons in one zone.
        queryCalendar = Calendar.getInstance(TimeZone.getTimeZone("CET"));

        SimpleLineViewFactory lineFactory = new SimpleLineViewFactory(getContext());
        LinearLayout linear_correspondencias = (LinearLayout)view.findViewById(R.id.linear_correspondencias);

        CollectionsKt.forEachItem(stop.getCorres(), (item) -> {
            linear_correspondencias.addView(lineFactory.createLineItem(item, null));
        });

        analytics.logEvent("Special_Screens", "Detail_Stop_Visited_"+stop.getId()+"_"+stop.getName());

        TextView stop_name_textview = (TextView)view.findViewById(R.id.stop_name);
        stop_name_textview.setText(stop.getId() + " - " + stop.getName());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean skip_warning_checkbox = prefs.getBoolean("ShowTiempoAproximadoWarning", true);

        // The warning shows only when MainActivity's hideTimesWarning is false and the user has
        // not ticked the do-not-show box.
        if( !((MainActivity)getActivity()).hideTimesWarning && skip_warning_checkbox == true ){
            showApproximateWarning();
        }

        updateFavoriteIcon(new AppDatabase(getContext()).hasFavorite(stop.getId()), false);
        NestedScrollView nestedScrollView  = (NestedScrollView)view.findViewById(R.id.detail_scrollview);
        nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (scrollView, x, y, oldx, oldy) -> {
            onDetailScrolled(scrollView, x, y, oldx, oldy);
        });

        return view;
    }

}
