/*
 * Launch screen that asks SplashViewModel whether fresh data must be downloaded before
 * MainActivity opens. On the first run, while the FTU flag is absent or true, it shows a six-page
 * introduction pager. The last page of that pager shows the result with an enter or retry button.
 * On later runs it shows a loading block and, on failure with no earlier sync, an error block with
 * a retry button. Observation starts one second after onCreate, and handleStatus routes each
 * status. openMainActivity clears the flag, so the introduction appears until MainActivity is
 * first opened.
 */
package com.telravan.soriabus.presentation.splash;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.analytics.LoggerProvider;

import com.telravan.soriabus.R;
import com.telravan.soriabus.presentation.MainActivity;
import com.bumptech.glide.Glide;

import java.util.Calendar;
import java.util.TimeZone;

import me.relex.circleindicator.CircleIndicator;

public class SplashActivity extends AppCompatActivity {
    /**
     * Epoch milliseconds of the last completed sync; SplashViewModel reads the same key to decide
     * whether to download again.
     */
    private static final String LAST_SYNC = "pref_key_last_sync";
    private static final String FTU_FLAG = "key_v300_show_ftu";

    private SplashViewModel viewModel;

    //FTU components
    private ViewPager pager;
    private ProgressBar progressBar;
    private Button successButton;
    private TextView welcomeText;

    //Simple UI components
    private View loadingBlock;
    private Button retryButton;
    private View errorBlock;

    private LoggerProvider.Logger tracker;

    /**
     * Supplies the introduction pages, matched to labels and imageUrls by position; the last
     * position inflates the result page holding the enter/retry button instead of an image page.
     */
    class SplashPagerAdapter extends PagerAdapter {

        private Context context;
        private String[] labels;
        private String[] imageUrls;

        SplashPagerAdapter(Context context){
            this.context = context;
            labels = new String[]{SplashActivity.this.getString(R.string.splash_0), SplashActivity.this.getString(R.string.splash_1), SplashActivity.this.getString(R.string.splash_2), SplashActivity.this.getString(R.string.splash_3), SplashActivity.this.getString(R.string.splash_4), SplashActivity.this.getString(R.string.splash_5_success)};
            imageUrls = new String[]{"https://images.example/ftu_page_v300_0.png", "https://images.example/ftu_page_v300_1.png", "https://images.example/ftu_page_v300_2.png", "https://images.example/ftu_page_v300_3.png", "https://images.example/ftu_page_v300_4.png", ""};
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((RelativeLayout)object);
        }

