/*
 * Shows one image full screen in a zoomable view, with a toolbar whose back arrow closes the
 * screen. onCreate reads the image address and title from the launching intent, then sets up the
 * toolbar and a black status bar. It then posts loadImage to run 200 ms later, so the image is
 * only requested after both imageUrl and bigImageView are assigned. The toolbar arrow (through
 * onClick) and the back key both end in onBackPressed, which hides the image view before the
 * activity finishes.
 */
package com.telravan.soriabus.presentation.news;

import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.telravan.soriabus.R;
import com.github.piasy.biv.view.BigImageView;

public class FullscreenImageActivity extends AppCompatActivity implements View.OnClickListener {

    private BigImageView bigImageView;
    private String imageUrl;

    private void loadImage() {
        bigImageView.showImage(Uri.parse(imageUrl));
    }

    @Override
    public void onBackPressed() {
        bigImageView.setVisibility(View.GONE);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The toolbar navigation listener set in onCreate lands here, so the arrow behaves exactly
        // like the back key.
        onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_fullscreen);

        // NewsDetailFragment puts both extras under these same keys; either is null if the
        // launching intent lacks it.
        imageUrl = getIntent().getStringExtra("extra_image_url");
        String title = getIntent().getStringExtra("extra_title");

        Toolbar toolbar = (Toolbar) findViewById(R.id.image_fullscreen_toolbar);

        // The toolbar is wired to this activity's onClick only when the layout contains it.
        if(toolbar != null){
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
            toolbar.setNavigationOnClickListener(this);
            toolbar.setTitle(title);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.pure_white));
        }

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // Setting a status bar colour needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS and no
            // translucent flag, and the call exists only from API 21.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        bigImageView = (BigImageView) findViewById(R.id.fullscreen_zoomable_image);
        bigImageView.setOptimizeDisplay(false);

        // The Handler is created on the main thread here, so loadImage runs on the UI thread after
        // a 200 ms delay rather than inside onCreate.
        new Handler().postDelayed(this::loadImage , 200);
    }
}
