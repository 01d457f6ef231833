package com.telravan.soriabus.presentation.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import app.database.AppDatabase;

import com.telravan.soriabus.R;
import com.telravan.soriabus.model.NewsItem;

/**
 * Rows are read straight from AppDatabase by position. Every bind and count opens a new
 * AppDatabase, so the database order is the list order.
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsViewHolder> {

    private final Context context;

    // Constructor that accepts a context
    public NewsListAdapter(Context context) {
        this.context = context;
    }

    public class NewsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public RelativeLayout itemLayout;

        public NewsViewHolder(RelativeLayout itemLayout) {
            super(itemLayout);
            this.itemLayout = itemLayout;
            // The whole row is the click target.
            itemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // The detail activity loads the item by this same position, so adapter and database
            // must share one ordering.
            Intent newsIntent = new Intent(view.getContext(), NewsDetailActivity.class);

            // Add the position of this news to the intent to keep track
            newsIntent.putExtra("POSITION_FROM_NEWS", getAdapterPosition());

            /*
             * Get references to  transition elements, toolbar and navigation bar
             * Views should have a unique transition name for this to work
             */

            final View title = view.findViewById(R.id.info_text);
            final View image = view.findViewById(R.id.image_card);
            // The view's context must be an Activity. It is cast for these lookups and for the
            // scene transition.
            final View toolbar = ((Activity)view.getContext()).findViewById(R.id.toolbar);
            // The system bar backgrounds can be absent depending on the device and window, hence
            // the null checks below.
            final View statusBar = ((Activity)view.getContext()).findViewById(android.R.id.statusBarBackground);
            final View navigationBar = ((Activity)view.getContext()).findViewById(android.R.id.navigationBarBackground);

            /*
             * Pairs represent the mapping between the source views and target views.
             * Pairs must be a unique, non-null pairs.
             */
            Pair imagePair = Pair.create(image, view.getContext().getString(R.string.transition_news_image));
            Pair titlePair = Pair.create(title, view.getContext().getString(R.string.transition_news_title));
            // Sharing the bars by their platform names keeps them from flashing during the
            // transition.
            Pair statusPair = Pair.create(statusBar, "android:status:background");
            Pair navigationPair = Pair.create(navigationBar, "android:navigation:background");
            Pair toolbarPair = Pair.create(toolbar, view.getContext().getString(R.string.transition_news_toolbar));

            // Create the transition animation, leaving out the bars that are missing

            ActivityOptionsCompat transitionActivityOptions;

            // Each combination of present and absent bars gets its own call. Image, title and
            // toolbar pairs are always passed.
            if(navigationBar == null && statusBar == null) {
                transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) view.getContext(), imagePair, titlePair, toolbarPair);
            } else if(statusBar == null){
                transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) view.getContext(), imagePair, titlePair, navigationPair, toolbarPair);
            } else if(navigationBar == null){
                transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) view.getContext(), imagePair, titlePair, statusPair, toolbarPair);
            } else {
                transitionActivityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) view.getContext(), imagePair, titlePair, statusPair, navigationPair, toolbarPair);
            }

            // Launch the activity to show news detail
            ContextCompat.startActivity(context, newsIntent, transitionActivityOptions.toBundle());

            // Refresh the list
            NewsListAdapter.this.notifyDataSetChanged();
        }

    }

    // Create new views (invoked by the layout manager)
    @Override
    public NewsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news_list, parent, false);

        return new NewsViewHolder((RelativeLayout)root);
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(NewsViewHolder holder, int position) {

        // Get the news item at this position from the database

        AppDatabase database = new AppDatabase(context);

        // The position is used directly as the database index, so it must stay below
        // countNewsItems().
        NewsItem item = database.getNewsItem(position);

        TextView infoText = (TextView) holder.itemLayout.findViewById(R.id.info_text);
        infoText.setText(item.getTitle());

        ImageView imageCard = (ImageView) holder.itemLayout.findViewById(R.id.image_card);
        ImageView unreadMarker = (ImageView) holder.itemLayout.findViewById(R.id.unread_marker);

        // INVISIBLE rather than GONE keeps read and unread rows the same size.
        if(item.isRead()) {
            unreadMarker.setVisibility(View.INVISIBLE);
        } else {
            unreadMarker.setVisibility(View.VISIBLE);
        }

        // Same placeholder rule as the detail header, so the shared image matches on both ends of
        // the transition.
        String newsImage = item.getImageMain();

        // We load 2 different placeholders in case no image exists
        if(newsImage == null || newsImage.equals("")) newsImage = context.getString(R.string.news_placeholder_generic);
        else if(newsImage.equals("aviso")) newsImage = context.getString(R.string.news_placeholder_aviso);

        // Load the image using Glide
        com.bumptech.glide.Glide.with(context).load(newsImage).into(imageCard);
    }

    // Return the number of news items (invoked by the layout manager)
    @Override
    public int getItemCount() {
        AppDatabase database = new AppDatabase(context);
        // The count is read fresh on each call, so notifyDataSetChanged picks up newly stored
        // items.
        return database.countNewsItems();
    }
}
