/*
 * Decides at start-up whether data must be downloaded, runs the downloads on a thread pool and
 * publishes the outcome through status. checkForUpdate posts READY when the last sync falls on the
 * current CET day and no migration is due. Otherwise startDownload fetches
 * getLiveResource/paradas, getFestivos and getLiveResource/lineas. The lineas callback queues one
 * trajectory download per line, then finishUpdate waits for the pool and posts success or failure.
 * updateSuccess is shared by every listener and turns false on the first failed download.
 */
package com.telravan.soriabus.presentation.splash;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import app.download.FileDownloader;
import app.cache.ResourceCache;

import com.telravan.soriabus.model.base.Linea;

import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class SplashViewModel extends AndroidViewModel {

    private ExecutorService executor;

    /**
     * Starts true for each run and is only ever cleared, so one failure anywhere marks the whole
     * update failed.
     */
    private boolean updateSuccess = true;
    private final MutableLiveData<SplashStatus> status = new MutableLiveData<>();

    private final FileDownloader.DownloadListener secondaryListener = new FileDownloader.DownloadListener() {
        @Override
        public final void onDownloaded(String resource, boolean success) {
            if (!success) updateSuccess = false;
        }
    };

    private final FileDownloader.DownloadListener lineasListener = new FileDownloader.DownloadListener() {
        @Override
        public final void onDownloaded(String resource, boolean success) {
            // The resource check ties finishUpdate to this download only.
            if ("getLiveResource/lineas".equals(resource)) {

                if (success) {

                    // On success the line list is read back from ResourceCache, and each line's
                    // trajectory download joins the same pool before it is shut down.
                    List<Linea> lineas = ResourceCache.getLineas(getApplication()).getLineas();

                    for (Linea linea : lineas) {
                        String lineaId = linea.getId();
                        executor.submit(new FileDownloader(getApplication(), ResourceCache.trayectosResource(lineaId), secondaryListener));
                    }

                } else updateSuccess = false;

                finishUpdate();
            }
        }
    };

    private final void finishUpdate(){
        // Waits off the main thread for the pending downloads and then publishes the result.
        final Runnable setStatus = new Runnable() {
            @Override
            public final void run() {
                executor.shutdown();
                try {
                    // If tasks still run after 20 seconds, the wait ends anyway and the status
                    // reflects only the failures reported so far.
                    executor.awaitTermination(20, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                    updateSuccess = false;
                }
                SplashViewModel.this.setStatus(SplashStatusKt.toSplashStatus(updateSuccess));
            }
        };
        new Thread(setStatus).start();
    }

    private final boolean needsMigration(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplication());
        // A stored version below 33200, including the default 0 on first install, forces a
        // download; 34001 is written on every call, so later starts skip this path.
        int currentVersion = prefs.getInt("version_code", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("version_code", 34001);
        editor.apply();
        return currentVersion < 33200;
    }

    private final boolean needsUpdate(){
        if (this.needsMigration()) {
            return true;
        } else {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplication());
            Calendar today = Calendar.getInstance(TimeZone.getTimeZone("CET"));
            // Both dates are cut to midnight CET, so an update happens at most once per calendar day.
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            Calendar lastUpdate = Calendar.getInstance(TimeZone.getTimeZone("CET"));
            // With no sync stored, the default 0 gives a date in 1970, so an update is due.
            lastUpdate.setTimeInMillis(prefs.getLong("pref_key_last_sync", 0L));
            lastUpdate.set(Calendar.HOUR_OF_DAY, 0);
            lastUpdate.set(Calendar.MINUTE, 0);
            lastUpdate.set(Calendar.SECOND, 0);
            lastUpdate.set(Calendar.MILLISECOND, 0);
            return lastUpdate.getTimeInMillis() < today.getTimeInMillis();
        }
    }

    private final void setStatus(SplashStatus newStatus) {
        // postValue can be called from the background thread in finishUpdate; observers get only
        // the latest value if several are posted before delivery.
        this.status.postValue(newStatus);
    }

    public final void startDownload() {
        // A download still running, as when the activity is recreated during it, goes on alone.
        if (this.executor != null && !this.executor.isTerminated()) return;
        this.updateSuccess = true;
        // A fresh pool is created for each run, since finishUpdate shut down the previous one.
        this.executor = Executors.newFixedThreadPool(12);

        this.executor.submit(new FileDownloader(this.getApplication(), "getLiveResource/paradas", this.secondaryListener));

        this.executor.submit(new FileDownloader(this.getApplication(), "getFestivos", this.secondaryListener));

        // Submitted last: its listener shuts the executor down, which then takes no new tasks.
        this.executor.submit(new FileDownloader(this.getApplication(), "getLiveResource/lineas", this.lineasListener));
    }

    public final MutableLiveData<SplashStatus> getStatus() {
        return this.status;
    }

    public SplashViewModel(Application application) {
        super(application);
    }

    public final void checkForUpdate() {
        if (this.needsUpdate()) {
            this.startDownload();
        } else {
            this.setStatus(SplashStatus.READY);
        }

    }
}
