/*
 * Shows one location's details loaded from the server: title, author, date, text and image, with a
 * tap on the image opening the video or the full-size picture. The location id comes from
 * getInstance or later from onSetData, and updateView fetches only once the view exists and an id
 * is set, so whichever of view creation and id delivery comes last starts the load. Each fetch
 * takes a number from requestCount, and only the reply to the latest fetch reaches
 * locationDetailCallback, so a slow earlier reply cannot overwrite newer data. When embedded on a
 * large screen the bottom button container is hidden; otherwise tapping it goes back.
 */
package com.pelrivo.library.fragment.reporter.view.hieristesschoen;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.FullscreenImagePreviewActivity;
import com.pelrivo.library.activity.FullscreenVideoPlayerActivity;
import com.pelrivo.library.server.LocationDetailResponse;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.util.ATInternetHelper;
import com.pelrivo.tools.library.widgets.IFragmentData;

import platform.app.common.text.StringHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReporterDetailFragment extends Fragment implements View.OnClickListener, IFragmentData {

    private final static String TAG = ReporterDetailFragment.class.getSimpleName();

    private ProgressBar detail_progress;

    private ImageView iv_preview;
    private ImageView iv_video;

    private TextView tv_title;
    private TextView tv_author;
    private TextView tv_date;
    private TextView tv_version;
    private TextView tv_content;
    private TextView errorMessage;

    /**
     * Null means no location chosen yet; updateView then does nothing.
     */
    private Long locationID;
    /**
     * Defaults to true, so the bottom buttons stay visible unless getInstance passes false on a
     * large screen.
     */
    private boolean isOpenedAsSingleView = true;

    private ScrollView mainContainer;

    /**
     * True from onViewCreated until onDestroyView; keeps updateView from using view fields before
     * they are looked up.
     */
    private boolean viewCreated;

    /**
     * Raised on each fetch. Example: fetch 1 starts, then fetch 2; when reply 1 arrives, its
     * number 1 differs from requestCount 2 and it is dropped.
     */
    private int requestCount;

    /**
     * Sets the id and display mode directly on the new instance before it is shown.
     */
    public static ReporterDetailFragment getInstance(Long locationID, boolean isOpenedAsSingleView) {
        ReporterDetailFragment f = new ReporterDetailFragment();
        f.locationID = locationID;
        f.isOpenedAsSingleView = isOpenedAsSingleView;
        return f;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_reporter_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Log.i(TAG, "onCreateView");

        iv_preview = view.findViewById(R.id.iv_preview);
        tv_title = view.findViewById(R.id.tv_title);
        tv_author = view.findViewById(R.id.tv_author);
        tv_date = view.findViewById(R.id.tv_date);
        tv_version = view.findViewById(R.id.tv_version);
        tv_content = view.findViewById(R.id.tv_content);
        iv_video = view.findViewById(R.id.iv_video);
        detail_progress = view.findViewById(R.id.detail_progress);
        mainContainer = view.findViewById(R.id.container_main);
        errorMessage = view.findViewById(R.id.error_message);

        // Hidden only when both hold: a large screen and the fragment shown inside another layout.
        if (DisplayHelper.isLargeScreen(getContext()) && !isOpenedAsSingleView) {
            view.findViewById(R.id.container_bottom_buttons).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.container_bottom_buttons).setOnClickListener(this);
        }
        viewCreated = true;
        updateView();
    }

    public void updateView() {
        if (viewCreated && locationID != null) {
            // While loading, only the spinner shows; the callback later reveals either the content
            // or the error text.
            detail_progress.setVisibility(View.VISIBLE);
            mainContainer.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            final int request = ++requestCount;
            ServerAPIManager.getInstance(getContext()).getLocationDetails(locationID, new Callback<LocationDetailResponse>() {
                @Override
                public void onResponse(Call<LocationDetailResponse> call, Response<LocationDetailResponse> response) {
                    if (request == requestCount) {
                        locationDetailCallback.onResponse(call, response);
                    }
                }

                @Override
                public void onFailure(Call<LocationDetailResponse> call, Throwable t) {
                    if (request == requestCount) {
                        locationDetailCallback.onFailure(call, t);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    /**
     * Handles the outcome of the latest fetch only; the wrappers in updateView filter out older
     * ones.
     */
    Callback<LocationDetailResponse> locationDetailCallback = new Callback<LocationDetailResponse>() {
        @Override
        public void onResponse(Call<LocationDetailResponse> call, Response<LocationDetailResponse> response) {
            detail_progress.setVisibility(View.GONE);
            // Retrofit gives a null body for non-2xx responses. The error text is then shown
            // instead of the container.
            LocationDetailResponse locationDetails = response.body();
            mainContainer.setVisibility(locationDetails != null ? View.VISIBLE : View.GONE);
            errorMessage.setVisibility(locationDetails != null ? View.GONE : View.VISIBLE);

            if (locationDetails != null) {
                // Tracking uses the title for the page name, title and user name for the label,
                // the id prefixed with "_DID_" and the creation time formatted by
                // ATInternetHelper.
                Application.getTrackingHelper().track("Hier ist es sch\u00f6n::" + locationDetails.getTitle(),
                        locationDetails.getTitle() + "_" + locationDetails.getUser_name(),
                        "Artikel",
                        "_DID_" + String.valueOf(locationID),
                        ATInternetHelper.formatTimestamp(String.valueOf(locationDetails.getCreateTs())));

                tv_title.setText(locationDetails.getTitle());
                tv_author.setText(locationDetails.getUser_name());
                tv_date.setText(locationDetails.getDateTime());
                tv_version.setText("Stand: " + locationDetails.getDateTime());
                tv_content.setText(locationDetails.getText());

                Log.i(TAG, "getImageURL: " + locationDetails.getImgUrl());

                Application.getInstance().glideInImage(getActivity(), locationDetails.getImgUrl(),
                        Application.getResourceHelper().getDetailViewPlaceholder(getContext()), iv_preview);

                // Reset first because a reload reuses the same views; without it the badge and
                // click action of a previous location with video or image could remain.
                iv_video.setVisibility(View.GONE);
                iv_preview.setOnClickListener(null);

                // A video URL wins over an image URL; the image click is set only when there is no
                // video URL but there is an image URL.
                if (StringHelper.isNotEmpty(locationDetails.getVideoUrl())) {
                    iv_preview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Application.getTrackingHelper().track("Hier ist es sch\u00f6n::" + locationDetails.getTitle(),
                                    locationDetails.getTitle() + "_" + locationDetails.getUser_name() + "_Video-Start",
                                    "Video",
                                    "_DID_" + String.valueOf(locationID),
                                    ATInternetHelper.formatTimestamp(String.valueOf(locationDetails.getCreateTs())));

                            Intent launchFullscreen = new Intent(getActivity(), FullscreenVideoPlayerActivity.class);
                            launchFullscreen.putExtra("streamURL", locationDetails.getVideoUrl());
                            launchFullscreen.putExtra("title", locationDetails.getTitle());
                            // The id goes to the player as a Long extra under "did".
                            launchFullscreen.putExtra("did", locationID);
                            startActivity(launchFullscreen);
                        }
                    });
                    iv_video.setVisibility(View.VISIBLE);

                } else if (StringHelper.isNotEmpty(locationDetails.getImgUrl())) {
                    iv_preview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent launchFullscreen = new Intent(getActivity(), FullscreenImagePreviewActivity.class);
                            launchFullscreen.putExtra("IMAGE_URL_KEY", locationDetails.getImgUrl());
                            startActivity(launchFullscreen);
                        }
                    });
                }
            }
        }

        @Override
        public void onFailure(Call<LocationDetailResponse> call, Throwable t) {
            // Network or parse failures show the error text; the content stays hidden from
            // updateView.
            detail_progress.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.container_bottom_buttons) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onSetData(Object... data) {
        // The first argument must be a Long, or the cast throws; further arguments are ignored,
        // and an empty call changes nothing.
        if (data.length > 0) {
            locationID = (Long) data[0];
            updateView();
        }
    }
}
