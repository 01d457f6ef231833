/*
 * Shows an about screen with four link buttons, all handled by this fragment's single onClick.
 * onCreate creates the tracker and logs the screen view. onCreateView sets the toolbar subtitle
 * from the drawer titles and registers the buttons. onResume checks the matching side-menu entry
 * and restores the drawer button. Each click logs a labelled event and opens the link's URL with
 * an ACTION_VIEW intent; the Facebook button first tries the installed Facebook app.
 */
package com.telravan.soriabus.presentation.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.analytics.LoggerProvider;

import com.telravan.soriabus.R;
import com.telravan.soriabus.presentation.MainActivity;
import com.google.android.material.navigation.NavigationView;

/**
 * Mostrar acerca de, HelloWorld :)
 */
public class InfoFragment extends Fragment implements View.OnClickListener {
    /**
     * Created in onCreate and used again in onClick, so every button event is logged through the
     * same logger as the screen view.
     */
    private LoggerProvider.Logger tracker;

    @Override
    public void onResume() {
        super.onResume();

        // Marcar como seleccionado en el menú lateral
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        // Index 5 marks this screen in the side menu and must match drawerTitles[5].
        navigationView.getMenu().getItem(5).setChecked(true);

        // Permitir abrir el menú lateral
        if (MainActivity.drawerToggle != null) {
            // LineFragment turns the drawer indicator off and shows a back arrow, so it is turned
            // back on here when this screen resumes.
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            // No hay objeto ActionBarDrawerToggle
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            // Without a drawer toggle, the toolbar is set again as the action bar with no up
            // arrow, so the screen still has a plain toolbar.
            activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onClick(View view) {

        // These defaults stay in place only if the clicked id matches none of the four cases; the
        // label "DEFAULT" is then what gets logged.
        String url = "";
        String label = "DEFAULT";

        // Crear Intent con acción de visualización preparada
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The same intent object is reused by every branch below, so these flags apply to browser
        // and app launches alike.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);

        // Decidir qué hacer según el elemento pulsado
        switch (view.getId()) {
            // Each case sets the URL to open and the event label sent to the tracker; the label
            // text is what analytics receives.
            case R.id.link_urbano_soria:
                url = getResources().getString(R.string.link_urbano_soria_url);
                label = "Goto_urbanoSoria";
                break;
            case R.id.link_google_play:
                url = getResources().getString(R.string.link_googleplay_rateus_url);
                label = "Goto_googleplay_rateus";
                break;
            case R.id.link_app_sanjuan:
                url = getResources().getString(R.string.link_programa_san_juan_url);
                label = "Goto_sanjuan";
                break;
            case R.id.link_facebook:
                url = getResources().getString(R.string.link_facebook_url);
                label = "Goto_facebook";
                break;
        }

        // Tracking de acciones (clicks en los link)
        tracker.logEvent("Buttons", label);

        // Lanzar Intent (navegador)
        intent.setData(Uri.parse(url));
        // For Facebook the web URL set above is only the fallback; an installed app takes
        // precedence.
        if (view.getId() == R.id.link_facebook){
            // Existe una app concreta para Facebook
            try {
                // Comprobar si la app Facebook está instalada
                long versionCode = getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).getLongVersionCode();

                // The installed app's version code picks the deep-link form: at or above the
                // threshold, a facewebmodal URI that wraps the page's web address is used, and
                // below it a page-id URI.
                if (versionCode >= 3002850) {
                    // Lanzar Intent (Facebook)
                    intent.setData(Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/examplepage"));
                    startActivity(intent);
                } else {
                    // Lanzar Intent (Facebook, versiones antiguas)
                    intent.setData(Uri.parse("fb://page/123456789012345"));
                    startActivity(intent);
                }
            } catch (Exception e) {
                // Facebook app no está instalada, lanzar navegador
                intent.setData(Uri.parse(getResources().getString(R.string.link_facebook_url)));
                // getPackageInfo throws NameNotFoundException when the package is not installed;
                // the catch then sets the web URL again and opens it in a browser.
                startActivity(intent);
            }
        } else {
            // Lanzar Intent (navegador)
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before any click, because onClick uses tracker without checking it.
        tracker = LoggerProvider.getLogger(getContext());
        tracker.logScreen(getActivity(), getResources().getString(R.string.fragmentname_info));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The view is built afresh each time the fragment's view is created, so the listeners are
        // also registered again each time.
        View rootView = inflater.inflate(R.layout.fragment_info, container, false);

        // Set subtitle for this fragment
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        String[] drawerTitles = getResources().getStringArray(R.array.drawer_list_titles);
        // Index 5 must match getItem(5) in onResume, so the subtitle and the checked menu entry
        // name the same screen.
        toolbar.setSubtitle(drawerTitles[5]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
            // On API 21+ the toolbar is flattened and the navigation view is raised above it.
            navigationView.setElevation(10);
        }

        // Adquirir botones
        Button buttonUSLink = (Button) rootView.findViewById(R.id.link_urbano_soria);
        Button buttonGPlayLink = (Button) rootView.findViewById(R.id.link_google_play);
        Button buttonSanJuanLink = (Button) rootView.findViewById(R.id.link_app_sanjuan);
        Button buttonFacebookLink = (Button) rootView.findViewById(R.id.link_facebook);
        // Activar botones
        buttonUSLink.setOnClickListener(this);
        // All four buttons share this fragment as their listener, and onClick tells them apart by
        // view id.
        buttonGPlayLink.setOnClickListener(this);
        buttonSanJuanLink.setOnClickListener(this);
        buttonFacebookLink.setOnClickListener(this);

        return rootView;
    }
}