        @Override
        public int getCount() {
            return imageUrls.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;

            // Positions 0 to 4 get an image with its label; position 5 gets the result layout, so
            // labels[5] and imageUrls[5] are never read here.
            if (position != getCount() - 1) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.splash_pager_item, container, false);
                ImageView imageView = layout.findViewById(R.id.splash_pager_image);
                if (!imageUrls[position].equals("")){
                    Glide
                            .with(context)
                            .load(imageUrls[position])
                            .into(imageView);
                }
                TextView textView = layout.findViewById(R.id.splash_pager_text);
                textView.setText(labels[position]);
                container.addView(layout);
                view = layout;
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                View layout = inflater.inflate(R.layout.splash_ftu_success, container, false);
                container.addView(layout);
                view = layout;
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }
    }

    private void saveLastSync(){
        // getTimeInMillis is epoch time, so the CET zone does not change the stored value;
        // needsUpdate applies the zone when it cuts dates to midnight.
        Calendar calendar = Calendar
                .getInstance(TimeZone.getTimeZone("CET"));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor prefsEditor = prefs.edit();
        final long date = calendar.getTimeInMillis();
        prefsEditor.putLong(LAST_SYNC, date);
        prefsEditor.apply();
    }

    private void observeAndCheck(){
        // The observer is bound to this activity's lifecycle, so statuses are delivered only while
        // it is started and stop when it is destroyed.
        viewModel.getStatus().observe(this, this::handleStatus);
        viewModel.checkForUpdate();
    }

    /**
     * Saving the sync time before leaving makes the next launch skip the download until the CET
     * day changes.
     */
    private void onEnterClicked(View view){
        saveLastSync();
        openMainActivity();
    }

    /**
     * Retry on the first-run result page; startDownload only restarts once the previous run's
     * executor has terminated.
     */
    private void onRetryLoading(View view){
        progressBar.setVisibility(View.VISIBLE);
        welcomeText.setVisibility(View.INVISIBLE);
        successButton.setVisibility(View.INVISIBLE);
        viewModel.startDownload();
    }

    private void onRetryFromError(View view){
        loadingBlock.setVisibility(View.VISIBLE);
        errorBlock.setVisibility(View.INVISIBLE);
        viewModel.startDownload();
    }

    /**
     * Views are looked up when the result arrives. The success button lives in the pager's last
     * page. On later runs the pager has no adapter, so the button is not found, and only the
     * loading and error views are used.
     */
    private void showUpdateResult(final boolean success){
        bindViews();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // First run: the result page shows the outcome, and its button either enters, saving the
        // sync time, or retries.
        if(prefs.getBoolean(FTU_FLAG,true)) {
            if (success) {
                progressBar.setVisibility(View.INVISIBLE);
                welcomeText.setVisibility(View.VISIBLE);
                welcomeText.setText(R.string.splash_5_success);
                successButton.setVisibility(View.VISIBLE);
                successButton.setText(R.string.entrar);
                successButton.setOnClickListener(this::onEnterClicked);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
                welcomeText.setVisibility(View.VISIBLE);
                welcomeText.setText(R.string.error_internet_splash);
                successButton.setVisibility(View.VISIBLE);
                successButton.setText(R.string.reintentar);
                successButton.setOnClickListener(this::onRetryLoading);
            }
        } else {
            // Later runs go straight on after a success, recording the sync time first.
            if (success) {
                saveLastSync();
                openMainActivity();
            } else {
                // A sync time above zero means earlier data is stored, so the app goes on with it;
                // with none stored the user must retry.
                if (prefs.getLong(LAST_SYNC, 0) > 0){
                    tracker.logEvent("Info", "ErrorDownloading_UsingStored");
                    openMainActivity();
                } else {
                    tracker.logMessage("ErrorDownloading_MUST_RETRY");
                    loadingBlock.setVisibility(View.INVISIBLE);
                    errorBlock.setVisibility(View.VISIBLE);
                    retryButton.setOnClickListener(this::onRetryFromError);
                }
            }
        }
    }

    /**
     * READY needs no result screen; the two finished statuses pass whether the download succeeded.
     */
    private void handleStatus(final SplashStatus status){
        if (status == SplashStatus.READY){
            openMainActivity();
        } else if (status == SplashStatus.MUST_UPDATE_FINISHED_FAILED) {
            showUpdateResult(false);
        } else if (status == SplashStatus.MUST_UPDATE_FINISHED_SUCCESS) {
            showUpdateResult(true);
        }
    }

    private void bindViews(){
        // Searched under the pager because the button belongs to its last page, which
        // setOffscreenPageLimit(6) keeps attached.
        successButton = pager.findViewById(R.id.splash_ftu_success_button);
        progressBar = findViewById(R.id.splash_ftu_loading);
        welcomeText = findViewById(R.id.splash_welcome_text);
        loadingBlock = findViewById(R.id.splash_loading_block);
        retryButton = findViewById(R.id.splash_retry);
        errorBlock = findViewById(R.id.splash_error_block);
    }

    /**
     * Clearing the flag here means any path into MainActivity ends the introduction for good.
     */
    private void openMainActivity(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(FTU_FLAG,false);
        editor.apply();

        final Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);
        // The launch intent's data, action and extras are forwarded, so MainActivity receives what
        // was sent to the app's entry point.
        mainIntent.setData(getIntent().getData());
        mainIntent.setAction(getIntent().getAction());

        if (this.getIntent().getExtras() != null){
            mainIntent.putExtras(this.getIntent().getExtras());
        }

        SplashActivity.this.startActivity(mainIntent);
        SplashActivity.this.overridePendingTransition(0, R.anim.fade_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        tracker = LoggerProvider.getLogger(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        // The introduction pager is only set up on the first run.
        final boolean showFTU = prefs.getBoolean(FTU_FLAG,true);

        pager = findViewById(R.id.splash_pager);

        if (showFTU) {
            CircleIndicator indicator = findViewById(R.id.splash_indicator);
            SplashPagerAdapter adapter = new SplashPagerAdapter(this);
            pager.setAdapter(adapter);
            // A limit of 6 covers the other five pages, so every page, including the result page,
            // stays instantiated while the pager shows any of them.
            pager.setOffscreenPageLimit(6);
            indicator.setViewPager(pager);
        }

        // ViewModelProvider returns the same SplashViewModel across configuration changes, so a
        // running download and its status survive recreation.
        viewModel = new ViewModelProvider(this).get(SplashViewModel.class);
        // The check starts one second later, so the splash stays visible at least that long before
        // any status can open MainActivity.
        new Handler().postDelayed(this::observeAndCheck, 1000);
    }
}
