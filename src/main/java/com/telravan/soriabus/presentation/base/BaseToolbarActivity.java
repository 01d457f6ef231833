/*
 * Template for screens with a toolbar: subclasses provide the layout, the toolbar and its
 * subtitle, icon and click handler, and a screen name. onCreate applies these settings, and
 * onResume reports the screen to the analytics logger each time the activity returns to the
 * foreground.
 */
package com.telravan.soriabus.presentation.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.analytics.LoggerProvider;

import com.telravan.soriabus.R;

public abstract class BaseToolbarActivity extends AppCompatActivity
{
    private LoggerProvider.Logger tracker;

    public abstract int getLayoutId();
    public abstract Toolbar getToolbar();
    public abstract String getSubtitle();
    public abstract int getNavigationIcon();
    public abstract View.OnClickListener getNavigationClickListener();
    public abstract String getScreenName();

    private void trackScreen()
    {
        String screenName = this.getScreenName();

        // A null screen name lets a subclass skip screen tracking.
        if (screenName == null) return;

        this.tracker.logScreen(this, screenName);
    }

    private void setupToolbar()
    {
        Toolbar toolbar = this.getToolbar();

        this.setSupportActionBar(toolbar);

        toolbar.setBackgroundResource(R.drawable.blue_soriabus_gradient);
        toolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setSubtitleTextColor(getResources().getColor(android.R.color.white));
        toolbar.setSubtitle(this.getSubtitle());
        toolbar.setNavigationIcon(this.getNavigationIcon());
        toolbar.setNavigationOnClickListener(this.getNavigationClickListener());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The content view is set before setupToolbar, so a toolbar taken from that layout already
        // exists when it becomes the support action bar.
        this.setContentView(this.getLayoutId());
        this.setupToolbar();

        // The tracker is created here and first used in onResume, which always runs after
        // onCreate.
        this.tracker = LoggerProvider.getLogger(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        this.trackScreen();
    }
}
