/*
 * Shows one cooking event: a header, an info row, the participant list and, when an auth key and
 * event id are present, the event's wall of posts, all in one ListView fed by a single shared item
 * list. The event is chosen through onSetData, either as a CookingEventLight (auth-key requests)
 * or as a user code string (code-only requests), and refreshEvent starts the detail request. The
 * detail callback rebuilds the list, sets the bottom buttons for host or guest, and then requests
 * the wall, whose callback appends or merges posts at the end of the list. Accept, reject, cancel
 * and new-post requests each have their own callback, which reloads the details, the wall, or
 * leaves the screen. The adapter picks a row layout by item type and, while binding participant
 * rows, also sets the bottom buttons again.
 */
package com.pelrivo.library.fragment.cookingevent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.server.CookingEventLight;
import com.pelrivo.library.server.EventParticipant;
import com.pelrivo.library.server.GetEventWallResponse;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.server.ServerResponse;
import com.pelrivo.library.server.WallPost;
import com.pelrivo.tools.library.widgets.DynamicTabManager;
import com.pelrivo.tools.library.widgets.IFragmentData;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CookingeventDetailFragment extends Fragment implements View.OnClickListener, IFragmentData
{

    public static final String                                                TAG                             =
        CookingeventDetailFragment.class.getSimpleName();
    /**
     * Status string sent to the server when the user turns down the invitation, by auth key or by
     * user code.
     */
    private static final String                                               COOKINGEVENT_USER_STATE_DECLINED =
        "unavailable";
    /**
     * Status string sent to the server when the user accepts the invitation.
     */
    private static final String                                               COOKINGEVENT_USER_STATE_COMING  =
        "coming";

    //----------- Data ----------------------
    private CookingEventLight                                                 eventLight;
    /**
     * Set from a String passed to onSetData; lets the event be loaded and answered without an auth
     * key. onSetData keeps at most one of this and eventLight set.
     */
    private String                                                            userCode;

    //--------- Lists/Adapter ------------------
    private List<Object>                                                      listItems;
    /**
     * Backed by listItems itself, so changes made in the callbacks appear once
     * notifyDataSetChanged is called.
     */
    private EventDetailsAdapter                                               adapter;

    //------------- Widgets ----------------
    private android.widget.TextView                                           header;
    private ListView                                                          listView;
    private android.widget.TextView                                           errorMessage;
    private SwipeRefreshLayout                                                swipeRefreshLayout;
    private TextView                                                          btn_reject_event;
    private TextView                                                          btn_accept_event;
    private TextView                                                          btn_cancel_event;
    private TextView                                                          btn_edit_event;
    private LinearLayout                                                      bottomButtons;
    /**
     * Shown over the bottom buttons when the event's timestamp lies in the past.
     */
    private View bottomButtonsOverlay;


    /**
     * The same instance is appended each time the wall section is built, so the wall callback can
     * find it by type at the end of the list.
     */
    private WallHeaderItem wallHeaderItem;

    /**
     * True from onCreateView until onDestroyView; onSetData only reloads while the views that
     * refreshEvent touches exist.
     */
    private boolean viewCreated;


    //----------- Actions/Request ---------------
    CookingEvent cookingEventDetailResponse = null;
    /**
     * Handles the detail request from refreshEvent and rebuilds the whole list: info item at index
     * 0, then participants with the host first; the wall is then requested separately and appended
     * later.
     */
    Callback<CookingEvent> getEventDetailResponse = new Callback<CookingEvent>()
    {
        @Override
        public void onFailure(Call<CookingEvent> call, Throwable t)
        {
            // The spinner was switched on by the caller of refreshEvent; it must be stopped here
            // too, or it keeps spinning after a network failure.
            swipeRefreshLayout.setRefreshing(false);
            errorMessage.setVisibility(View.VISIBLE);
        }

        @Override
        public void onResponse(Call<CookingEvent> call, Response<CookingEvent> response)
        {
            swipeRefreshLayout.setRefreshing(false);
            // An error code of 0 marks success; any other code or an empty body shows the error
            // text instead of the list.
            if (response.body() != null && response.body().getError() == 0)
            {
                // Whether the current user hosts the event decides between the cancel/edit pair
                // and the accept/reject pair.
                if (response.body().getHost().isMe())
                {
                    showHostButtons();
                }
                else
                {
                    hideHostButtons();
                }

                cookingEventDetailResponse = response.body();

                // The view may not exist yet, since header is only assigned in onCreateView.
                if (header != null)
                    header.setText(response.body().getTitle());

                // The recipe name comes from the local Realm store, matched on id; when no local
                // recipe matches, the info row shows an empty recipe name.
                RealmQuery<Recipe> query = KonsoleDataManager.getInstance().getRealm().where(Recipe.class);
                query.equalTo("id", response.body().getRecipeId());
                Recipe recipe = query.findFirst();

                // Drops everything, wall section included; the wall is rebuilt by the wall request
                // issued below.
                listItems.clear();

                // The info item must stay at index 0: the adapter looks at position - 1 for every
                // participant row, which is safe only if a non-participant row comes before the
                // first participant.
                listItems.add(new InfoItem(response.body().getHost().getName(), response.body().getLocation(),
                    response.body().getDate(), recipe != null ? recipe.getTxt() : "",
                    response.body().getDescr(), response.body().getUserCnt()));

                //sort host as first entry
                for (EventParticipant host : response.body().getParticipants())
                {
                    // Moves the host to the front of the response's own participant list. The loop
                    // breaks right after changing the list, so its iterator is not advanced over a
                    // modified list, which would throw ConcurrentModificationException.
                    if (host.isHost())
                    {
                        response.body().getParticipants().remove(host);
                        response.body().getParticipants().add(0, host);
                        break;
                    }
                }

                // The user's own entry, if any, sets the accept/reject colours; the adapter
                // repeats this when that row is bound.
                for (EventParticipant participant : response.body().getParticipants())
                {
                    listItems.add(participant);
                    if (participant.isMe())
                        setButtonStateBasedOnParticipant(participant);
                }

                // The wall needs both an auth key and an event id, so an event opened by user code
                // gets no wall section at all.
                String authkey = PreferencesHelper.getString(getContext(), "authkey");
                if (StringUtils.isNotEmpty(authkey) && eventLight != null)
                {
                    ServerAPIManager.getInstance(getContext()).getEventWall(authkey, eventLight.getEventId(), getEventWallResponse);
                }

                // Shows the info and participant rows now; the wall callback notifies the adapter
                // again when its rows arrive.
                adapter.notifyDataSetChanged();

                listView.setVisibility(View.VISIBLE);

                bottomButtons.setVisibility(View.VISIBLE);
                // getTs() is in seconds and is scaled to milliseconds before comparing; e.g. ts
                // 1,700,000,000 becomes 1,700,000,000,000 ms, and the event counts as past once
                // the clock passes that.
                boolean inPast = (System.currentTimeMillis() > response.body().getTs() * 1000L);
                // The overlay covers the buttons of a past event; the buttons themselves stay
                // visible underneath.
                bottomButtonsOverlay.setVisibility(inPast ? View.VISIBLE : View.GONE);
                if(inPast)
                    AlertDialogHelper.showAlert(getContext(), getString(R.string.alert_title_warn), getString(R.string.dialog_message_cooking_event_in_past));
            }
            else
            {
                errorMessage.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * On success the reject button turns to the decline colour and the accept button to grey
     * before the details reload; the reload then sets the colours again from the participant's
     * state.
     */
    Callback<ServerResponse> rejectInviteResponse    = new Callback<ServerResponse>()
    {
        @Override
        public void onFailure(Call<ServerResponse> call, Throwable t)
        {
            Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response)
        {
            if (response.body() == null || response.body().error != 0)
            {
                Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
            }
            else
            {
                setButtonStateToCancel();
                refreshEvent();
            }
        }
    };

    /**
     * Mirrors rejectInviteResponse: accept colour on success, then a full reload of the details.
     */
    Callback<ServerResponse> acceptInviteResponse = new Callback<ServerResponse>()
    {
        @Override
        public void onFailure(Call<ServerResponse> call, Throwable t)
        {
            Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response)
        {
            if (response.body() == null || response.body().error != 0)
            {
                Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
            }
            else
            {
                setButtonStateToConfirm();
                refreshEvent();
            }
        }
    };

    /**
     * Used only by the confirm button of the cancel-event dialog.
     */
    Callback<ServerResponse> cancelEventResponse = new Callback<ServerResponse>()
    {
        @Override
        public void onFailure(Call<ServerResponse> call, Throwable t)
        {
            Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
        }

        // On success the user leaves this event, and the tab manager shows CookingeventFragment.
        // Reached from the list, the list lies lower in this tab and show() refuses it: back to it.
        @Override
        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response)
        {
            if (response.body() == null || response.body().error != 0)
            {
                Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
            }
            else if (!((MainActivityBase) getActivity()).getTabManager().show(CookingeventFragment.class).commit())
            {
                ((MainActivityBase) getActivity()).getTabManager().showPrevious().commit();
            }
        }
    };

    /**
     * Builds the wall section at the end of the list, or merges newer posts into a wall that is
     * already shown. The list is never empty here, since the wall is requested only after the
     * detail callback has added the info item.
     */
    Callback<GetEventWallResponse> getEventWallResponse = new Callback<GetEventWallResponse>()
    {
        @Override
        public void onFailure(Call<GetEventWallResponse> call, Throwable t)
        {
            Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call<GetEventWallResponse> call, Response<GetEventWallResponse> response)
        {
            if (response.body() != null && response.body().error == 0)
            {
                // A header or post as the last item means the wall section already exists;
                // otherwise the last item is a participant or the info row, because the detail
                // callback has just rebuilt the list.
                if (listItems.get(listItems.size() - 1) instanceof WallHeaderItem ||
                    listItems.get(listItems.size() - 1) instanceof WallPost)
                {
                    // Index of the first shown post, or the list size when only the header is
                    // shown.
                    int startIndex = adapter.getWallpostsStartPosition();

                    if (response.body().data != null && response.body().data.length > 0)
                    {
                        List<WallPost> wallPosts = Arrays.asList(response.body().data);
                        // Arrays.asList gives a fixed-size list backed by the array, which allows
                        // sorting in place. Posts go in the reverse of WallPost's natural order,
                        // the same order in which they are shown.
                        Collections.sort(wallPosts, Collections.<WallPost>reverseOrder());

                        // Example: shown [Info, P1, Header, W3, W2], startIndex 3; sorted response
                        // [W5, W4, W3, W2]; check is W3, so W5 goes in at 3, W4 at 4, and W3
                        // compares equal and stops the loop, giving [Info, P1, Header, W5, W4, W3,
                        // W2].
                        if (startIndex != adapter.getCount())
                        {
                            int currentIndex = startIndex;

                            // The first shown post marks where the posts already on screen begin;
                            // a compareTo of 0 is taken to mean the same post.
                            WallPost check = (WallPost) adapter.getItem(startIndex);

                            for (WallPost wallPost : wallPosts)
                            {
                                if (check.compareTo(wallPost) == 0)
                                {
                                    break;
                                }
                                listItems.add(currentIndex, wallPost);
                                currentIndex++;
                            }
                        }
                        else
                        {
                            // Only the header is shown, so all posts are appended after it.
                            listItems.addAll(wallPosts);
                        }
                    }
                }
                else
                {
                    // First wall load after a list rebuild: the header goes in before any posts,
                    // even when the wall has no posts.
                    listItems.add(wallHeaderItem);

                    if (response.body().data != null && response.body().data.length > 0)
                    {
                        List<WallPost> wallPosts = Arrays.asList(response.body().data);
                        Collections.sort(wallPosts, Collections.<WallPost>reverseOrder());
                        listItems.addAll(wallPosts);
                    }
                }
            }
            else
            {
                Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
            }

            // Called on the error path too; the list is left as it was there.
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * After a successful post only the wall is reloaded, and its callback merges the new posts in
     * front of the ones already shown.
     */
    Callback<ServerResponse> postOnWallResponse = new Callback<ServerResponse>()
    {
        @Override
        public void onFailure(Call<ServerResponse> call, Throwable t)
        {
            Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response)
        {
            if (response.body() != null && response.body().error == 0)
            {
                refreshWallPosts();
            }
            else
            {
                Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
            }
        }
    };

    //----------- ViewHolder Classes ------------
    private static class InfoViewHolder
    {
        /**
         * Each holder caches a row's child views in the row's tag. getView checks the tag's type
         * before reusing a row, because the adapter declares a single view type and ListView may
         * hand over a recycled row built for another item type.
         */
        android.widget.TextView tv_recipeName;

        android.widget.TextView tv_hostName;

        android.widget.TextView tv_time;

        android.widget.TextView tv_location;

        android.widget.TextView tv_description;

        android.widget.TextView tv_ingredientsAmount;
    }

    /**
     * Holds the add-post icon of the wall header row.
     */
    private static class WallHeaderViewHolder
    {
        ImageView addPost;
    }

    /**
     * Holds the text, author and date views of a wall post row; header is looked up but not filled
     * in getView.
     */
    private static class WallPostViewHolder
    {

        android.widget.TextView tv_message;

        android.widget.TextView tv_date;

        android.widget.TextView tv_author;

        RelativeLayout header;
    }

    /**
     * container_header is the section title shown only above the first participant.
     */
    private static class ParticipantViewHolder
    {
        android.widget.TextView tv_name;

        ImageView iv_invitationState;

        android.widget.TextView tv_invitation;

        RelativeLayout container_header;
    }

    //---------- Data Classes --------------------------
    private class InfoItem
    {
        /**
         * Plain values copied from the detail response for the info row, which is always at index
         * 0 of the list.
         */
        String hostname;

        String location;

        String time;

        String recipe;

        String description;
        /**
         * Shown in the ingredients-amount field; filled from the response's user count.
         */
        int    guests;

        InfoItem(String hostname, String location, String time, String recipe,
            String description, int guests)
        {
            this.hostname = hostname;
            this.location = location;
            this.time = time;
            this.recipe = recipe;
            this.description = description;
            this.guests = guests;
        }
    }

    /**
     * Marker type for the wall's header row; it has no content of its own besides the flag.
     */
    private class WallHeaderItem
    {
        /**
         * Cleared once a non-empty message has been sent from the new-post dialog.
         */
        boolean isInCreateWallPost;
    }

    //------------------------ Events  -----------------------------------
    @Override
    public void onClick(View v)
    {
        // Passes the user code when no light event is set, plus the title shown and the last
        // detail response, which is still null if no details have loaded yet.
        if (v.getId() == R.id.btn_ingredients_fragment_cookingevent_detail)//BTN: Show Ingredients
        {
            ((MainActivityBase) getActivity()).getTabManager().show(
                CookingEventIngredientsFragment.class).setData(
                eventLight == null ? userCode : eventLight, header.getText().toString(), cookingEventDetailResponse).commit();

        }
        else if (v.getId() == R.id.btn_back_fragment_cookingevent_detail)//BTN: Go backward
        {
            getActivity().onBackPressed();
        }
        else if (v.getId() == btn_reject_event.getId())
        {
            // Here the user code wins over the event id, while refreshEvent tries the event id
            // first; onSetData clears the other one, so only one is set at a time.
            if (StringUtils.isNotEmpty(userCode))
            {
                ServerAPIManager.getInstance(getContext()).setStatusForCookingEventByUserCode(userCode, COOKINGEVENT_USER_STATE_DECLINED,
                    rejectInviteResponse);
            }
            else if (eventLight != null)
            {
                String authKey = PreferencesHelper.getString(getContext(), "authkey");
                ServerAPIManager.getInstance(getContext()).setStatusForCookingEvent(authKey, eventLight.getEventId(),
                    COOKINGEVENT_USER_STATE_DECLINED, rejectInviteResponse);
            }

        }
        else if (v.getId() == btn_accept_event.getId())
        {
            if (StringUtils.isNotEmpty(userCode))
            {
                ServerAPIManager.getInstance(getContext()).setStatusForCookingEventByUserCode(userCode, COOKINGEVENT_USER_STATE_COMING,
                    acceptInviteResponse);
            }
            else if (eventLight != null)
            {
                String authKey = PreferencesHelper.getString(getContext(), "authkey");
                ServerAPIManager.getInstance(getContext()).setStatusForCookingEvent(authKey, eventLight.getEventId(), COOKINGEVENT_USER_STATE_COMING,
                    acceptInviteResponse);
            }
        }
        else if (v.getId() == btn_cancel_event.getId())
        {
            // Cancelling needs an event id, so an event opened by user code cannot be cancelled
            // from this screen.
            if (eventLight != null)
            {
                showCancelEventDialog();
            }
        }
        else if (v.getId() == btn_edit_event.getId())
        {
            ((MainActivityBase) getActivity()).openFullscreenFormTab(CookingEventFormFragment.class, cookingEventDetailResponse);
        }
    }

    //------------------------ Lifecycle  -------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // List, header item and adapter are made once per fragment instance and outlive the view,
        // so a rebuilt view shows the old rows until the next response arrives.
        listItems = new ArrayList<>();
        wallHeaderItem = new WallHeaderItem();
        // Resource 0 is never inflated because getView builds its own layout for each item type.
        adapter = new EventDetailsAdapter(getContext(), 0, listItems);


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_cookingevent_detail, container, false);

        Log.i(TAG, "onCreateView");

        header = (android.widget.TextView) root.findViewById(R.id.tv_header_title_fragment_cookingevent_detail);

        // Shows the known title at once, before the details arrive.
        if (eventLight != null)
            header.setText(eventLight.getTitle());

        swipeRefreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swiperefresh_fragment_cookevent_detail);

        errorMessage = (android.widget.TextView) root.findViewById(R.id.error_message);

        listView = (ListView) root.findViewById(R.id.listview_fragment_cookingevent_detail);

        listView.setAdapter(adapter);

        bottomButtons = (LinearLayout) root.findViewById(R.id.navigation_bar_bottom_fragment_cookingevent_detail);

        root.findViewById(R.id.btn_ingredients_fragment_cookingevent_detail).setOnClickListener(this);
        root.findViewById(R.id.btn_back_fragment_cookingevent_detail).setOnClickListener(this);
        btn_reject_event = (TextView) root.findViewById(R.id.btn_reject_fragment_cookingevent_detail);
        btn_accept_event = (TextView) root.findViewById(R.id.btn_accept_fragment_cookingevent_detail);
        btn_cancel_event = (TextView) root.findViewById(R.id.btn_cancel_fragment_cookingevent_detail);
        btn_edit_event = (TextView) root.findViewById(R.id.btn_edit_fragment_cookingevent_detail);
        bottomButtonsOverlay = root.findViewById(R.id.navigation_bar_bottom_overlay_fragment_cookingevent_detail);

        btn_reject_event.setOnClickListener(this);
        btn_accept_event.setOnClickListener(this);
        btn_cancel_event.setOnClickListener(this);
        btn_edit_event.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                Log.i(TAG, "onRefresh called from SwipeRefreshLayout");
                refreshEvent();
            }
        });

        // Set before the first load so that later onSetData calls also reload.
        viewCreated = true;

        // setRefreshing does not fire the refresh listener, so the load is started directly; the
        // detail callback turns the spinner off again.
        swipeRefreshLayout.setRefreshing(true);
        refreshEvent();

        return root;
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // From now on onSetData only stores its data; the next onCreateView loads it.
        viewCreated = false;
    }



    //------------------------ Lifecycle Helper ------------------------------
    @Override
    public void onSetData(Object... data)
    {
        // The first argument picks the event; an argument of any other type changes neither field
        // but still reloads while the view exists.
        if (data != null && data.length > 0)
        {
            if (data[0] instanceof CookingEventLight)
            {
                this.eventLight = (CookingEventLight) data[0];
                userCode = null; // a code kept from an earlier link would answer the wrong event
            }
            else if (data[0] instanceof String)
            {
                // Only the user-code path remains, since eventLight is cleared.
                userCode = String.valueOf(data[0]);
                eventLight = null;
            }

            // Without a view, the stored event is loaded by the next onCreateView instead.
            if (viewCreated)
            {
                swipeRefreshLayout.setRefreshing(true);
                refreshEvent();
            }
        }
    }

    //------------------------ Helper -------------------------------------------
    private void refreshEvent()
    {

        // Everything stays hidden until the detail callback shows the list and buttons or the
        // error text.
        errorMessage.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        bottomButtons.setVisibility(View.GONE);

        String authKey = PreferencesHelper.getString(getActivity(), "authkey");
        // An event passed as CookingEventLight needs a stored auth key; with neither an auth key
        // plus event nor a user code, no request is sent and the list stays hidden.
        if (StringUtils.isNotEmpty(authKey) && eventLight != null)
        {
            header.setText(eventLight.getTitle());
            ServerAPIManager.getInstance(getContext()).getCookingEventDetails(authKey, eventLight.getEventId(), getEventDetailResponse);
        }
        else if (StringUtils.isNotEmpty(userCode))
        {
            // The user code alone identifies the event, with no auth key.
            ServerAPIManager.getInstance(getContext()).getCookingEventDetailsByUserCode(userCode, getEventDetailResponse);
        }
    }

    /**
     * Reloads only the wall, after a successful post; the list's other rows stay as they are.
     */
    private void refreshWallPosts()
    {
        String authkey = PreferencesHelper.getString(getContext(), "authkey");
        if (StringUtils.isNotEmpty(authkey) && eventLight != null)
        {
            ServerAPIManager.getInstance(getContext()).getEventWall(authkey, eventLight.getEventId(), getEventWallResponse);
        }
        else
        {
            Toast.makeText(getContext(), "Fehler: eventid == null or authkey not available", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Declined is checked before accepted, so a participant reporting both shows as declined. A
     * host who has neither flag leaves the colours unchanged.
     */
    private void setButtonStateBasedOnParticipant(EventParticipant participant)
    {
        if (participant.isDeclined())
        {
            setButtonStateToCancel();
        }
        else if (participant.isAccepted())
        {
            setButtonStateToConfirm();
        }
        else if (!participant.isHost())
        {
            setButtonStateToUndecided();
        }
    }

    /**
     * Both buttons grey: no answer given yet.
     */
    private void setButtonStateToUndecided()
    {
        btn_reject_event.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ARD_Buffet_color_trolley_grey));
        btn_accept_event.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ARD_Buffet_color_trolley_grey));
    }

    /**
     * Decline colour on reject, grey on accept.
     */
    private void setButtonStateToCancel()
    {
        btn_reject_event.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.btn_decline));
        btn_accept_event.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ARD_Buffet_color_trolley_grey));
    }

    /**
     * Accept colour on accept, grey on reject.
     */
    private void setButtonStateToConfirm()
    {
        btn_accept_event.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.btn_accept));
        btn_reject_event.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.ARD_Buffet_color_trolley_grey));
    }

    /**
     * The host gets cancel and edit instead of answering the invitation.
     */
    private void showHostButtons()
    {
        btn_reject_event.setVisibility(View.GONE);
        btn_accept_event.setVisibility(View.GONE);

        btn_cancel_event.setVisibility(View.VISIBLE);
        btn_edit_event.setVisibility(View.VISIBLE);
    }

    /**
     * Guests answer the invitation; cancel and edit stay hidden.
     */
    private void hideHostButtons()
    {
        btn_reject_event.setVisibility(View.VISIBLE);
        btn_accept_event.setVisibility(View.VISIBLE);

        btn_cancel_event.setVisibility(View.GONE);
        btn_edit_event.setVisibility(View.GONE);

    }

    //---------------------- Adapter class -----------------------
    private class EventDetailsAdapter extends ArrayAdapter<Object>
    {

        EventDetailsAdapter(Context context, int resource, List<Object> objects)
        {
            super(context, resource, objects);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {

            // Stays null only for an item of none of the four types added to the list.
            View view = null;
            final Object item = getItem(position);
            final LayoutInflater inflater = LayoutInflater.from(getContext());

            if (item instanceof InfoItem)
            {
                final InfoViewHolder holder;

                final InfoItem infoitem = (InfoItem) item;

                // A recycled row is reused only when its tag holds this type's holder; otherwise a
                // new row is inflated.
                if (convertView != null && convertView.getTag() instanceof InfoViewHolder)
                {
                    holder = (InfoViewHolder) convertView.getTag();
                    view = convertView;
                }
                else
                {
                    view = inflater.inflate(R.layout.listitem_cookingevent_detail_information, parent, false);
                    holder = new InfoViewHolder();
                    holder.tv_hostName = (android.widget.TextView) view.findViewById(R.id.tv_host_name_listitem_cookingevent_detail_information);
                    holder.tv_location = (android.widget.TextView) view.findViewById(R.id.tv_location_listitem_cookingevent_detail_information);
                    holder.tv_time = (android.widget.TextView) view.findViewById(R.id.tv_time_listitem_cookingevent_detail_information);
                    holder.tv_recipeName = (android.widget.TextView) view.findViewById(R.id.tv_recipe_name_listitem_cookingevent_detail_information);
                    holder.tv_description = (android.widget.TextView) view.findViewById(R.id.tv_description_listitem_cookingevent_detail_information);
                    holder.tv_ingredientsAmount = (android.widget.TextView) view
                        .findViewById(R.id.tv_ingredients_amount_listitem_cookingevent_detail_information);
                    view.setTag(holder);
                }

                holder.tv_hostName.setText(infoitem.hostname);
                holder.tv_location.setText(infoitem.location);
                holder.tv_time.setText(infoitem.time);
                holder.tv_recipeName.setText(infoitem.recipe);
                holder.tv_description.setText(infoitem.description);
                // The guest count is turned into a String, because setText with an int would be
                // read as a string resource id.
                holder.tv_ingredientsAmount.setText(String.valueOf(infoitem.guests));
            }
            else if (item instanceof EventParticipant)
            {
                final ParticipantViewHolder holder;

                final EventParticipant participant = (EventParticipant) item;

                if (convertView != null && convertView.getTag() instanceof ParticipantViewHolder)
                {
                    holder = (ParticipantViewHolder) convertView.getTag();
                    view = convertView;
                }
                else
                {
                    view = inflater.inflate(R.layout.listitem_cookingevent_detail_participant, parent, false);
                    holder = new ParticipantViewHolder();
                    holder.tv_invitation = (android.widget.TextView) view.findViewById(R.id.tv_invitation_state_listitem_cookingevent_detail_message);
                    holder.tv_name = (android.widget.TextView) view.findViewById(R.id.tv_name_listitem_cookingevent_detail_message);
                    holder.iv_invitationState = (ImageView) view.findViewById(R.id.iv_invitation_state_listitem_cookingevent_detail_participant);
                    holder.container_header = (RelativeLayout) view.findViewById(R.id.container_header_listitem_cookingevent_detail_participant);
                    view.setTag(holder);
                }

                // The section title shows only above the first participant. Position 0 always
                // holds the info item, so position - 1 is at least 0 here.
                if (!(getItem(position - 1) instanceof EventParticipant))
                    holder.container_header.setVisibility(View.VISIBLE);
                else
                    holder.container_header.setVisibility(View.GONE);

                // The host check comes first, so the host shows the host badge whatever its
                // accepted or declined flags say.
                if (participant.isHost())
                {
                    holder.iv_invitationState.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_member_host));
                    holder.tv_invitation.setText(getString(R.string.fragment_cookevent_host));

                    if (participant.isMe())
                    {
                        // Binding the host row sets the host or guest buttons again, so they
                        // follow the data each time the row is drawn.
                        showHostButtons();
                    }
                    else
                    {
                        hideHostButtons();
                    }
                }
                else if (participant.isAccepted())
                {
                    holder.iv_invitationState.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_member_accept));
                    holder.tv_invitation.setText(getString(R.string.fragment_cookevent_participant_attending));
                }
                else if (participant.isDeclined())
                {
                    holder.iv_invitationState.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_member_declined));
                    holder.tv_invitation.setText(getString(R.string.fragment_cookevent_participant_not_attending));
                }
                else
                {
                    holder.iv_invitationState.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_member_outstanding));
                    holder.tv_invitation.setText(getString(R.string.fragment_cookevent_participant_not_decided));
                }

                if (participant.isMe())
                {
                    setButtonStateBasedOnParticipant(participant);
                }

                holder.tv_name.setText(participant.getName());
            }
            else if (item instanceof WallHeaderItem)
            {
                final WallHeaderViewHolder holder;
                if (convertView != null && convertView.getTag() instanceof WallHeaderViewHolder)
                {
                    holder = (WallHeaderViewHolder) convertView.getTag();
                    view = convertView;
                }
                else
                {
                    view = inflater.inflate(R.layout.listitem_cookingevent_wall_header, parent, false);
                    holder = new WallHeaderViewHolder();
                    holder.addPost = (ImageView) view.findViewById(R.id.write_post_listitem_cookingevent_wall);
                    view.setTag(holder);
                }

                // The listener is set on every bind, so a recycled header row always opens the
                // dialog.
                holder.addPost.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showNewWallPostInputDialog();
                    }
                });
            }
            else if (item instanceof WallPost)
            {
                final WallPostViewHolder holder;
                final WallPost wallPost = (WallPost) item;

                if (convertView != null && convertView.getTag() instanceof WallPostViewHolder)
                {
                    holder = (WallPostViewHolder) convertView.getTag();
                    view = convertView;
                }
                else
                {
                    view = inflater.inflate(R.layout.listitem_cookingevent_detail_message, parent, false);
                    holder = new WallPostViewHolder();
                    holder.tv_message = (android.widget.TextView) view.findViewById(R.id.tv_message_listitem_cookingevent_detail_message);
                    holder.header = (RelativeLayout) view.findViewById(R.id.header_box_listitem_cookingevent_wall);
                    holder.tv_author = (android.widget.TextView) view.findViewById(R.id.tv_author_listitem_cookingevent_detail_message);
                    holder.tv_date = (android.widget.TextView) view.findViewById(R.id.tv_date_listitem_cookingevent_detail_message);
                    view.setTag(holder);
                }

                // Date text comes from WallPost.getDate(); message and author are read straight
                // from its fields.
                holder.tv_message.setText(wallPost.txt);
                holder.tv_author.setText(wallPost.name);
                holder.tv_date.setText(wallPost.getDate());
            }


            return view;
        }

        /**
         * Linear scan for the first WallPost. Example: [Info, P1, P2, Header, W1] gives 4; [Info,
         * P1, Header] gives the count 3, which the wall callback reads as "no posts shown yet".
         */
        private int getWallpostsStartPosition()
        {
            for (int i = 0; i < getCount(); i++)
            {
                if (getItem(i) instanceof WallPost)
                    return i;
            }
            return getCount();
        }
    }

    private void showNewWallPostInputDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated without a parent because the dialog itself becomes the container.
        View v = inflater.inflate(R.layout.dialog_send_message, null);
        builder.setView(v);
        builder.setTitle("Neue Nachricht");

        // The icon's resource id is found by name through the application's resource helper.
        builder.setIcon(ContextCompat.getDrawable(getContext(), Application.getResourceHelper().getDrawableResource("ic_wall_icon")));

        final EditText input = (EditText) v.findViewById(R.id.et_message_wall_post);

        builder.setPositiveButton("Senden", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // An empty message sends nothing, but the keyboard is still toggled closed below.
                String message = input.getText().toString();
                if (StringUtils.isNotEmpty(message))
                {
                    String authKey = PreferencesHelper.getString(getContext(), "authkey");
                    // The dialog is reached only from the wall header row, which exists only after
                    // a wall request, and that request is made only when eventLight is set.
                    ServerAPIManager.getInstance(getContext()).postOnEventWall(authKey, eventLight.getEventId(), message, postOnWallResponse);

                    wallHeaderItem.isInCreateWallPost = false;
                }
                //close keyboard
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // toggleSoftInput flips the keyboard state, so this call hides the keyboard that
                // was forced open when the dialog appeared.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        builder.setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Same toggle as for sending, so cancelling also hides the keyboard.
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });

        androidx.appcompat.app.AlertDialog dialog = builder.create();

        // The dialog is shown first so that the input field is on screen before it takes focus and
        // the keyboard opens.
        dialog.show();

        //show keyboard
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open; each dialog button toggles it again to hide it.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Asks for confirmation before cancelling; only reached when eventLight is set.
     */
    private void showCancelEventDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(R.string.alert_title_cancel_event));
        builder.setMessage(getString(R.string.alert_message_cancel_event));

        builder.setPositiveButton(R.string.button_cancel_event, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String authKey = PreferencesHelper.getString(getContext(), "authkey");
                // The result is handled by cancelEventResponse, which leaves this screen on
                // success.
                ServerAPIManager.getInstance(getContext()).cancelCookingEvent(authKey, eventLight.getEventId(), cancelEventResponse);

                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });

        // Tapping outside or pressing back dismisses the dialog without sending anything.
        builder.setCancelable(true);
        builder.show();
    }


}
