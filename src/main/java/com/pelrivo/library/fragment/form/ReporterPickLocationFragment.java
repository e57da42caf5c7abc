/*
 * Lets the user pick a map position and hands it, with a place name, back to a parent upload-form
 * fragment. A position can come from tapping the map, from choosing a Geocoder search result, or
 * from the device's last known location. Every selection goes through setSelectedPositionMarker,
 * which replaces the single picker marker and asks a reverse-geocoding service for a name to write
 * into the search field. Typing in that field starts a background Geocoder search, filtered to
 * German addresses and shown in a list overlay. The isUserInput flag keeps programmatic text
 * updates from starting a search. A GoogleApiClient is connected in onResume and disconnected in
 * onPause, and it supplies the last location; onConnected retries localization once a permission
 * request has been flagged.
 */
package com.pelrivo.library.fragment.form;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.fragment.reporter.view.hieristesschoen.ReporterSearchLocationAdapter;
import com.pelrivo.library.server.AdressResponse;
import com.pelrivo.library.server.GeoCoderAPIManager;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import androidx.core.view.ViewCompat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own map-ready, location-client, back-press and click callback, so the lifecycle
 * methods below register this object rather than separate listeners.
 */
public class ReporterPickLocationFragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnBackPressedListener, View.OnClickListener {
	public static final String TAG = ReporterPickLocationFragment.class.getSimpleName();
	/**
	 * Request code passed to startResolutionForResult, so the hosting activity can tell which
	 * result belongs to the Play services resolution.
	 */
	private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
	public static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
	/**
	 * Upper bound on Geocoder matches per search; loadAddressInListView filters them afterwards,
	 * so the list can show fewer.
	 */
	public static final int GEOCODER_RESULTS = 50;
	/**
	 * Southwest and northeast corners that the camera fits, with 30 px padding, when no earlier
	 * position was handed in.
	 */
	private static final LatLngBounds GERMANY = new LatLngBounds(new LatLng(46.970772, 6.070532), new LatLng(55.05381, 14.592088));
	/**
	 * Single shared fragment returned by getInstance; its fields survive across uses.
	 */
	private static ReporterPickLocationFragment instance = null;
	private SupportMapFragment mapFragment;
	private GoogleMap map = null;
	private GoogleApiClient locationClient = null;
	private Location lastLocatedLocation = null;
	private LatLng previouslySelectedLatLng = null; // when a previous marker was set this will contain the latlng to define the position of the marker
	private Marker marker_currentLocation = null;
	/**
	 * Set only by setIsPermissionRequested; it lets onConnected start localization once the client
	 * finishes connecting.
	 */
	private boolean isPermissionRequested = false;
	private Marker locationPickerMarker = null;
	/**
	 * Static, so a view inflated by an earlier onCreateView call can still exist and be attached
	 * to an old parent when a new call starts.
	 */
	private static View view;
	private TextView tv_okLocationSelection = null;
	private EditText et_searchLocation;
	private ListView lv_searchResults = null;
	private RelativeLayout container_searchLocation = null;
	/**
	 * True means the next text change came from the user and should trigger a search; code that
	 * sets the text itself clears it first.
	 */
	private boolean isUserInput = true;
	private Geocoder geocoder;
	/**
	 * Filtered addresses currently shown in the result list; item positions from the list index
	 * into this list.
	 */
	List<Address> results;


	/**
	 * Reuses the one instance and overwrites its previous position on every call, so the latest
	 * caller's value wins; null makes onMapReady fit the country bounds instead of placing a
	 * marker.
	 */
	public static ReporterPickLocationFragment getInstance(LatLng previouslySelectedLatLng) {
		if (instance == null) {
			instance = new ReporterPickLocationFragment();
		}
		instance.previouslySelectedLatLng = previouslySelectedLatLng;
		return instance;
	}

