/*
 * Builds the whole screen in onCreate and then requests the gallery once; the answer either fills
 * the pager through showImages or ends in showError. The images array is the one state shared by
 * the pager adapter and onPageSelected: it is replaced as a whole when the load succeeds, and the
 * adapter is created only after that, so both always read the same length. The title, date and
 * close button are set up before the gallery id is checked, so they work on the error screen as
 * well.
 */
package com.pelrivo.library.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelrivo.library.R;
import com.pelrivo.library.server.GalleryResponse;
import com.pelrivo.library.server.ServerAPIManager;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pages through the images of one gallery full screen. Started with the gallery id in the extra
 * "ARTICLE_ID_KEY" and optionally the title ("ARTICLE_TITLE") and publication date
 * ("ARTICLE_PUBDATE") of the article it belongs to. The images come from the server
 * (ServerAPIManager.getGallery); the page counter and the caption follow the shown image.
 */
public class FullscreenGalleryActivity extends AppCompatActivity implements ViewPager.OnPageChangeListener {

    private static final String TAG = FullscreenGalleryActivity.class.getSimpleName();

    public static final String ARTICLE_ID_KEY = "ARTICLE_ID_KEY";
    public static final String ARTICLE_TITLE = "ARTICLE_TITLE";
    public static final String ARTICLE_PUBDATE = "ARTICLE_PUBDATE";

    private ViewPager pager;
    private TextView counter;
    private TextView caption;
    private ProgressBar progress;
    private TextView errorMessage;
    /**
     * Starts as an empty array, not null, so getCount and the range check in onPageSelected stay
     * valid before any load or after a failed one.
     */
    private GalleryResponse.Image[] images = new GalleryResponse.Image[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_gallery);
        pager = findViewById(R.id.fullscreen_gallery_pager);
        counter = findViewById(R.id.fullscreen_gallery_counter);
        caption = findViewById(R.id.fullscreen_gallery_caption);
        progress = findViewById(R.id.fullscreen_gallery_progress);
        errorMessage = findViewById(R.id.fullscreen_gallery_error);
        pager.addOnPageChangeListener(this);

        showText((TextView) findViewById(R.id.fullscreen_gallery_title), getIntent().getStringExtra(ARTICLE_TITLE));
        // HomeObject.getPubDate() answers "pubdate_missing" for no date, as ArticleFragment reads it.
        String pubDate = getIntent().getStringExtra(ARTICLE_PUBDATE);
        // A missing extra and the "pubdate_missing" marker both reach showText as empty, so the
        // date view is hidden in either case.
        showText((TextView) findViewById(R.id.fullscreen_gallery_pubdate), StringUtils.equals("pubdate_missing", pubDate) ? null : pubDate);
        findViewById(R.id.fullscreen_gallery_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String galleryId = getIntent().getStringExtra(ARTICLE_ID_KEY);
        // Covers both a missing extra (null) and an empty string; no request is made, and the
        // screen stays open with the error text and a working close button.
        if (StringUtils.isEmpty(galleryId)) {
            Log.w(TAG, "no gallery id in extra '" + ARTICLE_ID_KEY + "'");
            showError();
            return;
        }
        loadGallery(galleryId);
    }

    /**
     * Asks the server for the images of the gallery and pages them once they arrive. A failed
     * call, an error reply or a gallery without images shows the error text.
     */
    private void loadGallery(String galleryId) {
        // Stays visible until one of the two callbacks hides it.
        progress.setVisibility(View.VISIBLE);
        ServerAPIManager.getInstance(this).getGallery(galleryId, new Callback<GalleryResponse>() {
            @Override
            public void onResponse(Call<GalleryResponse> call, Response<GalleryResponse> response) {
                progress.setVisibility(View.GONE);
                GalleryResponse gallery = response.body();
                // All four checks must pass: HTTP success, a parsed body, error field 0 and at
                // least one image. For example, a 200 reply with error 0 but an empty data array
                // still shows the error text.
                if (response.isSuccessful() && gallery != null && gallery.error == 0
                        && gallery.data != null && gallery.data.length > 0) {
                    showImages(gallery.data);
                } else {
                    // The logged code may be a success code such as 200 when only the body checks
                    // failed.
                    Log.w(TAG, "gallery " + galleryId + " not loaded: HTTP " + response.code());
                    showError();
                }
            }

            @Override
            public void onFailure(Call<GalleryResponse> call, Throwable t) {
                Log.w(TAG, "gallery " + galleryId + " not loaded", t);
                progress.setVisibility(View.GONE);
                showError();
            }
        });
    }

    private void showImages(GalleryResponse.Image[] galleryImages) {
        // Assigned before the adapter is set, so getCount reports the new length from the first
        // layout pass onward.
        images = galleryImages;
        errorMessage.setVisibility(View.GONE);
        pager.setAdapter(new GalleryPagerAdapter());
        // Fills the counter and caption for the first page directly; with 5 images the counter
        // reads "1 / 5".
        onPageSelected(0);
    }

    /**
     * Also hides the progress bar itself, because the missing-id path in onCreate reaches this
     * without going through a callback.
     */
    private void showError() {
        progress.setVisibility(View.GONE);
        errorMessage.setVisibility(View.VISIBLE);
        counter.setText("");
        caption.setVisibility(View.GONE);
    }

    /**
     * An empty or null text hides the view instead of leaving a blank line.
     */
    private static void showText(TextView view, String text) {
        if (StringUtils.isNotEmpty(text)) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Shows "position / count" and the caption of the shown image.
     */
    @Override
    public void onPageSelected(int position) {
        // Ignores positions outside the current array, for example a call made before any images
        // are set.
        if (position < 0 || position >= images.length) {
            return;
        }
        // The zero-based position is shown one-based: position 2 of 7 images reads "3 / 7".
        counter.setText((position + 1) + " / " + images.length);
        showText(caption, images[position].txt);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * One full-screen image per page.
     */
    private class GalleryPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is the ImageView itself, as returned by instantiateItem.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A fresh view is made per page; pages the pager no longer keeps are removed in
            // destroyItem.
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setContentDescription(images[position].txt);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // Glide.with(activity) ties the request to this activity's lifecycle, so loading stops
            // when the screen is destroyed.
            Glide.with(FullscreenGalleryActivity.this).load(images[position].url).into(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
