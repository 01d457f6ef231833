/*
 * Settings screen that shows a location-permission panel and styles the toolbar and navigation
 * drawer of the host activity. onCreateView inflates the layout, sets the toolbar subtitle, and
 * hides the permission panel when the permission is already granted or the platform predates
 * runtime permissions. Tapping the panel's link runs requestLocationPermission, which either asks
 * in-app or opens the system app-details page. An in-app answer comes back through
 * onRequestPermissionsResult and is shown as a snackbar. onCreate creates the analytics logger
 * that onClick later uses.
 */
package com.telravan.soriabus.presentation.settings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.analytics.LoggerProvider;

import com.telravan.soriabus.R;
import com.telravan.soriabus.presentation.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Request code that ties the in-app permission request to its branch in
     * onRequestPermissionsResult; any other code falls through the switch untouched.
     */
    private static final int PERMISSION_LOCATION_REQ = 131;

    private LoggerProvider.Logger tracker;

    /**
     * shouldShowRequestPermissionRationale is true only after an earlier denial without "don't ask
     * again", so only then can the system dialog still appear. On a first request, or after a
     * permanent denial, it is false and the user is sent to the app's system details page to grant
     * the permission by hand.
     */
    private void requestLocationPermission(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_LOCATION_REQ);
        } else {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + getContext().getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_LOCATION_REQ: {
                // An empty result array means the request was interrupted, and it is shown as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Snackbar snackbar = Snackbar.make(getView(), getResources().getString(R.string.permission_approved_snack), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(getResources().getColor(R.color.blue_soriabus_dark));
                    snackbar.show();
                } else {
                    Snackbar snackbar = Snackbar.make(getView(), getResources().getString(R.string.permission_denied_snack), Snackbar.LENGTH_LONG);
                    View sbView = snackbar.getView();
                    sbView.setBackgroundColor(getResources().getColor(R.color.blue_soriabus_dark));
                    snackbar.show();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NavigationView navigationView = getActivity().findViewById(R.id.navigation_view);
        // Index 4 marks this screen in the drawer; onCreateView uses the same index for the
        // toolbar subtitle.
        MenuItem item = navigationView.getMenu().getItem(4);
        item.setChecked(true);

        // drawerToggle is a static field of MainActivity; when it is not set, the toolbar is
        // installed as the action bar with the up arrow turned off.
        if (MainActivity.drawerToggle != null) {
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            final AppCompatActivity compatActivity = (AppCompatActivity) getActivity();
            Toolbar toolbar = (Toolbar) compatActivity.findViewById(R.id.toolbar);
            compatActivity.setSupportActionBar(toolbar);
            compatActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Any view other than the permissions link is logged with this default label. tracker is
        // set in onCreate, which runs before the view and its click listener exist.
        String action = "DEFAULT";
        switch (v.getId()){
            case R.id.link_app_permissions: {
                requestLocationPermission();
                action = "Goto_app_settings";
                break;
            }
        }
        tracker.logEvent("Buttons", action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tracker = LoggerProvider.getLogger(getContext());
        tracker.logScreen(getActivity(), getResources().getString(R.string.fragmentname_settings));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        int currentapiVersion = Build.VERSION.SDK_INT;
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        Toolbar toolbar = getActivity().findViewById(R.id.toolbar);
        NavigationView navigationView = getActivity().findViewById(R.id.navigation_view);

        //Components formatting
        toolbar.setSubtitle(getResources().getStringArray(R.array.drawer_list_titles)[4]);

        if (currentapiVersion >= Build.VERSION_CODES.LOLLIPOP){
            toolbar.setElevation(0);
            navigationView.setElevation(10.0f);
        }

        //Views definition
        Button linkPermissions = rootView.findViewById(R.id.link_app_permissions);
        linkPermissions.setOnClickListener(this);

        //Ask for perms
        boolean locationApproved = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        // Below Android M location is granted at install, so the panel is hidden there as well as
        // when the permission is already held; this check runs only when the view is created.
        if (currentapiVersion < Build.VERSION_CODES.M || locationApproved) {
            final LinearLayout linearPermissions = rootView.findViewById(R.id.linear_permissions);
            linearPermissions.setVisibility(View.GONE);
        }
        return rootView;
    }
}
