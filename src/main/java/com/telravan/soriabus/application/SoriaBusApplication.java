/*
 * Application class that, on creation, builds the analytics logger held in tracker, sets up
 * BigImageViewer with a Glide loader, and applies default preference values from the preferences
 * XML.
 */
package com.telravan.soriabus.application;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import app.analytics.LoggerProvider;
import com.github.piasy.biv.loader.glide.GlideImageLoader;

import com.telravan.soriabus.R;

public final class SoriaBusApplication extends MultiDexApplication {
	public LoggerProvider.Logger tracker;

	private final void initTracker() {
		tracker = LoggerProvider.createLogger(this);
	}

	public final LoggerProvider.Logger getTracker() {
		return tracker;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		initTracker();
		com.github.piasy.biv.BigImageViewer.initialize(GlideImageLoader.with(this));
		// With false, the defaults are applied only if this has not been done before, and values
		// already stored are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
	}
}
