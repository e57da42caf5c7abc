/*
 * Lists a cooking event's ingredients from the server and lets the user claim or release them.
 * onSetData names the event either by a CookingEventLight, which is sent with the stored authkey,
 * or by a user code string. refreshEventIngredients then requests the list through
 * ServerAPIManager, and getEventIngredientsResponse refills listItems, the same list ListAdapter
 * shows. A row tap sends a claim or cancel through updateBringOnServer, and eventBringResponse
 * reloads the list on success. The decline button copies the claimed ingredients of the loaded
 * list into the local Realm ShoppingList rows grouped by eventId.
 */
package com.pelrivo.library.fragment.cookingevent;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.server.CookingEventLight;
import com.pelrivo.library.server.EventIngredient;
import com.pelrivo.library.server.GetEventIngredientsResponse;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.server.ServerResponse;
import com.pelrivo.tools.library.widgets.IFragmentData;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CookingEventIngredientsFragment extends Fragment implements IFragmentData, View.OnClickListener {

    public final static String TAG = CookingEventIngredientsFragment.class.getSimpleName();

    private TextView header;
    private String headerText;
    private ListView listView;
    /**
     * ListAdapter over listItems; both are recreated in each onCreateView.
     */
    ListAdapter adapter;
    private TextView errorMessage;
    /**
     * Shared with the adapter: the response callback edits this list in place and then notifies
     * the adapter.
     */
    private List<EventIngredient> listItems;
    private CookingEventLight eventLight;
    private String userCode;
    private long eventId; // the shopping-list group, also known when opened by a user code
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True between onCreateView and onDestroyView; onSetData starts a load at once only while it
     * is set.
     */
    private boolean viewCreated;


    /**
     * Hides both the list and the error text until a response arrives. The event path needs a
     * stored authkey and a CookingEventLight; otherwise a non-empty user code is used, and with
     * neither, no request is made and the list stays hidden.
     */
    private void refreshEventIngredients() {
        header.setText(headerText);
        errorMessage.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        String authkey = PreferencesHelper.getString(getContext(), "authkey");
        if(StringUtils.isNotEmpty(authkey) && eventLight != null) {
            ServerAPIManager.getInstance(getContext()).getEventIngredients(authkey, eventLight.getEventId(), getEventIngredientsResponse);
        }
        else if(StringUtils.isNotEmpty(userCode))
            ServerAPIManager.getInstance(getContext()).getEventIngredients(userCode, getEventIngredientsResponse);
    }

    private static class ViewHolder {
        TextView tv_ingredientName;
        TextView tv_message;
        ImageView iv_tick;
    }

    private class ListAdapter extends ArrayAdapter<EventIngredient> {

        ListAdapter(Context context, int resource, List<EventIngredient> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final EventIngredient item = getItem(position);

            ViewHolder viewHolder;


            // Reuses a recycled row only when its tag is a ViewHolder; otherwise it inflates a new
            // row and caches its three views in the tag.
            if(convertView != null && convertView.getTag() instanceof ViewHolder)
                viewHolder = (ViewHolder)convertView.getTag();
            else {

                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.listitem_cooking_event_ingredient, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.tv_ingredientName = (TextView) convertView.findViewById(R.id.tv_name_listitem_cooking_event_ingredient);
                viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message_listitem_cooking_event_ingredient);
                viewHolder.iv_tick = (ImageView) convertView.findViewById(R.id.iv_checkmark_listitem_cooking_event_ingredient);
                convertView.setTag(viewHolder);
            }

            // The bold span starts after the name, so only amount and unit are bold: for txt
            // "Flour", amount 500 and unit "g", the text is "Flour 500 g" and the span covers
            // indices 5 to 11.
            SpannableStringBuilder sb = new SpannableStringBuilder(item.txt + " " + item.amount + " " + item.unit);
            StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD);
            sb.setSpan(bss, item.txt.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.tv_ingredientName.setText(sb);


            // Three states: required rows show an enabled, unselected tick; rows the user brings
            // show an enabled, selected tick; rows someone else brings show a disabled tick.
            if(item.isRequired()) {
                viewHolder.iv_tick.setEnabled(true);
                viewHolder.iv_tick.setSelected(false);
                viewHolder.tv_message.setText(R.string.fragment_cookevent_ingredient_required);
            }
            else if (item.amIBringing()) {
                viewHolder.iv_tick.setEnabled(true);
                viewHolder.iv_tick.setSelected(true);
                viewHolder.tv_message.setText(R.string.fragment_cookevent_ingredient_i_bring);
            }
            else {
                viewHolder.iv_tick.setEnabled(false);
                viewHolder.iv_tick.setSelected(false);
                viewHolder.tv_message.setText(R.string.fragment_cookevent_ingredient_someone_brings);
            }



            // A new listener is set on each bind, so a recycled row acts on its current item.
            // Tapping a required row claims it, tapping the user's own row cancels it, and other
            // rows do nothing.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(item.isRequired()) {
                        updateBringOnServer(item.ingredientId, false);
                    }
                    else if (item.amIBringing()) {
                        updateBringOnServer(item.ingredientId, true);

                    }
                }
            });

            return  convertView;
        }

    }

    /**
     * Sends eventId and the stored authkey when a CookingEventLight is set, otherwise the user
     * code. The cancel key is added only for a cancel, so a claim sends no cancel value at all.
     */
    private void updateBringOnServer(long ingredientId, boolean isCancel) {
        Map<String, String> data = new HashMap<>();

        if(eventLight != null) {
            data.put("eventId", String.valueOf(eventLight.getEventId()));
            data.put("authkey", PreferencesHelper.getString(getContext(), "authkey"));

        }
        else {
            data.put("usercode", userCode);
        }
        data.put("ingredientId", String.valueOf(ingredientId));
        if(isCancel)
            data.put("cancel", "1");

        ServerAPIManager.getInstance(getContext()).eventBringIngredient(data, eventBringResponse);

    }

    Callback<ServerResponse> eventBringResponse = new Callback<ServerResponse>() {
        @Override
        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
            // Responses arriving after the fragment is detached are dropped, since getActivity
            // would return null by then.
            if(!isAdded()) return;
            // Success needs a body with error 0; anything else, including an HTTP error with no
            // body, shows the retry toast.
            if(response.body() != null && response.body().error == 0) {
                refreshEventIngredients();
            }
            else {
                Toast.makeText(getActivity(), "Fehler! Bitte versuche es erneut.", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Call<ServerResponse> call, Throwable t) {
            if(!isAdded()) return;
            Toast.makeText(getActivity(), "Fehler! Bitte versuche es erneut.", Toast.LENGTH_SHORT).show();
        }
    };

    Callback<GetEventIngredientsResponse> getEventIngredientsResponse = new Callback<GetEventIngredientsResponse>() {
        @Override
        public void onResponse(Call<GetEventIngredientsResponse> call, Response<GetEventIngredientsResponse> response) {
            // Stops the spinner on every outcome, whether onSetData, onCreateView or a swipe
            // started it.
            swipeRefreshLayout.setRefreshing(false);
            if(response.body() != null && response.body().error == 0) {
                // Clears and refills the list the adapter holds instead of replacing it, so
                // notifyDataSetChanged is enough to redraw.
                listItems.clear();
                listItems.addAll(Arrays.asList(response.body().data));
                adapter.notifyDataSetChanged();
                listView.setVisibility(View.VISIBLE);
            }
            else {
                errorMessage.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onFailure(Call<GetEventIngredientsResponse> call, Throwable t) {
            swipeRefreshLayout.setRefreshing(false);
            errorMessage.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_cookingevent_ingredients, container, false);

        // Fresh list and adapter on every view creation; the old list's items do not carry over,
        // and the refresh below reloads them.
        listItems = new ArrayList<>();
        adapter = new ListAdapter(getContext(), 0, listItems);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_fragment_cookevent_ingredients);
        errorMessage = (TextView) view.findViewById(R.id.error_message);

        listView = (ListView) view.findViewById(R.id.listview_fragment_cookingevent_ingredients);
        listView.setAdapter(adapter);

        header = (TextView) view.findViewById(R.id.tv_header_title_fragment_cookingevent_ingredients);

        view.findViewById(R.id.btn_back_fragment_cookingevent_ingredients).setOnClickListener(this);
        view.findViewById(R.id.btn_decline_fragment_cookingevent_ingredients).setOnClickListener(this);

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Log.i(TAG, "onRefresh called from SwipeRefreshLayout");
                refreshEventIngredients();
            }


        });

        // The flag and the spinner are set before the first request, so the callback stops a
        // visible spinner.
        viewCreated = true;
        swipeRefreshLayout.setRefreshing(true);
        refreshEventIngredients();


        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    public void onSetData(Object... data) {

        // Needs at least two values: the event source and the header text. For {light, "Dinner"},
        // eventId comes from the light; for {"code", "Dinner", event}, the user code is stored and
        // eventId comes from the CookingEvent.
        if(data == null || data.length <= 1)
            return;

        if(data[0] instanceof CookingEventLight) {
            eventLight = (CookingEventLight) data[0];
            eventId = eventLight.getEventId();
        }
        else if(data[0] instanceof String){
            // Neither branch clears the other field, so once a CookingEventLight has been set it
            // takes priority over a later user code in updateBringOnServer and, when an authkey is
            // stored, in refreshEventIngredients.
            userCode = String.valueOf(data[0]);
        }

        if(data[1] instanceof String)
            headerText = (String)data[1];
        // An optional CookingEvent at index 2 overrides the eventId taken from data[0].
        if(data.length > 2 && data[2] instanceof CookingEvent)
            eventId = ((CookingEvent) data[2]).getEventId();

        // Before the view exists the values are only stored; onCreateView then starts the load.
        if(viewCreated) {
            swipeRefreshLayout.setRefreshing(true);
            refreshEventIngredients();
        }
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.btn_back_fragment_cookingevent_ingredients)
            getActivity().onBackPressed();
        else if(v.getId() == R.id.btn_decline_fragment_cookingevent_ingredients) {
            // Groups by the loaded event's id, set by a list tap or a code link alike. Rows are
            // matched to listItems by ingredient id, against the list as last loaded from the
            // server.
            KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Example: stored rows exist for ingredients 1 and 2, and in the loaded list
                    // the user brings 2 and 3. Row 1 is deleted, row 2 is kept and a row for 3 is
                    // added.
                    RealmQuery<ShoppingList> query = realm.where(ShoppingList.class);
                    query.equalTo("groupID", eventId);
                    List<ShoppingList> res = query.findAll();

                    // drop stored entries this user no longer brings
                    for(ShoppingList b : res) {
                        boolean toRemove = true;
                        for(EventIngredient ing : listItems) {
                            if(ing.ingredientId == b.getIngredientID() && ing.amIBringing())
                                toRemove = false;
                        }
                        if(toRemove)
                            b.deleteFromRealm();
                    }

                    // add brought ingredients that are not stored yet
                    for(EventIngredient ing : listItems) {
                        if(ing.amIBringing()) {
                            boolean notPresent = true;
                            for(ShoppingList b : res) {
                                if(ing.ingredientId == b.getIngredientID())
                                    notPresent = false;
                            }
                            if(notPresent) {
                                // Each new row is built from eventId, headerText and the
                                // ingredient.
                                realm.copyToRealm(new ShoppingList(eventId, headerText, ing));
                            }
                        }
                    }

                        // Shown from inside execute, so it appears before the transaction commits,
                        // and even when nothing changed.
                        Toast.makeText(getActivity(), getActivity().getString(R.string.save_to_shopping_list_text), Toast.LENGTH_SHORT).show();


                }
            });
        }
    }
}
