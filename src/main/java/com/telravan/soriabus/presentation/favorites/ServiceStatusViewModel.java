/*
 * Fetches the service status text over HTTP, stores its fields in the default shared preferences
 * and publishes the raw response through status. While status is still null, refreshStatus starts
 * a request; once a response has arrived, later refreshes on this view model do nothing.
 */
package com.telravan.soriabus.presentation.favorites;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.preference.PreferenceManager;

import app.http.HttpRequestKt;
import app.http.StringCallback;

import com.telravan.soriabus.R;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServiceStatusViewModel extends AndroidViewModel
{
    /**
     * Starts as null, which fetchStatus treats as not yet loaded.
     */
    private final MutableLiveData<String> status = new MutableLiveData<>(null);

    public final MutableLiveData<String> getStatus() {
        return this.status;
    }

    private final StringCallback statusListener = new StringCallback() {
        @Override
        public void onResult(String response)
        {
            // A null response leaves status null, so the next refreshStatus tries again.
            // Preferences are written before setValue, so observers that read them see the new
            // values.
            if (response != null) {
                saveStatus(response);
                getStatus().setValue(response);
            }
        }
    };

    public ServiceStatusViewModel(Application application) {
        super(application);
    }

    private void fetchStatus()
    {
        if (this.getStatus().getValue() == null)
        {
            String url = this.getApplication().getString(R.string.api_url_service_status);

            HttpRequestKt.execute(url, "API_KEY_PLACEHOLDER", statusListener);
        }
    }

    private void saveStatus(String response)
    {
        try
        {
            // All four fields are required. If any is missing, getString throws and nothing is
            // written, but the callback still publishes the response, so the banner is redrawn
            // from the previously stored values.
            JSONObject jsonResponse = new JSONObject(response);

            String title = jsonResponse.getString("title");
            String contentOne = jsonResponse.getString("content_one");
            String contentTwo = jsonResponse.getString("content_two");
            String date = jsonResponse.getString("date");

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplication());

            SharedPreferences.Editor editor = preferences.edit();

            editor.putString("status_title",title);
            editor.putString("status_content_one",contentOne);
            editor.putString("status_content_two",contentTwo);
            editor.putString("status_date",date);
            // apply writes to disk in the background but updates the in-memory preferences
            // immediately.
            editor.apply();

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    public final void refreshStatus() {
        this.fetchStatus();
    }
}
