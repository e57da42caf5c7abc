/*
 * Shows reported places on a map with a collapsible parallax list below it, and loads them from
 * the server for whichever region is on screen. In map mode, each time the camera settles it
 * requests grouped locations, and addMarkers compares them with currentLocations so that only
 * markers that changed are removed or added. Tapping a group saves the current locations and
 * bounds, freezes the map and loads that group's detail list; hideList later restores the saved
 * state. currentLocations is shared by the markers, the list adapter and every server callback,
 * while savedLocations, savedBounds and selectedGroup record what to return to. Location
 * permission, the Play services location client and the filter dialog feed localization and the
 * request filters.
 */
package com.pelrivo.library.fragment.reporter.view.hieristesschoen;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.location.Flag;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.fragment.reporter.adapter.ReporterListAdapter;
import com.pelrivo.library.server.Location;
import com.pelrivo.library.server.LocationResponse;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.widget.FilterDialog;
import com.pelrivo.library.widget.ScrollGoogleMap;
import com.pelrivo.library.widget.parallaxlistview.ParallaxListView;
import com.pelrivo.tools.library.widgets.IFragmentState;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import platform.app.common.text.StringHelper;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReporterOverviewMapFragment extends Fragment implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, OnBackPressedListener, FilterDialog.LocationFilterListener, IFragmentState {
    public static final String TAG = ReporterOverviewMapFragment.class.getSimpleName();
    /**
     * Delay in milliseconds before deferred camera moves and refreshes, used with View.postDelayed
     * and with a delayed Handler message.
     */
    public static final int REQUEST_DELAY = 300;

    /**
     * Request code used by both permission requests in this class and checked again in
     * onRequestPermissionsResult.
     */
    public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    /**
     * Request code passed to startResolutionForResult when the location client fails with an error
     * that has a resolution.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;


    private static final float STUTTGART_ZOOM = 8.0f;


    private static final LatLng STUTTGART = new LatLng(48.792925, 9.204344);

    /**
     * Initial camera target, given south-west then north-east; onMapReady fits these bounds only
     * on first creation.
     */
    private static final LatLngBounds GERMANY = new LatLngBounds(new LatLng(46.970772, 6.070532), new LatLng(55.053810, 14.592088));


    /**
     * Null until onMapReady. Most code checks it first, but updateMapSettings dereferences it
     * directly and relies on its callers having done so.
     */
    private GoogleMap map = null;

    /**
     * Built in onCreate, or in onCreateView if no activity was attached at that point; connected
     * in onResume and disconnected in onPause.
     */
    private GoogleApiClient locationClient = null;

    private ScrollGoogleMap mapFragment;
    private ImageView localizeButton;

    private ParallaxListView parallaxlistview;
    private View headerView;
    private TextView listToggleButton;

    private ReporterListAdapter listAdapter;
    /**
     * Device-position marker; addMyLocationMarker removes the old one before adding a new one, so
     * at most one exists.
     */
    private Marker marker_currentLocation = null;

    /**
     * Last fix from the fused location provider, written only by startLocalization.
     */
    private android.location.Location lastLocatedLocation = null;
    /**
     * Set once the permission is granted, so that a later onConnected resumes localization.
     */
    private boolean isPermissionRequested = false;

    private com.pelrivo.android.library.widget.TextView emptyFilteredList = null;
    /**
     * Backing list of the list adapter and the record of which locations currently have markers.
     * It is always changed in place so the adapter keeps seeing the same list.
     */
    private List<Location> currentLocations;

    private FilterDialog filterDialog = null;

    // For Tracking
    private boolean firstStart = true;
    /**
     * True from onCreate until the first onMapReady, which then hides the list and zooms to the
     * initial bounds.
     */
    private boolean onCreate;

    /**
     * Kept from onCreateView so addMarkers can inflate marker views.
     */
    private LayoutInflater inflater;

    /**
     * Copy of currentLocations taken on entering list or group view; hideList restores it and then
     * clears it.
     */
    private List<Location> savedLocations;
    /**
     * Map bounds on entering list or group view. While set, refreshLocations in list mode queries
     * these bounds instead of the visible region and treats an equal region as unchanged.
     */
    private LatLngBounds savedBounds;
    /**
     * Non-null while a tapped group is shown; this puts updateMapSettings into its frozen state.
     */
    private Location selectedGroup;

    OnMapReadyCallback onMapReadyCallback = new OnMapReadyCallback() {
        @Override
        public void onMapReady(GoogleMap googleMap) {
            Log.i(TAG, "onMapReady");
            map = googleMap;
            // On first creation the list starts hidden whatever its state; otherwise only the
            // toggle label is set to match the current mode.
            if (!parallaxlistview.isListVisible() || onCreate) {
                parallaxlistview.hideList(false);
                localizeButton.setVisibility(View.VISIBLE);
                listToggleButton.setText(getString(R.string.fragment_reporter_overview_map_switch_list));
            } else
                listToggleButton.setText(getString(R.string.fragment_reporter_overview_map_switch_map));

            updateMapSettings();

            // The zoom is deferred so the map has a size; newLatLngBounds throws
            // IllegalStateException on a map that is not laid out yet, and that case is only
            // logged.
            if (onCreate) {
                getView().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(GERMANY, 30);
                            map.animateCamera(cu);
                            refreshLocations(true);
                        } catch (IllegalStateException ex) {
                            Log.v(TAG, "exception while animating map : " + ex.getMessage());
                        }
                    }
                }, REQUEST_DELAY);
                // Cleared here so that a later onMapReady, for example after the view is
                // recreated, keeps the current mode and camera.
                onCreate = false;
            }
        }
    };

    GoogleMap.OnCameraIdleListener cameraIdleListener = new GoogleMap.OnCameraIdleListener() {
        @Override
        public void onCameraIdle() {
            // Not forced, so refreshLocations requests only when the region differs from
            // savedBounds, which in map mode is normally null.
            refreshLocations(false);
        }
    };

    /**
     * Grouped results for map mode are merged into the markers as counter markers; a failed
     * request changes nothing.
     */
    Callback<LocationResponse> mapLocationCallback = new Callback<LocationResponse>() {
        @Override
        public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
            if (response.body() != null) {
                addMarkers(response.body().data, false);
            }
        }

        @Override
        public void onFailure(Call<LocationResponse> call, Throwable throwable) {
        }
    };

    GoogleMap.OnMarkerClickListener markerClickListener = new GoogleMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {

            // Only markers tagged with a Location react to a tap, so the device-position marker,
            // which has no tag, is ignored.
            if (marker.getTag() != null && marker.getTag() instanceof Location) {
                Location loc = (Location) marker.getTag();
                if (loc.isGroup())
                    showGroup(loc);
                else
                    showDetailView(loc);

            }
            // Returning true consumes the click, so the map neither centres on the marker nor
            // opens an info window.
            return true;
        }
    };

    /**
     * Marker size in pixels (50dp each way), sent with grouped requests along with the map size.
     */
    private int markerWidth = 0;
    private int markerHeight = 0;

    /**
     * Merges server results into the shown markers: entries no longer returned lose their marker
     * and list entry, and entries already shown are kept as they are; only new entries get a
     * marker. The device marker is redrawn first. A null list leaves everything unchanged.
     */
    private void addMarkers(List<Location> receivedData, boolean dotMarkers) {
        if (receivedData != null) {
            addMyLocationMarker();
            Iterator<Location> iterator = currentLocations.iterator();
            while (iterator.hasNext()) {
                Location fromList = iterator.next();
                // Membership is decided by Location.equals. A stale entry whose marker is null
                // stays in currentLocations.
                if (!receivedData.contains(fromList)) {
                    if (fromList.marker != null) {
                        fromList.marker.remove();
                        iterator.remove();
                    }
                }
                // Each already-tracked location is removed from receivedData itself, so the
                // caller's list is modified and the loop below sees only new entries.
                receivedData.remove(fromList);
            }

            for (Location location : receivedData) {
                View marker = null;
                // Dot markers, used for group details, have no counter; counter markers show
                // location.getCount().
                if (dotMarkers)
                    marker = inflater.inflate(R.layout.custom_marker_dot, null);
                else {
                    marker = inflater.inflate(R.layout.custom_marker_reporter_new, null);
                    TextView markerText = (TextView) marker.findViewById(R.id.marker_counter);
                    markerText.setText(String.valueOf(location.getCount()));
                }
                // Dots carry a title and are anchored at their centre; counter markers have no
                // title and are anchored at their bottom centre, so the tip points at the
                // position.
                Marker markerReporter = map.addMarker(new MarkerOptions()
                        .title(dotMarkers ? location.getTitle() : null)
                        .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(getContext(), marker)))
                        .position(location.getPosition()).anchor(0.5f, dotMarkers ? 0.5f : 1));
                markerReporter.setTag(location);
                // Kept on the location so a later merge can remove exactly this marker.
                location.marker = markerReporter;
                currentLocations.add(location);
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Detail results for list mode. A body-less response is ignored; otherwise the view switches
     * to the list and currentLocations is replaced wholesale.
     */
    Callback<LocationResponse> listLocationCallback = new Callback<LocationResponse>() {
        @Override
        public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
            if (response.body() == null) {
                return;
            }
            listToggleButton.setText(getString(R.string.fragment_reporter_overview_map_switch_map));
            parallaxlistview.showList();
            localizeButton.setVisibility(View.GONE);

            currentLocations.clear();

            currentLocations.addAll(response.body().data);
            listAdapter.notifyDataSetChanged();
            // An empty result hides the list and shows the empty-filter text in its place.
            if (response.body().data.isEmpty()) {
                parallaxlistview.setVisibility(View.GONE);
                emptyFilteredList.setVisibility(View.VISIBLE);
            } else {
                parallaxlistview.setVisibility(View.VISIBLE);
                emptyFilteredList.setVisibility(View.GONE);
            }
        }

        @Override
        public void onFailure(Call<LocationResponse> call, Throwable throwable) {
        }
    };

    AdapterView.OnItemClickListener listItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Offset by one so that row 1 maps to index 0, which allows for the parallax header
            // row set in onCreateView.
            showDetailView(currentLocations.get(position - 1));

        }
    };

    /**
     * Detail results for a tapped group. The list preview slides in, and once its animation ends
     * the camera zooms to the group's box; the group's entries are added as dot markers.
     */
    Callback<LocationResponse> groupLocationsCallback = new Callback<LocationResponse>() {
        @Override
        public void onResponse(Call<LocationResponse> call, Response<LocationResponse> response) {
            List<Location> receivedData = response.body() != null ? response.body().data : null;
            if (receivedData != null) {
                listToggleButton.setText(getString(R.string.fragment_reporter_overview_map_switch_map));
                localizeButton.setVisibility(View.GONE);
                parallaxlistview.showListPreview(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // The zoom is delayed after the animation so the map has its new size
                        // before the bounds are fitted.
                        getView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // selectedGroup may have been cleared by hideList during the
                                // delay, in which case no zoom happens.
                                if (selectedGroup != null) {
                                    // The box is built from the group's south-west (latS, lonW)
                                    // and north-east (latN, lonE) corners with 20px padding.
                                    LatLngBounds grpVisibleRegion = new LatLngBounds(
                                            new LatLng(selectedGroup.getGroupLatS(), selectedGroup.getGroupLonW()),
                                            new LatLng(selectedGroup.getGroupLatN(), selectedGroup.getGroupLonE())
                                    );
                                    Log.d(TAG, "groupLocationsCallback group Bounds: " + grpVisibleRegion);
                                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(grpVisibleRegion, 20);
                                    map.animateCamera(cu);
                                }
                            }
                        }, REQUEST_DELAY);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
                addMarkers(receivedData, true);
            }
        }

        @Override
        public void onFailure(Call<LocationResponse> call, Throwable throwable) {
        }
    };

    private void checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A missing active network counts as offline; this only warns the user and does not stop
        // any requests.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (!isConnected)
            AlertDialogHelper.showAlert(getContext(), getString(R.string.alert_title_warn), getString(R.string.reporter_map_connection_failed));
    }

    /**
     * Renders a detached view into a bitmap for use as a marker icon. The context must be an
     * Activity, because of the cast used to read the display size.
     */
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // The view is measured and laid out against the display size; the bitmap then uses the
        // measured width and height, so it fits the view's content.
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Builds the src and flags query values from the selected flags. Both start empty and a comma
     * is added only once a value exists. For example, selected ids -1, -2, 3 and 7 give src
     * "user,swr" and flags "3,7".
     */
    private Map<String, String> getFilters() {
        Map<String, String> filters = new HashMap<>();
        List<Flag> flagList = filterDialog.getFilterList();
        filters.put("src", "");
        filters.put("flags", "");

        for (Flag f : flagList) {
            if (f.isSelected()) {
                // Negative ids stand for sources: -1 maps to "user" and any other negative id to
                // "swr"; non-negative ids are flag ids.
                if (f.getId() < 0) {
                    filters.put("src", (StringHelper.isNotEmpty(filters.get("src")) ? filters.get("src") + "," : "")
                            + (f.getId() == -1 ? "user" : "swr"));
                } else {
                    filters.put("flags", (StringHelper.isNotEmpty(filters.get("flags")) ? filters.get("flags") + "," : "")
                            + f.getId());
                }
            }
        }
        return filters;
    }

    /**
     * Reads the measured height on every call. If no view exists yet, the NullPointerException is
     * logged and the last stored value, possibly 0, is returned.
     */
    private int getMapHeight() {
        try {
            mapHeight = getView().findViewById(R.id.mapFragment).getMeasuredHeight();
        } catch (NullPointerException ex1) {
            Log.w(TAG, "getMapHeight : exception message = " + ex1.getMessage());
        }
        return mapHeight;
    }

    // used to store the width and height of the map
    private int mapWidth = 0;
    private int mapHeight = 0;

    /**
     * Unlike the height, the width is read only until a nonzero value has been cached.
     */
    private int getMapWidth() {
        if (mapWidth == 0) {
            try {
                mapWidth = getView().findViewById(R.id.mapFragment).getMeasuredWidth();
            } catch (NullPointerException ex2) {
                Log.w(TAG, "getMapWidth : exception message = " + ex2.getMessage());
            }
        }
        return mapWidth;
    }

    /**
     * Returns from list or group view to map mode: it shows the map controls, collapses the list
     * with animation, then restores the markers or entries saved when that view was entered.
     */
    private void hideList() {
        parallaxlistview.setVisibility(View.VISIBLE);
        emptyFilteredList.setVisibility(View.GONE);
        localizeButton.setVisibility(View.VISIBLE);
        parallaxlistview.hideList(true);
        listToggleButton.setText(getString(R.string.fragment_reporter_overview_map_switch_list));
        // Leaving a group re-merges the saved grouped locations, which removes the group's dot
        // markers because they are not among them.
        if (selectedGroup != null) {
            selectedGroup = null;
            addMarkers(savedLocations, false);
        } else {
            // Leaving plain list mode restores the saved entries directly; with none saved, a
            // forced refresh is scheduled after the delay instead.
            if (savedLocations.size() > 0) {
                currentLocations.clear();
                currentLocations.addAll(savedLocations);
                listAdapter.notifyDataSetChanged();
            } else {
                currentLocations.clear();
                new Handler(new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        refreshLocations(true);
                        return false;
                    }
                }).sendEmptyMessageDelayed(1, REQUEST_DELAY);

            }

        }
        // Called after selectedGroup is cleared so the map switches back to its interactive
        // listeners.
        if (map != null)
            updateMapSettings();

        // Reset only after updateMapSettings has copied savedBounds into its delayed camera
        // restore.
        savedBounds = null;
        savedLocations.clear();
    }

    /**
     * Requests locations for the current region, but only once the map exists and either force is
     * set or the visible region differs from savedBounds. List mode asks for detailed entries and
     * map mode asks for grouped ones; arguments go as north latitude, south latitude, west
     * longitude, east longitude.
     */
    private void refreshLocations(boolean force) {
        if (map != null) {

            LatLngBounds visibleRegion = map.getProjection().getVisibleRegion().latLngBounds;
            if (!visibleRegion.equals(savedBounds) || force) {
                if (parallaxlistview.isListVisible()) {
                    // In list mode the bounds saved on entering the list win over the visible
                    // region, so the list keeps matching where the user was.
                    LatLngBounds vr = savedBounds != null ? savedBounds : visibleRegion;
                    ServerAPIManager.getInstance(getContext()).getDetailedLocationList(vr.northeast.latitude, vr.southwest.latitude, vr.southwest.longitude, vr.northeast.longitude, getFilters(), listLocationCallback);
                } else {
                    Log.d("FILTERTEST", getFilters().toString());
                    // Grouped requests also carry the map's pixel size and the marker size in
                    // pixels, plus the current filters.
                    ServerAPIManager.getInstance(getContext()).getGroupedLocationList(
                            visibleRegion.northeast.latitude,
                            visibleRegion.southwest.latitude,
                            visibleRegion.southwest.longitude,
                            visibleRegion.northeast.longitude,
                            getMapWidth(),
                            getMapHeight(),
                            markerWidth,
                            markerHeight,
                            getFilters(),
                            mapLocationCallback);
                }
                Log.d(TAG, "VR: " + visibleRegion.northeast.latitude + "/" + visibleRegion.southwest.longitude + " - " + visibleRegion.southwest.latitude + "/" + visibleRegion.northeast.longitude);
            }
        }
    }

    /**
     * Deselects every stored Flag in one Realm transaction, so each new fragment starts with no
     * filters.
     */
    private void resetFlags() {
        KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Flag f : realm.where(Flag.class).findAll()) {
                    f.setSelected(false);
                }
            }
        });
    }

    /**
     * Opens the detail tab for the location through the hosting activity, which must be a
     * MainActivityBase.
     */
    private void showDetailView(Location location) {
        ((MainActivityBase) getActivity()).getTabManager().show(ReporterDetailFragment.class).setData(location.getLocationID()).commit();
    }

    /**
     * Enters group view: it freezes the map first, saves the current locations and bounds for
     * hideList, then requests the group's detail entries. Nothing happens before the map is ready.
     */
    private void showGroup(Location group) {
        if (map != null) {
            selectedGroup = group;
            updateMapSettings();

            savedLocations.addAll(currentLocations);
            VisibleRegion vr = map.getProjection().getVisibleRegion();
            savedBounds = vr.latLngBounds;
            Log.d(TAG, "showGroup savedBounds: " + savedBounds);
            ServerAPIManager.getInstance(getContext()).getDetailedLocationList(group.getGroupLatN(), group.getGroupLatS(), group.getGroupLonW(), group.getGroupLonE(), getFilters(), groupLocationsCallback);
        }
    }


    /**
     * Switches to list mode: it shows either the list or the empty text depending on what the
     * adapter holds, then saves the map state and requests detailed entries for the visible
     * region. The visible switch to the list happens in listLocationCallback.
     */
    private void showList() {
        if (listAdapter.isEmpty()) {
            parallaxlistview.setVisibility(View.GONE);
            emptyFilteredList.setVisibility(View.VISIBLE);
        } else {
            parallaxlistview.setVisibility(View.VISIBLE);
            emptyFilteredList.setVisibility(View.GONE);
        }

        if (map != null) {
            // Touches on the map stop the parallax list from intercepting the gesture, so the map
            // can still be dragged.
            mapFragment.setListener(new ScrollGoogleMap.OnTouchListener() {
                @Override
                public void onTouch() {
                    parallaxlistview.requestDisallowInterceptTouchEvent(true);
                }
            });

            VisibleRegion vr = map.getProjection().getVisibleRegion();
            Log.d(TAG, "VR: " + vr.latLngBounds.northeast.latitude + "/" + vr.latLngBounds.southwest.longitude + " - " + vr.latLngBounds.southwest.latitude + "/" + vr.latLngBounds.northeast.longitude);
            savedBounds = vr.latLngBounds;
            // Cleared first, unlike in showGroup, so repeated switches do not pile up copies.
            savedLocations.clear();
            savedLocations.addAll(currentLocations);
            ServerAPIManager.getInstance(getContext()).getDetailedLocationList(vr.latLngBounds.northeast.latitude, vr.latLngBounds.southwest.latitude, vr.latLngBounds.southwest.longitude, vr.latLngBounds.northeast.longitude, getFilters(), listLocationCallback);
        }
    }

    @SuppressLint("MissingPermission")
    private void startLocalization() {
        Log.i(TAG, "startLocalization");
        // Without a connection this only starts connecting; onConnected calls back here once the
        // permission has been granted and no fix exists yet.
        if (!locationClient.isConnected()) {
            if (!locationClient.isConnecting()) locationClient.connect();
        } else {
            if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                LocationManager service = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
                // The warning appears only when both GPS and network providers are off and the map
                // is visible; in list mode the method quietly falls through to reading the last
                // fix.
                if (!service.isProviderEnabled(LocationManager.GPS_PROVIDER) && !service.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !parallaxlistview.isListVisible()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getString(R.string.alert_title_warn))
                            .setMessage(getString(R.string.alert_message_localization))
                            .setPositiveButton(getString(R.string.dialog_option_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    }).setIcon(android.R.drawable.ic_dialog_alert).show();

                } else {
                    // Uses the last known fix rather than requesting updates, so a null result
                    // only logs and moves nothing.
                    lastLocatedLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
                    if (lastLocatedLocation != null && map != null) {
                        Log.i(TAG, "location: " + lastLocatedLocation.getLatitude() + " - " + lastLocatedLocation.getLongitude());
                        addMyLocationMarker();
                        // Zooms to level 10 around the marker just placed by addMyLocationMarker.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(marker_currentLocation.getPosition(), 10f);
                        map.animateCamera(cu);
                    } else {
                        Log.i(TAG, "location: null ");
                    }
                }
            } else
                requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);

        }
    }

    /**
     * Applies one of three map states. With a group selected the map is frozen and any tap calls
     * hideList. With the list hidden the map is fully interactive and refreshes whenever the
     * camera settles. With the list visible and no group, nothing is changed.
     */
    private void updateMapSettings() {
        if (selectedGroup != null) {
            map.setOnCameraIdleListener(null);
            map.setOnMarkerClickListener(null);
            map.getUiSettings().setMyLocationButtonEnabled(false);
            map.getUiSettings().setAllGesturesEnabled(false);
            map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    hideList();
                }
            });

        } else if (parallaxlistview != null && !parallaxlistview.isListVisible()) {
            map.setOnMapClickListener(null);
            map.setOnMarkerClickListener(markerClickListener);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.getUiSettings().setAllGesturesEnabled(true);
            map.getUiSettings().setMapToolbarEnabled(false);
            map.getUiSettings().setCompassEnabled(false);
            map.getUiSettings().setRotateGesturesEnabled(false);
            map.getUiSettings().setZoomControlsEnabled(false);

            // Copied because hideList nulls savedBounds right after this call, before the delayed
            // restore runs.
            final LatLngBounds tempBounds = savedBounds;
            if (tempBounds != null) {
                if (getView() != null)
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(tempBounds, 0);
                            map.animateCamera(cu);
                            // The camera-idle listener is attached only after the restore
                            // animation has started, so the refresh it causes uses the restored
                            // bounds.
                            map.setOnCameraIdleListener(cameraIdleListener);
                        }
                    }, REQUEST_DELAY);
            } else {
                map.setOnCameraIdleListener(cameraIdleListener);
            }
        }
    }

    /**
     * Replaces the device-position marker with one at lastLocatedLocation, centred on the point;
     * it does nothing without a fix or a map.
     */
    void addMyLocationMarker() {
        if (lastLocatedLocation != null && map != null) {
            if (marker_currentLocation != null) {
                marker_currentLocation.remove();
            }
            marker_currentLocation = map.addMarker(new MarkerOptions()
                    .title("Meine Position")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current_position))
                    .position(new LatLng(lastLocatedLocation.getLatitude(), lastLocatedLocation.getLongitude()))
                    .anchor(0.5f, 0.5f));
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mapFragment = (ScrollGoogleMap) getChildFragmentManager().findFragmentById(R.id.mapFragment);
        // Same touch handling as in showList, registered as soon as the map fragment exists.
        mapFragment.setListener(new ScrollGoogleMap.OnTouchListener() {
            @Override
            public void onTouch() {
                parallaxlistview.requestDisallowInterceptTouchEvent(true);
            }
        });
        // All map setup continues in onMapReadyCallback.
        mapFragment.getMapAsync(onMapReadyCallback);
    }

    @Override
    public boolean onBackPressed() {
        if (parallaxlistview.isListVisible())
            hideList();
        else
            ((MainActivityBase) getActivity()).openHomeTab();
        return true;
    }

    @Override
    public void onClick(View view) {
        // One handler serves the filter header, the add button, the list/map toggle and the GPS
        // button, and tells them apart by view id.
        if (view.getId() == R.id.iv_filter_header_fragment_reporter_overview_map) {
            filterDialog.toggleVisibility();
        } else if (view.getId() == R.id.btn_add_location_fragment_reporter_overview_map) {
            Application.getTrackingHelper().track("Hier ist es schön::Neuer Ausflugstipp", "Hier ist es schön_Neuen Ausflugstipp anlegen", "Sonstiges");

            ((MainActivityBase) getContext()).openFullscreenFormTab(ReporterUploadFormFragment.class);
        } else if (view.getId() == R.id.btn_switch_list_fragment_reporter_overview_map) {
            // The toggle acts on the current mode, and the tracking event names the mode being
            // switched to.
            if (parallaxlistview.isListVisible()) {
                Application.getTrackingHelper().track("Hier ist es schön::Auswahl", "Hier ist es schön_Auswahl_Karte", "Sonstiges");
                hideList();
            } else {
                Application.getTrackingHelper().track("Hier ist es schön::Auswahl", "Hier ist es schön_Auswahl_Liste", "Sonstiges");
                showList();
            }
        } else if (view.getId() == R.id.btn_gps) {
            startLocalization();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        Log.i(TAG, "onConnected");
        // Localization resumes on connect only if no fix has been taken yet and the permission was
        // granted earlier.
        if (lastLocatedLocation == null) {
            if (isPermissionRequested)
                startLocalization();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Resolvable failures hand the result to the activity under
        // CONNECTION_FAILURE_RESOLUTION_REQUEST; any other failure is only logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        // With no activity attached yet, the client and marker size are left to onCreateView.
        if (getActivity() != null) {
            locationClient = new GoogleApiClient.Builder(getActivity())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }
        currentLocations = new ArrayList<>();
        savedLocations = new ArrayList<>();
        if (getContext() != null) {
            markerWidth = DisplayHelper.dpToPx(getContext(), 50f);
            markerHeight = DisplayHelper.dpToPx(getContext(), 50f);
        }
        // Permission is requested on every creation; a grant leads to localization through
        // onRequestPermissionsResult.
        requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
        resetFlags();
        onCreate = true;
    }

    /**
     * Inflates the layout and wires up the list, adapter, buttons and filter dialog. The adapter
     * wraps currentLocations itself, so changes to that list show up after notifyDataSetChanged.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fallbacks for when onCreate ran without a context.
        if (locationClient == null) {
            locationClient = new GoogleApiClient.Builder(inflater.getContext())
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }


        if (markerHeight == 0 || markerWidth == 0) {
            markerWidth = DisplayHelper.dpToPx(inflater.getContext(), 50f);
            markerHeight = DisplayHelper.dpToPx(inflater.getContext(), 50f);
        }

        Log.i(TAG, "onCreateView");
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_reporter_overview_map, container, false);

        parallaxlistview = (ParallaxListView) view.findViewById(R.id.parallaxlistview);
        // The header is created once and reused if the view is recreated.
        if (headerView == null)
            headerView = inflater.inflate(R.layout.listitem_reporter_map_parallax_header, parallaxlistview, false);
        parallaxlistview.setParallaxView(headerView);
        MapsInitializer.initialize(getActivity());

        emptyFilteredList = (com.pelrivo.android.library.widget.TextView) view.findViewById(R.id.tv_empty_filtered_list);
        listToggleButton = (TextView) view.findViewById(R.id.btn_switch_list_fragment_reporter_overview_map);
        listAdapter = new ReporterListAdapter(getContext(), 0, currentLocations);
        parallaxlistview.setAdapter(listAdapter);
        parallaxlistview.setOnItemClickListener(listItemClickListener);
        parallaxlistview.setDivider(null);
        parallaxlistview.setDividerHeight(0);

        view.findViewById(R.id.iv_filter_header_fragment_reporter_overview_map).setOnClickListener(this);
        view.findViewById(R.id.btn_add_location_fragment_reporter_overview_map).setOnClickListener(this);
        listToggleButton.setOnClickListener(this);


        // The filter dialog reports changes back through onFilterSelected.
        filterDialog = new FilterDialog(view.findViewById(R.id.dialog_filter_box), this);

        localizeButton = (ImageView) view.findViewById(R.id.btn_gps);
        localizeButton.setOnClickListener(this);

        return view;
    }

    /**
     * In list mode a filter change drops the group and saved state and clears every map marker
     * before the forced refresh.
     */
    @Override
    public void onFilterSelected(List<Flag> filterlist) {
        if (parallaxlistview.isListVisible()) {
            selectedGroup = null;
            savedLocations.clear();
            map.clear();
        }
        refreshLocations(true);
    }

    @Override
    public void onLocationChanged(android.location.Location location) {
        Log.i(TAG, "onLocationChanged: " + location.getLatitude() + " - " + location.getLongitude());
    }

    /**
     * Pairs with the connect call in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (locationClient.isConnected()) {
            locationClient.disconnect();
        }
    }

    /**
     * On a grant, the fragment currently shown by the activity is notified, which may be another
     * instance of this class or the upload form; a denial or another request code does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE)
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Fragment visibleFragment = ((MainActivityBase) getActivity()).getCurrentFragment();
                if (visibleFragment != null) {
                    if (visibleFragment instanceof ReporterOverviewMapFragment)
                        ((ReporterOverviewMapFragment) visibleFragment).setIsPermissionRequested();
                    else if (visibleFragment instanceof ReporterUploadFormFragment)
                        ((ReporterUploadFormFragment) visibleFragment).forwardPermissionRequestToOverlayFragment();
                }
            }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Connecting leads to onConnected, and the connection check runs on each resume.
        locationClient.connect();
        checkInternet();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.i(TAG, "onViewCreated");
    }

    /**
     * Sends a tracking event each time the fragment becomes visible. The first showing always
     * counts as map mode; after that the event follows whether the list is open.
     */
    @Override
    public void onVisibilityChange(boolean visibility) {
        if (visibility) {
            if (firstStart || !parallaxlistview.isListVisible()) {
                Application.getTrackingHelper().track("Hier ist es schön::Auswahl", "Hier ist es schön_Auswahl_Karte", "Sonstiges");
                firstStart = false;
            } else {
                Application.getTrackingHelper().track("Hier ist es schön::Auswahl", "Hier ist es schön_Auswahl_Liste", "Sonstiges");
            }
        }
    }

    /**
     * Called on a permission grant; it marks the permission as granted and starts localization
     * straight away.
     */
    public void setIsPermissionRequested() {
        this.isPermissionRequested = true;
        startLocalization();
    }

}
