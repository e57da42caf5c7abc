/*
 * Lists every Duration from Realm, sorted by id, as single-choice rows, and writes the chosen
 * duration into a RecipeFilters only when the next button is pressed. The filter arrives through
 * getInstance, which turns on menu mode, or through onSetData. updateView waits until both the
 * view and the filter exist. Row taps only move selectedItem. Next copies the chosen row's
 * duration into the filter and passes it to a CookingEventFormFragment or
 * ReporterUploadFormFragment parent's search fragment, or to the current results fragment, or else
 * opens the results tab. Back closes the same host's popup or returns to the previous tab.
 */
package com.pelrivo.library.fragment.recipe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.Duration;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.listitem.SelectDurationListItem;
import com.pelrivo.library.util.RecipeFilters;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

public class SelectDurationsFragment extends Fragment implements IFragmentData, OnBackPressedListener
{
    /**
     * Row taps never change this filter; it changes only when next is pressed, so cancelling
     * leaves it as it was.
     */
    private RecipeFilters currentFilter;
    private boolean viewCreated;
    private boolean showInMenu;
    /**
     * Index into listItems of the tapped row, or -1 for none. updateView marks the row for the
     * filter's current duration but leaves this at -1, so next acts only after a row is tapped.
     */
    private int selectedItem = -1;

