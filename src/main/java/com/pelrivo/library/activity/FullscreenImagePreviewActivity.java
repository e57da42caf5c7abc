/*
 * Picks the image source in onCreate: the URL extra when it is non-empty, otherwise the file path,
 * otherwise no image. Glide loads the chosen source into the layout's image view, and the tap
 * listener is set first so any shown image can close the screen.
 */
package com.pelrivo.library.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.pelrivo.library.R;

import org.apache.commons.lang3.StringUtils;

import java.io.File;

/**
 * Shows one image full screen: the image at the address in the extra "IMAGE_URL_KEY", or else the
 * local file at the path in "IMAGE_PATH_KEY". A tap on the image closes the screen.
 */
public class FullscreenImagePreviewActivity extends AppCompatActivity {

    private static final String TAG = FullscreenImagePreviewActivity.class.getSimpleName();

    public static final String IMAGE_URL_KEY = "IMAGE_URL_KEY";
    public static final String IMAGE_PATH_KEY = "IMAGE_PATH_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_image_preview);
        ImageView imageView = findViewById(R.id.fullscreen_image_preview_image);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String imageUrl = getIntent().getStringExtra(IMAGE_URL_KEY);
        String imagePath = getIntent().getStringExtra(IMAGE_PATH_KEY);
        // The URL has precedence: when both extras are set, the path is ignored.
        if (StringUtils.isNotEmpty(imageUrl)) {
            Log.d(TAG, "show image url: " + imageUrl);
            Glide.with(this).load(imageUrl).into(imageView);
        } else if (StringUtils.isNotEmpty(imagePath)) {
            Log.d(TAG, "show image file: " + imagePath);
            // The path is wrapped in a File so Glide reads it from local storage instead of the
            // network.
            Glide.with(this).load(new File(imagePath)).into(imageView);
        } else {
            Log.w(TAG, "neither " + IMAGE_URL_KEY + " nor " + IMAGE_PATH_KEY + " given");
            // Closes at once, since there is nothing to show.
            finish();
        }
    }
}
