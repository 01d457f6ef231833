/*
 * Keeps the answer to a latest-version request across configuration changes. startUpdates sends
 * the request through LatestVersionKt only while the message LiveData is still null. The listener
 * copies each non-null reply into that LiveData for observers.
 */
package com.telravan.soriabus.presentation;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import app.update.LatestVersionKt;
import app.update.UpdateListener;

public final class AppUpdateViewModel extends AndroidViewModel {

    private final MutableLiveData<String> message = new MutableLiveData<>(null);

    /**
     * Null replies are dropped, so a later empty answer cannot erase a stored message.
     */
    private final UpdateListener updateListener = message -> {
        if (message != null) {
            getMessage().setValue(message);
        }
    };

    public AppUpdateViewModel(Application application) {
        super(application);
    }

    private void registerListener() {
        if (message.getValue() == null) {
            Application application = getApplication();
            LatestVersionKt.requestLatestVersion(application, updateListener);
        }
    }

    public final MutableLiveData<String> getMessage() {
        return message;
    }

    public final void startUpdates() {
        registerListener();
    }
}
