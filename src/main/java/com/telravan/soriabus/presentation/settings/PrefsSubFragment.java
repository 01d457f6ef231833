/*
 * Shows the app's settings screen by inflating the preference hierarchy from the preferences XML
 * resource; the lifecycle overrides only hand control to the base class.
 */
package com.telravan.soriabus.presentation.settings;

import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

import com.telravan.soriabus.R;

public class PrefsSubFragment extends PreferenceFragmentCompat {
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
