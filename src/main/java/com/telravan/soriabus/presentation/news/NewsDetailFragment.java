/*
 * Renders the body of the current news item and reacts to its two tappable parts. onCreateView
 * takes the item from NewsDetailActivity's static getCurrentNews and marks it read in the database
 * by its short title. It then fills title, texts, date, middle image and link button, hiding the
 * image, date and button when their data is null or empty. The middle image is loaded with Glide,
 * and only once it is ready does it become tappable and show its footer. onClick opens the stored
 * external link in a browser, or opens FullscreenImageActivity with the middle image and title.
 */
package com.telravan.soriabus.presentation.news;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import app.analytics.LoggerProvider;
import app.analytics.LoggerProvider.Logger;
import app.database.AppDatabase;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.NewsItem;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class NewsDetailFragment extends Fragment implements View.OnClickListener {

    // Hold a reference to the tracker
    private Logger tracker;

    // Url opened by the url button
    private static String externalUrl = "";
    /**
     * Set in onCreateView; the image click that reads it is only attached when it is non-null.
     */
    private NewsItem newsItem;

    @Override
    public void onClick(View view) {

        // Both clickable views share this listener and are told apart by id.
        if (view.getId() == R.id.url_button) {

            tracker.logEvent("Buttons","Goto_url_from_news");

            // Intent to open external url in a browser
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // externalUrl is static and only overwritten when an item has a link, and the button
            // is only clickable then; with an empty value nothing is launched.
            if (!externalUrl.equals("")) {
                intent.setData(Uri.parse(externalUrl));

                // NEW_TASK with MULTIPLE_TASK opens the browser in a task of its own, and
                // LAUNCH_ADJACENT asks for a side-by-side window in multi-window mode.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                        | Intent.FLAG_ACTIVITY_LAUNCH_ADJACENT);

                // resolveActivity is null when no installed app handles the link; the address is
                // then logged instead of calling startActivity, which would throw.
                if (intent.resolveActivity(getContext().getPackageManager()) != null) {
                    startActivity(intent);
                } else {
                    tracker.logMessage("Error_opening_url_from_news_" + externalUrl);
                }
            }
        } else if(view.getId() == R.id.image_middle) {

            tracker.logEvent("Buttons" , "Loading_fullscreen_news");

            // Start the zoomable image detail for the current news item
            Intent fullscreenImageActivity = new Intent(getActivity(), FullscreenImageActivity.class);
            // These keys must match the ones FullscreenImageActivity reads in its onCreate.
            fullscreenImageActivity.putExtra("extra_image_url" , newsItem.getImageMiddle());
            fullscreenImageActivity.putExtra("extra_title" , newsItem.getTitle());
            getActivity().startActivity(fullscreenImageActivity);
        }
    }

    @Override
    public void onCreate (Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Initialize tracker
        tracker = LoggerProvider.getLogger(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Get the current news item from the news detail activity stored in a static and private variable
        newsItem = NewsDetailActivity.getCurrentNews();

        // Mark the news item as read in the database
        AppDatabase database = new AppDatabase(getContext());
        // NewsListAdapter hides its unread marker for items the database reports as read; with no
        // item, nothing is marked and all fields keep their layout defaults.
        if (newsItem != null) database.markNewsRead(newsItem.getTitleShort());

        View root = inflater.inflate(R.layout.fragment_news_item, container, false);

        final ProgressBar progressBar = (ProgressBar) root.findViewById(R.id.image_middle_progressbar);
        TextView newsTitle = (TextView) root.findViewById(R.id.news_title);
        TextView newsText1 = (TextView) root.findViewById(R.id.news_text1);
        final ImageView imageMiddle = (ImageView) root.findViewById(R.id.image_middle);
        final TextView imageFooter = (TextView) root.findViewById(R.id.image_footer);
        TextView newsText2 = (TextView) root.findViewById(R.id.news_text2);
        TextView newsDate = (TextView) root.findViewById(R.id.news_date);
        Button urlButton = (AppCompatButton) root.findViewById(R.id.url_button);

        if (newsItem != null) {

            // Set the text for the text fields into the fragment
            newsText1.setText(newsItem.getText1());
            newsText2.setText(newsItem.getText2());
            newsTitle.setText(newsItem.getTitle());

            // A null or empty address skips Glide entirely and hides both the image and its
            // spinner.
            if(newsItem.getImageMiddle() != null && !newsItem.getImageMiddle().equals("")){

                // Prepare the image request to load the image
                RequestBuilder<Drawable> glideRequest;

                glideRequest = com.bumptech.glide.Glide.with(getContext()).load(newsItem.getImageMiddle());

                glideRequest.listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model,
                                           Target<Drawable> target,
                                           boolean isFirstResource) {
                        // Let Glide handle the failure
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide still apply its own failure handling; the
                        // image stays untappable and the footer is never made visible.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model,
                                       Target<Drawable> target,
                                       com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                        // The click listener is attached only after a successful load, so the
                        // fullscreen screen is never opened for an image that failed.
                        imageMiddle.setOnClickListener(NewsDetailFragment.this);
                        imageFooter.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        // false lets Glide put the drawable into imageMiddle as usual.
                        return false;
                    }
                });

                glideRequest.into(imageMiddle);

            } else {
                // Hide the image view and the progress bar
                imageMiddle.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            if(newsItem.getDateAsString() != null && !newsItem.getDateAsString().equals("")){
                // The label prefix is fixed text; the item's date string is appended as given.
                String dateString = "Fecha : " + newsItem.getDateAsString();
                newsDate.setText(dateString);
            } else {
                // No date defined, hide the text view holding the date
                newsDate.setVisibility(View.GONE);
            }

            // If there's an external url, show the button with its message
            // or with the default message when none is defined
            if(newsItem.getExternalUrl() != null && !newsItem.getExternalUrl().equals("")){

                // A null or empty message falls back to the fixed label "Ir a la noticia".
                if(newsItem.getUrlButtonMessage() == null || newsItem.getUrlButtonMessage().equals("")){
                    urlButton.setText("Ir a la noticia");
                } else {
                    urlButton.setText(newsItem.getUrlButtonMessage());
                }

                // Stored for onClick, which opens this address when the button is tapped.
                externalUrl = newsItem.getExternalUrl();

                urlButton.setOnClickListener(this);

            } else {
                urlButton.setVisibility(View.GONE);
            }
        }

        return root;
    }
}
