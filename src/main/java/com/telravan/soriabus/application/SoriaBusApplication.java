package com.telravan.soriabus.application;

import androidx.multidex.MultiDexApplication;
import androidx.preference.PreferenceManager;

import app.analytics.LoggerProvider;
import c.b.a.a.d.b.a;

import com.telravan.soriabus.R;

/**
 * Multidex base class so the app still starts when its classes exceed a single dex file.
 */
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
		// Runs after the tracker exists, so anything it starts can already log.
		c.b.a.a.a.b(a.f(this));
		// Passing false writes defaults only on first run, so values the user has changed are
		// kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
	}
}
