/*
 * Launch screen that chooses the tablet or phone main activity by screen size and turns a
 * deep-link URI into intent extras naming the fragment or activity to open and its data. The work
 * runs in a Handler message posted from onResume and removed in onPause, so it only proceeds while
 * the screen is in front and is redone on each resume. On first start without any deep-link
 * target, a welcome screen offers three buttons that each add their own target extras; otherwise
 * the splash finishes at once. finishSplash starts the chosen activity in a fresh task and closes
 * the splash without animation.
 */
package com.pelrivo.library.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.fragment.SelectUserDataFragment;
import com.pelrivo.library.fragment.cookingevent.CookingeventDetailFragment;
import com.pelrivo.library.fragment.form.ProfileFormFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.fragment.recipe.RecipeFragment;
import com.pelrivo.library.util.ShowHelper;

import java.util.List;

public class SplashActivity extends AppCompatActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();
    /**
     * Rebuilt on every handled message and then filled with extras by the deep-link checks and
     * welcome buttons before finishSplash sends it.
     */
    private Intent mainActivityIntent;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Intent i = getIntent();
            Class activityToStart = DisplayHelper.isLargeScreen(getApplicationContext()) ? MainActivityTablet.class : MainActivity.class;
            mainActivityIntent = new Intent(SplashActivity.this, activityToStart);
            // If deep link URL is found
            Uri data = i.getData();
            if (data != null) {
                Log.d(TAG, "deeplink data: " + data);
                List<String> params = data.getPathSegments();
                // Accepts both forms, a host of kochevent with one segment, or any host with the
                // two segments kochevent/ID; in both the ID is the last segment.
                if ((data.getHost().equals("kochevent") && params.size() == 1) || (params.size() == 2 && params.get(0).equals("kochevent"))) {
                    String lastParam = params.get(params.size() - 1);
                    if (org.apache.commons.lang3.StringUtils.isNotEmpty(lastParam)) {
                        mainActivityIntent.putExtra("FRAGMENT.CLASS", CookingeventDetailFragment.class);
                        mainActivityIntent.putExtra("FRAGMENT.DATA", lastParam);
                    }
                }
                // For example, a URI with host rezept and path /123 gives params [123], or a path
                // /rezept/123 gives [rezept, 123]; either way 123 is parsed and sent as a Long. A
                // non-numeric ID throws, is caught and logged, and adds no extras; an ID of 0 is
                // ignored.
                if ((data.getHost().equals("rezept") && params.size() == 1) || (params.size() == 2 && params.get(0).equals("rezept"))) {
                    String lastParam = params.get(params.size() - 1);
                    try {
                        Long recipeId = Long.valueOf(lastParam);
                        if (recipeId != 0) {
                            mainActivityIntent.putExtra("FRAGMENT.CLASS", RecipeFragment.class);
                            mainActivityIntent.putExtra("FRAGMENT.DATA", recipeId);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "Error finding recipe for ID: " + lastParam + " Error: " + e.getMessage());
                    }
                }
                // Upload and gallery links need only a non-empty path and take its last segment.
                // Because the checks run in sequence, a URI matching more than one rule keeps the
                // extras of the last match.
                if (data.getHost().equals("upload") && !params.isEmpty()) {
                    String lastParam = params.get(params.size() - 1);
                    try {
                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(lastParam)) {
                            mainActivityIntent.putExtra("FRAGMENT.CLASS", ReporterUploadFormFragment.class);
                            mainActivityIntent.putExtra("FRAGMENT.DATA", lastParam);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
                if (data.getHost().equals("gallery") && !params.isEmpty()) {
                    String lastParam = params.get(params.size() - 1);
                    try {
                        if (org.apache.commons.lang3.StringUtils.isNotEmpty(lastParam)) {
                            // Gallery links target an activity rather than a fragment, so they use
                            // the ACTIVITY keys and also pass the host as the type.
                            mainActivityIntent.putExtra("ACTIVITY.CLASS", FullscreenGalleryActivity.class);
                            mainActivityIntent.putExtra("ACTIVITY.DATA", lastParam);
                            mainActivityIntent.putExtra("ACTIVITY.TYPE", data.getHost());
                        }
                    } catch (Exception e) {
                        Log.d(TAG, e.getMessage());
                    }
                }
            }
            // If first start & not deep link
            if (PreferencesHelper.getBoolean(getApplicationContext(), "first_start", true) && !mainActivityIntent.hasExtra("FRAGMENT.CLASS") && !mainActivityIntent.hasExtra("ACTIVITY.CLASS")) {
                findViewById(R.id.welcome_screen_container).setVisibility(View.VISIBLE);
                /* Tablet: background image of the splash logo */
                if (DisplayHelper.isLargeScreen(getApplicationContext()) && ShowHelper.isARDBuffet()) {
                    ((ImageView) findViewById(R.id.splash_logo_bg)).setImageResource(Application.getResourceHelper().getSplashLogoBackground(SplashActivity.this.getApplicationContext()));
                }

                findViewById(R.id.welcome_screen_container).setVisibility(View.VISIBLE);
                findViewById(R.id.btn_proceed_to_profile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The FULLSCREEN extra accompanies both profile-related choices;
                        // proceeding without a profile adds no extras.
                        mainActivityIntent.putExtra("FRAGMENT.CLASS", SelectUserDataFragment.class);
                        mainActivityIntent.putExtra("FULLSCREEN", true);
                        finishSplash();
                    }
                });
                findViewById(R.id.btn_proceed_without_profile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finishSplash();
                    }
                });
                findViewById(R.id.btn_register_new_profile).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainActivityIntent.putExtra("FRAGMENT.CLASS", ProfileFormFragment.class);
                        mainActivityIntent.putExtra("FULLSCREEN", true);
                        finishSplash();
                    }
                });
            } else {
                finishSplash();
            }
        }
    };

    private void finishSplash() {
        // CLEAR_TASK with NEW_TASK removes the existing task so the main activity becomes its root
        // and back does not return to the splash.
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainActivityIntent);
        finish();
        // Passing 0 for both animations makes the switch appear instant, matching the NO_ANIMATION
        // flag.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Large screens are locked to landscape before the layout is set.
        if (getApplicationContext() != null) if (DisplayHelper.isLargeScreen(getApplicationContext())) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        if (getApplicationContext() != null && getWindow() != null && Application.getResourceHelper() != null) {
            try {
                // Failures resolving the themed background are logged rather than stopping the
                // launch.
                getWindow().setBackgroundDrawableResource(Application.getResourceHelper().getSplashBackground(getApplicationContext()));
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
        setContentView(R.layout.activity_splash);
        Log.i(TAG, "start app: " + getPackageManager().getApplicationLabel(getApplicationInfo()));
        DisplayHelper.logDisplayMetrics(this, TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Application.getInstance().onActivityInBackground();
        // Drops a pending routing message so nothing starts while the splash is in the background;
        // onResume posts it again.
        handler.removeMessages(0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Application.getInstance().onActivityInForeground(this);
        if (handler != null) {
            // Delay 0 still runs the routing on a later pass of the main loop, after onResume
            // returns.
            handler.sendEmptyMessageDelayed(0, 0);
        }
        Log.v(TAG, "resumed");
    }

}