	/**
	 * Looks up the map child fragment from the layout inflated in onCreateView, so the view must
	 * exist by now; onMapReady runs later, asynchronously.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// get the map fragment
        mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        // set the async callback to this class
        mapFragment.getMapAsync(this);
	}

	/**
	 * Returns true in both branches, so this fragment always consumes the back press: it first
	 * closes an open search overlay, and otherwise asks the parent form to close this overlay.
	 */
	@Override
	public boolean onBackPressed() {
		if (container_searchLocation.getVisibility() == View.VISIBLE) {
			container_searchLocation.setVisibility(View.INVISIBLE);
			((MainActivityBase) getActivity()).hideKeyBoard();
		}
		else {
			Fragment f = getParentFragment();
			if (f instanceof ReporterUploadFormFragment) {
				((ReporterUploadFormFragment) f).closeFullscreenOverlayFragment();
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// The permission request is asynchronous, so startLocalization may return at its
		// permission check; setIsPermissionRequested runs it again later.
		if (v.getId() == R.id.btn_gps) {  // click on gps button -> localize
			ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
			startLocalization();
		}
		else if (v.getId() == R.id.btn_ok_fragment_map) {
			// Sends the marker position together with whatever the search field holds: a resolved
			// name, a coordinate text or typed input.
			if (locationPickerMarker != null) {
				Fragment f = getParentFragment();
				if (f instanceof ReporterUploadFormFragment) {
					((ReporterUploadFormFragment) f).setLocationPickerResult(locationPickerMarker.getPosition(), et_searchLocation.getText().toString());
				}
			}
			else {
				Toast.makeText(getContext(), getString(R.string.reporter_location_picker_no_location), Toast.LENGTH_SHORT).show();
			}
		}
		else if (v.getId() == R.id.btn_back_fragment_map) {
			// Return w/o result
			Fragment f = getParentFragment();
			if (f instanceof ReporterUploadFormFragment) {
				((ReporterUploadFormFragment) f).closeFullscreenOverlayFragment();
			}
		}
		else if (v.getId() == R.id.btn_back_fragment_map_list){
			getActivity().onBackPressed();
		}
		else if (v.getId() == R.id.et_search_fragment_map) {
			// Clicks reopen the overlay while the field already has focus; the focus listener only
			// fires when focus changes.
			if (container_searchLocation.getVisibility() != View.VISIBLE) {
				container_searchLocation.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Keeps only addresses that have a locality and a country name and whose country code equals
	 * the German locale's country code. For example, 50 matches with 3 lacking a locality and 2
	 * from another country leave 45 rows; a null input gives an empty list.
	 */
	private void loadAddressInListView(final List<Address> addresses) {
		final List<Address> found = new ArrayList<>();
		if (addresses != null) {
			for (int i = 0; i < addresses.size(); i++) {
				if (addresses.get(i).getLocality() != null && addresses.get(i).getCountryName() != null) {
					if (StringUtils.equals(Locale.GERMANY.getCountry(), addresses.get(i).getCountryCode())) {
						found.add(addresses.get(i));
					}
				}
			}
		}

		final FragmentActivity activity = getActivity();
		// The fragment may have detached while the Geocoder was running on its worker thread; in
		// that case the results are dropped.
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// results and the adapter are replaced together on the UI thread, so a clicked
				// position always matches the list the user sees.
				results = found;
				ReporterSearchLocationAdapter reporterSearchLocationAdapter = new ReporterSearchLocationAdapter(activity, found);
				lv_searchResults.setAdapter(reporterSearchLocationAdapter);
			}
		});
	}

	private void searchForCity(final String locationName) {
		// Empty text, such as a cleared field, starts no search, and the old results stay in the
		// list.
		if (StringUtils.isNotEmpty(locationName)) {
			// Geocoder lookups block on I/O, so each text change starts its own thread; several
			// can overlap, and whichever finishes last fills the list.
			new Thread() {
				@Override
				public void run() {
					try {
						// The country suffix biases the free-text query toward German places
						// before the country-code filter runs.
						loadAddressInListView(geocoder.getFromLocationName(locationName + ", Deutschland", GEOCODER_RESULTS));
					}
					catch (IOException e) {
						Log.e("searchForCity", e.toString());
					}
				}
			}.start();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.i(TAG, "onConnected");
		// A connection started only by onResume does nothing here; localization proceeds only
		// after a permission request was flagged and while no location has been found yet.
		if (lastLocatedLocation == null && isPermissionRequested) {
			startLocalization();
		}
	}

	@Override
	public void onConnectionSuspended(int i) {
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// A resolvable failure opens the system resolution UI, and its result returns to the
		// activity under the request code above.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
			}
			catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		}
		else {
			Log.i(TAG, "Location services connection failed with code " + connectionResult.getErrorCode());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		// Built once per fragment creation and connected or disconnected by onResume and onPause.
		locationClient = new GoogleApiClient.Builder(getActivity())
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		// German-locale Geocoder used by searchForCity's background threads.
		geocoder = new Geocoder(getActivity(), Locale.GERMANY);
	}

	@Override
	public android.view.animation.Animation onCreateAnimation(final int transit, final boolean enter, final int nextAnim) {

		// Zero means no animation resource; returning null keeps the default transition.
		if (nextAnim != 0) {

			android.view.animation.Animation anim = AnimationUtils.loadAnimation(getContext(), nextAnim);

			anim.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
				private float mOldTranslationZ;

				@Override
				public void onAnimationStart(android.view.animation.Animation animation) {
					if (getView() != null) {
						if (enter) {
							mOldTranslationZ = ViewCompat.getTranslationZ(getView());
							// While the enter animation runs, the view's Z is raised so it draws
							// above sibling views; onAnimationEnd restores the saved value.
							ViewCompat.setTranslationZ(getView(), 100);
						}
					}
				}

				@Override
				public void onAnimationEnd(android.view.animation.Animation animation) {
					if (getView() != null) {
						if (enter) {
							ViewCompat.setTranslationZ(getView(), mOldTranslationZ);
						}
					}
				}

				@Override
				public void onAnimationRepeat(android.view.animation.Animation animation) {
				}
			});

			return anim;
		}
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");

		// Because view is static, it may still be a child of a previous container; detaching it
		// avoids attaching a view that already has a parent.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		}

		try {
			view = inflater.inflate(R.layout.fragment_location_picker, container, false);
		}
		catch (InflateException e) {
			Log.d(TAG, e.getMessage());
			e.printStackTrace();
		}

		container_searchLocation = (RelativeLayout) view.findViewById(R.id.container_search_list_fragment_map);
		tv_okLocationSelection = (TextView) view.findViewById(R.id.tv_ok_fragment_map);
		lv_searchResults = (ListView) view.findViewById(R.id.lv_fragment_map);
		et_searchLocation = (EditText) view.findViewById(R.id.et_search_fragment_map);

		// Adapts the shared map layout for picking: it hides the filter header, shows the picker
		// buttons and search field, and sets the upload titles.
		view.findViewById(R.id.iv_filter_header_fragment_reporter_overview_map).setVisibility(View.GONE);
		view.findViewById(R.id.container_bottom_buttons_location_picker).setVisibility(View.VISIBLE);
		view.findViewById(R.id.et_search_fragment_map).setVisibility(View.VISIBLE);
		((TextView) view.findViewById(R.id.tv_title_fragment_reporter_map)).setText(getString(R.string.upload_form_title));
		((TextView) view.findViewById(R.id.tv_subtitle_fragment_reporter_map)).setText(getString(R.string.upload_form_subtitle_location_picker));
		((ImageView) view.findViewById(R.id.iv_header_fragment_reporter_map)).setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_upload));

		view.findViewById(R.id.btn_back_fragment_map).setOnClickListener(ReporterPickLocationFragment.this);
		view.findViewById(R.id.btn_ok_fragment_map).setOnClickListener(ReporterPickLocationFragment.this);
		// Focusing the search field opens the result overlay without waiting for a click.
		view.findViewById(R.id.et_search_fragment_map).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					container_searchLocation.setVisibility(View.VISIBLE);
				}
			}
		});
		view.findViewById(R.id.et_search_fragment_map).setOnClickListener(ReporterPickLocationFragment.this);
		view.findViewById(R.id.btn_back_fragment_map_list).setOnClickListener(ReporterPickLocationFragment.this);
		// Item clicks turn a search result into the picked position; the text watcher drives
		// searches from typing.
		lv_searchResults.setOnItemClickListener(searchResultItemClickListener);
		((EditText) view.findViewById(R.id.et_search_fragment_map)).addTextChangedListener(textWatcher_searchInput);

		// Add button to start a new localization
		view.findViewById(R.id.btn_gps).setOnClickListener(this);
		return view;
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		Log.i(TAG, "onMapReady");
		this.map = googleMap;
		// Clearing removes markers from any earlier map session before the listeners and the
		// initial marker are set.
		map.clear();
		map.setOnMapClickListener(mapClickListener);
		map.setOnMapLongClickListener(mapLongClickListener);
		// 1. If a position is set, set position marker and zoom 5
		if (previouslySelectedLatLng == null) {
			// 2. If no position has been set, zoom on country borders
			map.moveCamera(CameraUpdateFactory.newLatLngBounds(GERMANY, 30));
		}
		else {
			// Restoring an earlier position also triggers a reverse-geocode lookup, so the search
			// field is refilled with its name.
			setSelectedPositionMarker(previouslySelectedLatLng);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(previouslySelectedLatLng, 5));

		}
		map.getUiSettings().setMapToolbarEnabled(false);

		// The info dialog is shown every time the map becomes ready.
		AlertDialogHelper.showAlertDialog(getActivity(), getString(R.string.alert_title_info), getString(R.string.reporter_location_picker_info));

	}

	/**
	 * Taps and long presses both just move the picker marker.
	 */
	GoogleMap.OnMapClickListener mapClickListener = new GoogleMap.OnMapClickListener() {
		@Override
		public void onMapClick(LatLng latLng) {
			setSelectedPositionMarker(latLng);
		}
	};

	GoogleMap.OnMapLongClickListener mapLongClickListener = new GoogleMap.OnMapLongClickListener() {
		@Override
		public void onMapLongClick(LatLng latLng) {
			setSelectedPositionMarker(latLng);
		}
	};

	private LatLng lastLatLng = null;

	/**
	 * Keeps the requested position in lastLatLng for the coordinate fallback text and shows a
	 * non-cancelable progress dialog until the reverse-geocode callback arrives.
	 */
	private void setLocationNameByLatLng(final LatLng lng) {
		lastLatLng = lng;

		final ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.reporter_location_picker_wait), true);

		GeoCoderAPIManager.getInstance(getContext()).getDetailedLocationList(lng, GeoCoderAPIManager.getAPIKeyFromManifest(getContext()), new Callback<AdressResponse>() {
			@Override
			public void onResponse(Call<AdressResponse> call, Response<AdressResponse> response) {
				// Skips view updates if the fragment was detached while the request ran.
				if (isAdded()) {
					dialog.dismiss();
					Log.d(TAG, "onResponse: " + response.toString());
					if (response.body() != null) {
						if (response.body().results.length > 0) {
							Log.d(TAG, response.body().results[0].address_components[0].long_name);
							for (int i = 0; i < response.body().results[0].address_components.length; i++) {
								AdressResponse.AddressComponents address = response.body().results[0].address_components[i];
								if (StringUtils.isNotEmpty(address.long_name)) {
									// The flag is cleared before setText so the resulting
									// afterTextChanged resets it instead of starting a forward
									// search; if every component's long_name is empty, the field
									// keeps its old text.
									isUserInput = false;
									et_searchLocation.setText(address.long_name);
									break;
								}
							}

						}
						else {
							// With no results, the field shows the latitude and longitude
							// formatted through a string resource.
							isUserInput = false;
							et_searchLocation.setText(getString(R.string.reporter_location_picker_lng_lat, lastLatLng.latitude, lastLatLng.longitude));
						}
					}
					else {
						// The same coordinate fallback is used when the response has no body.
						isUserInput = false;
						et_searchLocation.setText(getString(R.string.reporter_location_picker_lng_lat, lastLatLng.latitude, lastLatLng.longitude));
					}
				}

			}

			@Override
			public void onFailure(Call<AdressResponse> call, Throwable t) {
				dialog.dismiss();
				// On a network failure, the field also falls back to coordinates while the
				// fragment is still attached.
				if (isAdded()) {
					isUserInput = false;
					et_searchLocation.setText(getString(R.string.reporter_location_picker_lng_lat, lastLatLng.latitude, lastLatLng.longitude));
				}
			}
		});
	}

	/**
	 * The searchResultItemClickListener is called when the user taps on a result of a geocode search<br/>
	 * It does the following after it was called:<br/>
	 *     - Hides the search result list<br/>
	 *     - Hides the keyboard<br/>
	 *     - Shows the selected address as marker on the map<br/>
	 *
	 */
	private AdapterView.OnItemClickListener searchResultItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes results, which is the same list handed to the adapter.
			setSelectedPositionMarker(new LatLng(results.get(position).getLatitude(), results.get(position).getLongitude()));
			container_searchLocation.setVisibility(View.INVISIBLE);
			((MainActivityBase) getActivity()).hideKeyBoard();
		}
	};

	private TextWatcher textWatcher_searchInput = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			Log.i(TAG, "afterTextChanged: " + s.toString());
			// The flag suppresses exactly one change: a programmatic update skips its search and
			// re-arms searching for the next keystroke.
			if (isUserInput) {
				searchForCity(s.toString());
			}
			else {
				isUserInput = true;
			}
		}
	};

	/**
	 * Ignored while detached; otherwise it keeps at most one picker marker, marks the OK label as
	 * active, and starts the name lookup for the new position.
	 */
	private void setSelectedPositionMarker(LatLng latLng) {
		if (isAdded()) {
			if (locationPickerMarker != null) {
				locationPickerMarker.remove();
			}
			tv_okLocationSelection.setAlpha(1f);

			locationPickerMarker = map.addMarker(new MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_pin)).title(getString(R.string.reporter_location_picker_marker_title)));

			setLocationNameByLatLng(latLng);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The connection is dropped while paused; onResume reconnects, and onConnected can then
		// resume a pending localization.
		if (locationClient.isConnected()) {
			locationClient.disconnect();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		locationClient.connect();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Log.i(TAG, "onViewCreated");
		// Requests location permission each time the view is created; the grant reaches this
		// fragment only through setIsPermissionRequested.
		ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_PERMISSION_REQUEST_CODE);
	}

	/**
	 * Runs in stages and stops at the first one that fails: connect if needed (onConnected
	 * re-enters), require permission, require a GPS or network provider, then read the last known
	 * location.
	 */
	private void startLocalization() {
		Log.i(TAG, "startLocalization");
		if (!locationClient.isConnected()) {
			if (locationClient.isConnecting()) {
				// 1. 1.1 connection in progress
				return;
			}
			// 1.2 not connected -> connect
			locationClient.connect();
			return;
		}

		// 2. 2.1 Check permissions
		// 2.1.a - not granted
		if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
			return;
		}

		// 2.1.b - granted

		// 3. Check localisation settings
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

		// 3.1 localisation disabled
		if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			// With both providers off, an alert explains that localization is disabled, and
			// nothing else changes.
			androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getContext());
			alert.setTitle(getString(R.string.alert_title_warn));
			alert.setMessage(getString(R.string.alert_message_localization));
			alert.setPositiveButton(getString(R.string.dialog_option_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int paramInt) {
					dialogInterface.cancel();
				}
			});
			alert.setIcon(android.R.drawable.ic_dialog_alert);
			alert.show();
			return;
		}

		// 3.2. localisation enabled

		// 4. localize and set Latitude, Longitude and Accuracy if location available
		lastLocatedLocation = LocationServices.FusedLocationApi.getLastLocation(locationClient);
		// getLastLocation can be null when no fix is cached; lastLocatedLocation then stays null,
		// so a later onConnected tries again if a permission request was flagged.
		if (lastLocatedLocation != null) {
			Log.i(TAG, "location: " + lastLocatedLocation.getLatitude() + " - " + lastLocatedLocation.getLongitude());

			// remove previous location marker
			if (marker_currentLocation != null) {
				// Only one current-position marker is kept; the old one is removed before the new
				// one is added.
				marker_currentLocation.remove();
			}

			// add new location marker
			marker_currentLocation = map.addMarker(new MarkerOptions().title("Meine Position").icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_current_position)).position(new LatLng(lastLocatedLocation.getLatitude(), lastLocatedLocation.getLongitude())));

			// remove previous selected location marker
			if (locationPickerMarker != null) {
				// The current location also becomes the picked position, which replaces any
				// earlier pick and triggers the name lookup.
				locationPickerMarker.remove();
			}
			// forget the removed selected location marker
			locationPickerMarker = null;
			// set the location marker of the selected location
			setSelectedPositionMarker(new LatLng(lastLocatedLocation.getLatitude(), lastLocatedLocation.getLongitude()));
			// Zooms to level 10 on the device position, closer than the level 5 used for a
			// restored position.
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(marker_currentLocation.getPosition(), 10);
			map.animateCamera(cameraUpdate);

			if (tv_okLocationSelection != null) {
				tv_okLocationSelection.setAlpha(1f);
			}

		}
		else { // 4.2. location not available -> log
			Log.i(TAG, "location: null ");
		}
	}

	/**
	 * Sets the flag and tries at once; if the client is not yet connected, startLocalization
	 * connects and onConnected finishes the work.
	 */
	public void setIsPermissionRequested() {
		isPermissionRequested = true;
		startLocalization();
	}
}
