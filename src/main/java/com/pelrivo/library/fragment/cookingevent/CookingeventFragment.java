/*
 * Shows the signed-in user's cooking events as a sectioned list, with a current view and a past
 * view the user can switch between. When the fragment becomes visible, or the list is swiped, it
 * checks the login state and, with a stored auth key, requests all events from the server through
 * a Retrofit callback. The response is split into four buckets: hosted or invited, each either
 * current or past. The `showingPastEvents` flag picks which pair is flattened, with a header row
 * before each non-empty group, into the one list the adapter displays. A shared click listener
 * drives the more menu, new-event and draft forms, and the past view, while back or the back row
 * returns to current events.
 */
package com.pelrivo.library.fragment.cookingevent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.server.CookingEventLight;
import com.pelrivo.library.server.GetEventsResponse;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.util.ProfileHelper;
import com.pelrivo.tools.library.widgets.IFragmentState;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 */
public class CookingeventFragment extends Fragment implements AdapterView.OnItemClickListener,
		OnBackPressedListener, IFragmentState
{
	/**
	 * Log tag for the refresh and back-press messages below.
	 */
	public static final String TAG = CookingeventFragment.class.getSimpleName();

	//controls
	private TextView errorMessage;
	private SwipeRefreshLayout swipeRefreshLayout;
	private ListView listView;
	private TextView tv_amount_cookingevents, tv_headerTitle, tv_emptyList;
	private RelativeLayout container_moreMenu, btn_back;
	private TextView btn_more, btn_newEvent;

	//data
	private List<CookingEventLight> hostedEvents = new ArrayList<>();
	/**
	 * Filled only from a successful server response; `showCurrentEvents` and `showPastEvents` read
	 * these buckets to rebuild the visible rows.
	 */
	private List<CookingEventLight> invitedEvents = new ArrayList<>();
	private List<CookingEventLight> pastHostedEvents = new ArrayList<>();
	private List<CookingEventLight> pastInvitedEvents = new ArrayList<>();
	/**
	 * Rows actually shown, a mix of HeaderItem and CookingEventLight. The adapter is built over
	 * this same list instance, so it is only cleared and refilled in place, each time followed by
	 * notifyDataSetChanged; replacing it would detach the adapter.
	 */
	private List<Object> listItems = null;
	private CookingEventAdapter adapter = null;

	/**
	 * Decides which bucket pair a refresh redisplays and whether back is consumed.
	 */
	private boolean showingPastEvents;
	/**
	 * True only between onViewCreated and onDestroyView, so visibility changes without a live view
	 * skip updateView.
	 */
	private boolean viewCreated;

	public CookingeventFragment() {}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_cookevent, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so a later onVisibilityChange does not touch views of a destroyed layout.
		viewCreated = false;
	}

	/**
	 * show cookevent detail fragment of a single item is clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Positions are indexes into listItems, so header rows reach here too and are ignored by
		// the type check.
		Object item = listItems.get(position);
		if (item instanceof CookingEventLight) {
			CookingEventLight event = (CookingEventLight) item;

			// Canceled events never open the detail tab; they only show a warning dialog.
			if(event.isCanceled())
			{
				showCancelEventDialog();
			}
			else
			{
				((MainActivityBase) getActivity()).getTabManager()
						.show(CookingeventDetailFragment.class)
						.setData(event)
						.commit();
			}
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// ListItems
		listItems = new ArrayList<>();

		// Adapter
		adapter = new CookingEventAdapter(getContext(), 0, listItems);

		// View
		errorMessage = (TextView)view.findViewById(R.id.error_message);
		swipeRefreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh_fragment_cookevent);
		listView = (ListView)view.findViewById(R.id.lv_fragment_cookevent);
		tv_emptyList = (TextView)view.findViewById(R.id.tv_empty_list_fragment_cookevent);
		tv_amount_cookingevents = (TextView)view.findViewById(R.id.tv_amount_events_header_fragment_cookevent);
		tv_headerTitle = (TextView)view.findViewById(R.id.tv_title_header_fragment_cookevent);
		container_moreMenu = (RelativeLayout)view.findViewById(R.id.container_more_menu_fragment_cookevent);
		btn_newEvent = (TextView)view.findViewById(R.id.btn_new_event_fragment_cookevent);
		btn_more = (TextView)view.findViewById(R.id.btn_more_fragment_cookevent);
		btn_back = (RelativeLayout)view.findViewById(R.id.navigation_btn_back_past_events_fragment_cookevent);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The back row on the past view runs the same path as the system back key, returning to
		// current events.
		btn_back.setOnClickListener(pastEventsOnClickListener);
		// All other buttons, and the menu container itself, share one listener that dispatches on
		// the view id.
		view.findViewById(R.id.btn_past_events_fragment_cookevent).setOnClickListener(currentEventsOnClickListener);
		view.findViewById(R.id.btn_saved_events_fragment_cookevent).setOnClickListener(currentEventsOnClickListener);
		btn_newEvent.setOnClickListener(currentEventsOnClickListener);
		btn_more.setOnClickListener(currentEventsOnClickListener);
		container_moreMenu.setOnClickListener(currentEventsOnClickListener);

		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pull-to-refresh already shows the spinner itself, so only the reload is started
				// here.
				Log.i(TAG, "onRefresh called from SwipeRefreshLayout");
				//The onRefresh method is called when the refresh action is notified by using the swipe gesture.
				updateCookingEvents();
			}
		});

		// Set last, so a visibility change arriving during view setup does not call updateView on
		// unassigned controls.
		viewCreated = true;
	}

	/**
	 * clear the list and reload all cookingevents when the fragment becomes visible
	 */
	@Override
	public void onVisibilityChange(boolean visible)
	{
		if(visible)
		{
			Application.getTrackingHelper().track("Rezepte::Koch-Events","Koch-Event_Übersicht"+"_"+(Application.getProfileHelper().isLoggedIn() ? "angemeldet" : "unangemeldet"),"Sonstiges");

			// Clearing at once keeps old rows from being seen while the reload runs; the null
			// check covers a visibility change before the first onViewCreated.
			if(listItems != null && adapter != null) {
				listItems.clear();
				adapter.notifyDataSetChanged();
			}
		}

		if(visible && viewCreated)
		{
			updateView();
		}
	}

	/**
	 * check login status, show login dialog if the user is not logged in
	 */
	private void updateView()
	{
		// Logged out: show a zero count and the empty label, then offer login. Only a successful
		// login starts the spinner and the load.
		if (!Application.getProfileHelper().isLoggedIn())
		{
			tv_amount_cookingevents.setText("0");
			tv_emptyList.setVisibility(View.VISIBLE);

			Application.getProfileHelper().showLoginRegisterChooserDialog(new ProfileHelper.SuccessListener()
			{
				@Override
				public void onLoginDone(boolean success)
				{
					if (success)
					{
						swipeRefreshLayout.setRefreshing(true);
						updateCookingEvents();
					}
				}
			});
		}
		else
		{
			swipeRefreshLayout.setRefreshing(true);
			updateCookingEvents();
		}
	}

	@Override
	public boolean onBackPressed() {

		Log.i(TAG, "onBackClick");

		// Returns true when the press was used to leave the past view, so the caller does not
		// handle it further.
		if(showingPastEvents) {
			showCurrentEvents();

			return true;
		}

		return false;
	}

	private View.OnClickListener pastEventsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * listener for several button
	 */
	private View.OnClickListener currentEventsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Only the five wired ids are handled; a tap on any other id does nothing.
			int id = v.getId();
			if (id == R.id.btn_new_event_fragment_cookevent) {
				//attach tracking of clicked button
				Application.getTrackingHelper().track("Rezepte::Koch-Events", "Koch-Event_Anlegen"+"_"+(Application.getProfileHelper().isLoggedIn() ? "angemeldet" : "unangemeldet"), "Sonstiges");

				// Opens the form with an empty new CookingEvent; when logged out, the form opens
				// only after a successful login.
				if (Application.getProfileHelper().isLoggedIn()) {
					//open CookingEvent formular
					((MainActivityBase) getActivity()).openFullscreenFormTab(CookingEventFormFragment.class, new CookingEvent());

				} else {
					//ask the user if he wants to login
					Application.getProfileHelper().showLoginRegisterChooserDialog(new ProfileHelper.SuccessListener() {
						@Override
						public void onLoginDone(boolean success) {
							if (success) {
								// Refreshes the list for the newly logged-in user before opening
								// the form.
								updateCookingEvents();
								//open CookingEvent formular after login
								((MainActivityBase) getActivity()).openFullscreenFormTab(CookingEventFormFragment.class, new CookingEvent());
							}
						}
					});
				}
			} else if (id == R.id.btn_more_fragment_cookevent) {
				if (Application.getProfileHelper().isLoggedIn()) {
					// Toggles the menu: it opens only when currently GONE, so a VISIBLE or
					// INVISIBLE menu closes.
					setMoreContainerVisible(container_moreMenu.getVisibility() == View.GONE);
				}
				else
				{
					Application.getProfileHelper().showLoginRegisterChooserDialog(new ProfileHelper.SuccessListener() {
						@Override
						public void onLoginDone(boolean success) {
							if (success) {
								updateCookingEvents();
								//toggle the more menu after login
								setMoreContainerVisible(container_moreMenu.getVisibility() == View.GONE);
							}
						}
					});
				}
			} else if (id == R.id.container_more_menu_fragment_cookevent) {
				// A tap on the menu container closes it only while it is shown.
				if (container_moreMenu.getVisibility() == View.VISIBLE) {
					setMoreContainerVisible(false);
				}
			} else if (id == R.id.btn_saved_events_fragment_cookevent) {

				//check if the user has a cached unsaved cookingevent and open the formular
				RealmQuery<CookingEvent> events = KonsoleDataManager.getInstance().getRealm().where(CookingEvent.class);
				// An eventId of -1 marks a locally cached draft that was never saved to the
				// server; the first match is used.
				events.equalTo("eventId", -1);
				CookingEvent events_data = events.findFirst();
				if (null != events_data)
				{
					// copyFromRealm gives an unmanaged copy, so the form can change it outside a
					// Realm transaction without altering the stored draft.
					CookingEvent data = KonsoleDataManager.getInstance().getRealm().copyFromRealm(events_data);
					((MainActivityBase) getActivity()).openFullscreenFormTab(CookingEventFormFragment.class, data);
				}
				else
				{
					AlertDialogHelper.showAlert(getContext(), getString(R.string.alert_title_info), getString(R.string.alert_title_no_draft));
				}

			} else if (id == R.id.btn_past_events_fragment_cookevent) {
				// Closes the menu before switching, so the past view does not open with it still
				// shown.
				setMoreContainerVisible(false);
				showPastEvents();
			}
		}
	};

	/**
	 * update the layout
	 */
	private void setMoreContainerVisible(boolean visible) {

		// The background color is the same in both states; only the label and its text color
		// change between open and closed.
		if (visible) {
			container_moreMenu.setVisibility(View.VISIBLE);
			btn_more.setBackgroundColor(Application.getResourceHelper().getSecondaryColor(getContext()));
			btn_more.setText(getString(R.string.button_close));
			btn_more.setTextColor(Application.getResourceHelper().getPrimaryColor(getContext()));
		} else {
			container_moreMenu.setVisibility(View.GONE);
			btn_more.setBackgroundColor(Application.getResourceHelper().getSecondaryColor(getContext()));
			btn_more.setText(getString(R.string.button_more));
			btn_more.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
		}

	}

	/**
	 * show alertdialog if a canceled cookievent was clicked
	 */
	private void showCancelEventDialog()
	{
        // A plain acknowledgement dialog; OK and the back key both just dismiss it.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.alert_title_warn));
        builder.setMessage(getString(R.string.alert_message_canceled_event));
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
        builder.setCancelable(true);

        builder.show();

	}

	/**
	 * get refreshed list of the current and past events
	 */
	Callback<GetEventsResponse> getEventsResponse = new Callback<GetEventsResponse>() {
		@Override
		public void onResponse(Call<GetEventsResponse> call, Response<GetEventsResponse> response) {

			// The spinner is stopped first, whatever the outcome of the response.
			swipeRefreshLayout.setRefreshing(false);

			// Success needs a body and error == 0; a missing body or any other error code only
			// shows the error message.
			if(response.body() != null && response.body().error==0) {

				if(response.body().data.length > 0) {

					// The list is made visible again only here, after updateCookingEvents hid it
					// before the request.
					listView.setVisibility(View.VISIBLE);

					// All four buckets are emptied before refilling, so events do not pile up over
					// repeated refreshes.
					hostedEvents.clear();
					invitedEvents.clear();
					pastInvitedEvents.clear();
					pastHostedEvents.clear();

					for(CookingEventLight event : response.body().data) {
						if(event.isHosting()) {
							// getTs() is compared with the current time in milliseconds: an event
							// earlier than now is past, while one at now or later stays current.
							// For example, a hosted event an hour ago goes to pastHostedEvents.
							if(event.getTs() < System.currentTimeMillis())
								pastHostedEvents.add(event);
							else
								hostedEvents.add(event);
						} else {
							if(event.getTs() < System.currentTimeMillis())
								pastInvitedEvents.add(event);
							else
								invitedEvents.add(event);
						}
					}

					// Redraws whichever view the user was on, so a refresh while in the past view
					// stays there.
					if(showingPastEvents)
						showPastEvents();
					else
						showCurrentEvents();
				} else {
					// A successful but empty response shows the empty label and a zero count.
					tv_emptyList.setVisibility(View.VISIBLE);
					tv_amount_cookingevents.setText("0");
				}
			} else {
				errorMessage.setVisibility(View.VISIBLE);
			}
			
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(Call<GetEventsResponse> call, Throwable t) {
			// On network failure, only the spinner is stopped and the error message is shown.
			swipeRefreshLayout.setRefreshing(false);
			errorMessage.setVisibility(View.VISIBLE);
		}
	};

	// - - - UI Helper - - - //

	/**
	 * Displays all current events
	 */
	public void showCurrentEvents() {

		// Clears the past flag so back is no longer consumed, and hides the back row.
		showingPastEvents = false;

		tv_headerTitle.setText(R.string.fragment_cookevent_title_planned_events);
		btn_back.setVisibility(View.GONE);


		// The count excludes header rows. For example, 2 hosted and 3 invited shows 5.
		int countAll = invitedEvents.size() + hostedEvents.size();

		tv_amount_cookingevents.setText(String.valueOf(countAll));
		tv_emptyList.setVisibility(countAll == 0 ? View.VISIBLE : View.GONE);

		// The hosted group comes before the invited group, each with its own header, and an empty
		// group gets no header. With 2 hosted and 3 invited, the rows are Header(2), h1, h2,
		// Header(3), i1, i2, i3, which is 7 rows.
		listItems.clear();
		if(!hostedEvents.isEmpty()) {
			listItems.add(new HeaderItem(hostedEvents.size(), true));
			listItems.addAll(hostedEvents);
		}
		if(!invitedEvents.isEmpty()) {
			listItems.add(new HeaderItem(invitedEvents.size(), false));
			listItems.addAll(invitedEvents);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Displays all past events
	 */
	public void showPastEvents() {

		// Mirrors showCurrentEvents over the two past buckets and shows the back row.
		showingPastEvents = true;

		tv_headerTitle.setText(R.string.fragment_cookevent_title_past_events);
		btn_back.setVisibility(View.VISIBLE);

		int countAll = pastInvitedEvents.size() + pastHostedEvents.size();

		tv_amount_cookingevents.setText(String.valueOf(countAll));
		tv_emptyList.setVisibility(countAll == 0 ? View.VISIBLE : View.GONE);

		listItems.clear();
		if(!pastHostedEvents.isEmpty()) {
			listItems.add(new HeaderItem(pastHostedEvents.size(), true));
			listItems.addAll(pastHostedEvents);
		}
		if(!pastInvitedEvents.isEmpty()) {
			listItems.add(new HeaderItem(pastInvitedEvents.size(), false));
			listItems.addAll(pastInvitedEvents);
		}
		adapter.notifyDataSetChanged();
	}

	// - - - Server - - - //

	/**
	 * request a refreshed list an all cookingevents and show the results in the view
	 */
	public void updateCookingEvents()
	{
		// The auth key stored under "authkey" in preferences is what the request is sent with.
		String authKey = PreferencesHelper.getString(getContext(), "authkey");

		// The error message and list are hidden before every attempt; the response callback shows
		// whichever one applies.
		errorMessage.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);

		// Only when the stored auth key passes StringUtils.isNotEmpty is the request sent; otherwise the user is
		// asked to log in and a successful login calls this method again.
		if(StringUtils.isNotEmpty(authKey)) {

			// The response arrives in getEventsResponse, which stops the spinner and fills the
			// buckets.
			tv_emptyList.setVisibility(View.GONE);
			ServerAPIManager.getInstance(getContext()).getCookingEvents(authKey, getEventsResponse);
		}
		else
        {
            // Without a key, the spinner is stopped here, because no callback will arrive to stop
            // it.
            tv_amount_cookingevents.setText("0");
            tv_emptyList.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setRefreshing(false);

            Application.getProfileHelper().showLoginRegisterChooserDialog(new ProfileHelper.SuccessListener() {
                @Override
                public void onLoginDone(boolean success) {
                    if (success) {
                        // A successful login reruns this method, which now finds the stored key
                        // and sends the request.
                        swipeRefreshLayout.setRefreshing(true);
                        updateCookingEvents();
                    }
                }
            });
        }
	}

	// - - - Adapter - - - //

	private static class EventViewHolder {
		/**
		 * Cached child views of an event row, stored in the row's tag so recycled rows skip
		 * findViewById.
		 */
		TextView tv_title, tv_location, tv_date;
		ImageView iv_request;
		View divider;
		/**
		 * Records whether the row was last drawn as canceled, so getView can tell if its grey
		 * styling must be discarded.
		 */
		boolean canceled;
	}

	private static class HeaderViewHolder {
		public TextView tv_title;
	}

	/**
	 * Marker row for one group: the number of events below it and whether that group is the hosted
	 * or the invited one.
	 */
	private class HeaderItem {
		int count;
		boolean isHosted;

		HeaderItem(int count, boolean isHosted) {
			this.count = count;
			this.isHosted = isHosted;
		}
	}

	/**
	 * Draws two row kinds from the same list, choosing by the item's class instead of by view
	 * type.
	 */
	private class CookingEventAdapter extends ArrayAdapter<Object> {

		CookingEventAdapter(Context context, int resource, List<Object> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = getItem(position);

			LayoutInflater inflater = LayoutInflater.from(getContext());

			if(item instanceof HeaderItem) {
				HeaderItem headerItem = (HeaderItem) item;
				HeaderViewHolder holder;
				// A recycled view is reused only if its tag holds a header holder; an event row is
				// inflated fresh as a header.
				if(convertView == null || !(convertView.getTag() instanceof HeaderViewHolder)) {
					convertView = inflater.inflate(R.layout.listitem_cookevent_header, parent, false);
					holder = new HeaderViewHolder();
					holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title_listitem_cookevent_header);
					convertView.setTag(holder);
				} else {
					holder = (HeaderViewHolder) convertView.getTag();
				}

				// The group count is passed as the format argument to the hosted or invited header
				// string.
				holder.tv_title.setText((headerItem.isHosted ? inflater.getContext().getString(R.string.fragment_cookevent_header_hosted, headerItem.count) : inflater.getContext().getString(R.string.fragment_cookevent_header_invited, headerItem.count)));
			} else if(item instanceof CookingEventLight) {

				CookingEventLight event = (CookingEventLight) item;
				EventViewHolder holder;
				// A row once styled as canceled has its arrow hidden and its text set to grey, and
				// nothing here resets that. So a canceled view recycled for a non-canceled event
				// is inflated fresh instead of reused.
				if(convertView == null || !(convertView.getTag() instanceof EventViewHolder)
						|| (((EventViewHolder) convertView.getTag()).canceled && !event.isCanceled())) {
					convertView = inflater.inflate(R.layout.listitem_cookevent, parent, false);
					holder = new EventViewHolder();
					holder.tv_title = (TextView)convertView.findViewById(R.id.tv_title_listitem_cookevent);
					holder.tv_location = (TextView)convertView.findViewById(R.id.tv_location_listitem_cookevent);
					holder.tv_date = (TextView)convertView.findViewById(R.id.tv_date_listitem_cookevent);
					holder.iv_request = (ImageView)convertView.findViewById(R.id.iv_request_listitem_cookevent);
					holder.divider = convertView.findViewById(R.id.divider_listitem_cookevent);
					convertView.setTag(holder);
				} else {
					holder = (EventViewHolder) convertView.getTag();
				}

				holder.canceled = event.isCanceled();
				// Canceled events hide the arrow and grey every label and value, which matches
				// onItemClick only showing a dialog for them.
				if(event.isCanceled())
				{
					convertView.findViewById(R.id.iv_arrow_listitem_cookevent).setVisibility(View.GONE);

					((TextView)convertView.findViewById(R.id.tv_location_label_listitem_cookevent)).setTextColor(Color.LTGRAY);
					((TextView)convertView.findViewById(R.id.tv_date_label_listitem_cookevent)).setTextColor(Color.LTGRAY);
					holder.tv_title.setTextColor(Color.LTGRAY);
					holder.tv_date.setTextColor(Color.LTGRAY);
					holder.tv_location.setTextColor(Color.LTGRAY);
				}

				holder.tv_title.setText(event.getTitle());
				holder.tv_date.setText(event.getDate());
				holder.tv_location.setText(event.getLocation());

				// Only the very last row of the whole list hides its divider; INVISIBLE keeps the
				// space the divider takes.
				if(position == getCount() - 1) {
					holder.divider.setVisibility(View.INVISIBLE);
				} else {
					holder.divider.setVisibility(View.VISIBLE);
				}

				// Hosted events have no invitation state and hide the icon. Invited events show
				// accepted, declined, or outstanding, checked in that order.
				if(event.isHosting()) {
					holder.iv_request.setVisibility(View.GONE);
				} else {
					if(event.isAccepted()) {
						holder.iv_request.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_member_accept));
					} else if(event.isDeclined()) {
						holder.iv_request.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_member_declined));
					} else {
						holder.iv_request.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_member_outstanding));
					}
					holder.iv_request.setVisibility(View.VISIBLE);
				}
			} else {
				return null;
			}

			return convertView;
		}
	}
}