    private List<ListItem> listItems;
    private ListItemAdapter listAdapter;
    private RelativeLayout nextButton;

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View itemView, int position, long index)
        {
            // Clearing every row also unmarks a row that updateView preselected, which
            // selectedItem does not track.
            if (selectedItem >= 0 && selectedItem < listItems.size())
                ((SelectDurationListItem) listItems.get(selectedItem)).setSelected(false);
            for (ListItem item : listItems)
                ((SelectDurationListItem) item).setSelected(false);

            // The click position is used directly as the index into listItems.
            selectedItem = position;
            ((SelectDurationListItem) listItems.get(selectedItem)).setSelected(true);

            // After any tap a row stays selected, because taps cannot deselect, so the button
            // becomes fully opaque and stays that way.
            nextButton.findViewById(R.id.recipe_search_select_durations_next_btn_text).setAlpha(1f);
            nextButton.findViewById(R.id.recipe_search_select_durations_next_btn_arrow).setAlpha(1f);
        }
    };

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.recipe_search_select_durations_next_btn)
            {
                // Next does nothing while no row has been tapped since the last onSetData.
                if (selectedItem >= 0 && selectedItem < listItems.size())
                {
                    // The duration is stored before routing, so every host receives the updated
                    // filter.
                    currentFilter.setDuration(((SelectDurationListItem) listItems.get(selectedItem)).getDurationDataObject());
                    if (showInMenu) {
                        // Hosts are tried in order: a CookingEventFormFragment parent, a
                        // ReporterUploadFormFragment parent, then the activity's current fragment
                        // if it is a RecipeSearchResultsFragment; if none matches, nothing is
                        // passed on.
                        if (getParentFragment() instanceof CookingEventFormFragment)
                            ((CookingEventFormFragment)getParentFragment()).getRecipeSearchFragment().finishAddFilter(currentFilter);
                        else if (getParentFragment() instanceof ReporterUploadFormFragment)
                            ((ReporterUploadFormFragment) getParentFragment()).getRecipeSearchFragment().finishAddFilter(currentFilter);
                        else{
                            if (((MainActivityBase)getActivity()).getCurrentFragment() instanceof RecipeSearchResultsFragment)
                                ((RecipeSearchResultsFragment) ((MainActivityBase) getActivity()).getCurrentFragment()).finishAddFilter(currentFilter);
                        }

                    } else{
                        ((MainActivityBase) getActivity()).getTabManager()
                                .show(RecipeSearchResultsFragment.class)
                                .setData(currentFilter)
                                .commit();
                    }
                }
            }
            else if (v.getId() == R.id.recipe_search_select_durations_back_btn)
            {
                // Cancel behaves exactly like the system back press.
                onBackPressed();
            }
        }
    };

    /**
     * Creates the menu-mode variant and keeps the caller's filter by reference.
     */
    public static SelectDurationsFragment getInstance(RecipeFilters filter)
    {
        SelectDurationsFragment fragment = new SelectDurationsFragment();
        fragment.showInMenu = true;
        fragment.currentFilter = filter;
        return fragment;
    }

    /**
     * Rebuilds all rows from Realm on each call. A row starts selected when its duration equals
     * the filter's duration, so a null duration selects no row.
     */
    private void updateView()
    {
        if (viewCreated && currentFilter != null)
        {
            Realm realm = KonsoleDataManager.getInstance().getRealm();
            RealmQuery<Duration> query = realm.where(Duration.class);
            query.sort("id");
            List<Duration> durations = query.findAll();

            listItems.clear();
            for (Duration duration : durations)
                listItems.add(new SelectDurationListItem((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
                        duration,
                        duration.equals(currentFilter.getDuration())));

            // Opacity follows the duration stored in the filter, not selectedItem; a tap later
            // raises it to full.
            nextButton.findViewById(R.id.recipe_search_select_durations_next_btn_text).setAlpha(currentFilter.getDuration() != null ? 1f : 0.5f);
            nextButton.findViewById(R.id.recipe_search_select_durations_next_btn_arrow).setAlpha(currentFilter.getDuration() != null ? 1f : 0.5f);

            listAdapter.notifyDataSetChanged();
        }
    }

    /**
     * In menu mode the host's popup is hidden without finishAddFilter, so the filter stays
     * unchanged; the hosts are tried in the same order as for next. Returns true to mark the press
     * as handled.
     */
    @Override
    public boolean onBackPressed()
    {
        if (showInMenu) {
            if (getParentFragment() instanceof CookingEventFormFragment){
                ((CookingEventFormFragment)getParentFragment()).getRecipeSearchFragment().hideAddFilterPopUp();
            } else if (getParentFragment() instanceof ReporterUploadFormFragment) {
                ((ReporterUploadFormFragment) getParentFragment()).getRecipeSearchFragment().hideAddFilterPopUp();
            } else if (((MainActivityBase) getActivity()).getCurrentFragment() instanceof RecipeSearchResultsFragment) {
                ((RecipeSearchResultsFragment) ((MainActivityBase) getActivity()).getCurrentFragment()).hideAddFilterPopUp();
            }

        }else {
            ((MainActivityBase) getActivity()).getTabManager()
                    .showPrevious()
                    .commit();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.recipe_search_select_durations, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Cleared so that onSetData after the view is destroyed does not rebuild the old views.
        viewCreated = false;
    }

    @Override
    public void onSetData(Object... args)
    {
        // Only the first argument is read, and it must be a RecipeFilters.
        currentFilter = (RecipeFilters) args[0];
        // Resetting here stops an index from an earlier filter's list from being applied to the
        // new one.
        selectedItem = -1;
        updateView();
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);
        // Menu mode pads the whole view, rounds the header, and swaps the arrows for Cancel and
        // Finish labels.
        if (showInMenu)
        {
            v.setPadding(DisplayHelper.dpToPx(getContext(), 10f), DisplayHelper.dpToPx(getContext(), 10f), DisplayHelper.dpToPx(getContext(), 10f), 0);
            v.findViewById(R.id.recipe_search_select_durations_header_box).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.header_rounded_corners));
            ((ImageView) v.findViewById(R.id.recipe_search_select_durations_header_icon))
                    .setImageResource(Application.getResourceHelper().getDrawableResource("ic_filter"));
            // The icon is padded 7.5dp top and bottom and 15dp on the right.
            v.findViewById(R.id.recipe_search_select_durations_header_icon).setPadding(0,
                    DisplayHelper.dpToPx(getContext(), 7.5f),
                    DisplayHelper.dpToPx(getContext(), 15f),
                    DisplayHelper.dpToPx(getContext(), 7.5f));
            // The negative 10dp left margin shifts the header texts left, toward the icon.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(DisplayHelper.dpToPx(getContext(), -10f),0,0,0);
            v.findViewById(R.id.recipe_search_select_durations_header_texts).setLayoutParams(layoutParams);
            ((TextView) v.findViewById(R.id.recipe_search_select_durations_title)).setText(getString(R.string.recipe_search_add_filter_title));
            v.findViewById(R.id.recipe_search_select_durations_back_btn_arrow).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.recipe_search_select_durations_back_btn_text)).setText(getString(R.string.button_cancel));
            v.findViewById(R.id.recipe_search_select_durations_next_btn_arrow).setVisibility(View.GONE);
            ((TextView) v.findViewById(R.id.recipe_search_select_durations_next_btn_text)).setText(getString(R.string.button_finish));
        }else{
            // Outside menu mode only the list gets the 10dp horizontal padding.
            v.findViewById(R.id.duration_list).setPadding(DisplayHelper.dpToPx(getContext(), 10f), 0, DisplayHelper.dpToPx(getContext(), 10f), 0);
        }

        // A new list and adapter are made for each view; the adapter wraps this list, which
        // updateView refills in place.
        listItems = new ArrayList<>();
        listAdapter = new ListItemAdapter(1, listItems);

        ((ListView)v.findViewById(R.id.duration_list)).setAdapter(listAdapter);
        ((ListView)v.findViewById(R.id.duration_list)).setDivider(null);
        ((ListView)v.findViewById(R.id.duration_list)).setOnItemClickListener(itemClickListener);
        v.findViewById(R.id.recipe_search_select_durations_back_btn).setOnClickListener(buttonClickListener);
        nextButton = (RelativeLayout)v.findViewById(R.id.recipe_search_select_durations_next_btn);
        nextButton.setOnClickListener(buttonClickListener);

        // The flag is set before updateView so that a filter supplied earlier is rendered now.
        viewCreated = true;
        updateView();
    }
}
