package com.telravan.soriabus.presentation.feedback;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.analytics.LoggerProvider;

import com.telravan.soriabus.R;
import com.telravan.soriabus.presentation.MainActivity;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

/**
 * Display a feedback form for the user.
 */
public class FeedbackFragment extends Fragment {
    /**
     * The view is kept so sendFeedback can read the text box after onCreateView has returned.
     */
    private View rootView;
    private LoggerProvider.Logger tracker;

    /**
     * Builds a mail intent with the address, subject and the text box contents, then lets the user
     * pick an app through a chooser.
     */
    private void sendFeedback() {
        EditText edittext = (EditText) rootView.findViewById(R.id.feedback_edittext);

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("message/rfc822");
        // ACTION_SENDTO takes its recipient from the data URI, so the feedback_email string has to
        // be a URI that a mail app accepts.
        intent.setData(Uri.parse(getResources().getString(R.string.feedback_email)));
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject));
        intent.putExtra(Intent.EXTRA_TEXT, edittext.getText());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);

        // The chooser is shown even when only one app can handle the intent.
        startActivity(Intent.createChooser(intent, getResources().getString(R.string.word_feedback)));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marcar como seleccionado en el menú lateral
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        // Index 6 is this screen's place in the side menu and must match drawerTitles[6] in
        // onCreateView.
        navigationView.getMenu().getItem(6).setChecked(true);

        // Permitir abrir el menú lateral
        // With no drawer toggle, the toolbar is set up again as the action bar so the menu button
        // still shows.
        if (MainActivity.drawerToggle != null) {
            MainActivity.drawerToggle.setDrawerIndicatorEnabled(true);
        } else {
            // No hay objeto ActionBarDrawerToggle
            AppCompatActivity activity = ((AppCompatActivity) getActivity());
            activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
            activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The logger is created here, before onCreateView, so it is ready when the screen is
        // logged.
        tracker = LoggerProvider.getLogger(getContext());
        tracker.logScreen(getActivity(), getResources().getString(R.string.fragmentname_feedback));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragment_feedback, container, false);

        // Set subtitle for this fragment
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        NavigationView navigationView = (NavigationView) getActivity().findViewById(R.id.navigation_view);
        String[] drawerTitles = getResources().getStringArray(R.array.drawer_list_titles);
        // The subtitle comes from the same array as the menu titles, so index 6 must stay in step
        // with getItem(6).
        toolbar.setSubtitle(drawerTitles[6]);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbar.setElevation(0);
            navigationView.setElevation(10);
        }

        // Adquirir datos para enviar formulario por email
        FloatingActionButton sendFeedback = (FloatingActionButton) rootView.findViewById(R.id.floating_button_send_feedback);
        sendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });

        // Altura mínima de la descripción: 1.6 veces la altura de la barra de acciones
        int customMinHeight = (int) (rootView.getResources().getDimension(R.dimen.abc_action_bar_default_height_material)*1.6);
        LinearLayout mLinearLayoutDesc = (LinearLayout) rootView.findViewById(R.id.linearlayout_desc);
        mLinearLayoutDesc.setMinimumHeight(customMinHeight);


        return rootView;
    }
}
