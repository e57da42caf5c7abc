/*
 * Lists every AppUserType stored in Realm, sorted by name, and lets the user choose which ones
 * belong to a RecipeFilters; each tap changes that filter object directly. An instance from
 * getInstance runs in menu mode, with overlay styling and cancel/finish buttons, and on finish
 * hands the filter back to whichever host it finds. An instance made otherwise opens the search
 * results tab with the filter. Under a ProfileFragment parent, selection is capped at three types.
 * The filter arrives through getInstance or onSetData, and updateView fills the list only once
 * both the filter and the view exist, so whichever comes last triggers the fill.
 */
package com.pelrivo.library.fragment.recipe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.fragment.ProfileFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.listitem.SelectAppUserTypeListItem;
import com.pelrivo.library.util.RecipeFilters;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

/**
 * Fragment where the user selects app user types for a recipe filter
 */
public class SelectAppUserTypeFragment extends Fragment implements IFragmentData, OnBackPressedListener {

    private ListItemAdapter listAdapter;
    private List<ListItem> listItems;

    private RecipeFilters currentFilter;
    /**
     * Set in onViewCreated after listItems, listAdapter and nextButton are assigned, and cleared
     * in onDestroyView. It keeps updateView from touching views that are not there.
     */
    private boolean viewCreated;

    /**
     * True only for instances from getInstance. It selects the overlay styling and the finish path
     * that returns the filter to a host.
     */
    private boolean showInMenu;
    private RelativeLayout nextButton;

    /**
     * When true, set under a ProfileFragment parent, taps are capped so the filter holds at most
     * three user types.
     */
    private boolean onlyOneSelectable = false;

    /**
     * AdapterView Item Click Listener
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // With no filter a tap changes nothing, but the button alpha lines below still read
            // currentFilter.
            if (currentFilter != null) {
                if (!onlyOneSelectable) {

                    // toggle() returns the item's new selected state, and the filter gains or
                    // loses that user type to match.
                    if (((SelectAppUserTypeListItem) listItems.get(position)).toggle()) {
                        currentFilter.addAppUserType(((SelectAppUserTypeListItem) listItems.get(position)).getAppUserTypeDataObject());
                    } else {
                        currentFilter.removeAppUserType(((SelectAppUserTypeListItem) listItems.get(position)).getAppUserTypeDataObject());
                    }
                } else {

                    // limited selection: a selected item is deselected, otherwise added while below the maximum
                    if (((SelectAppUserTypeListItem) listItems.get(position)).isSelected()) {
                        ((SelectAppUserTypeListItem) listItems.get(position)).toggle();
                        currentFilter.removeAppUserType(((SelectAppUserTypeListItem) listItems.get(position)).getAppUserTypeDataObject());
                    } else {
                        // With three types already chosen, a tap on an unselected fourth shows the
                        // toast and leaves it unselected. A tap on a selected item always
                        // deselects it.
                        if (currentFilter.getAppUserTypes().size() >= 3) {
                            Toast.makeText(view.getContext(), R.string.profile_toast_max_categories_reached, Toast.LENGTH_SHORT).show();
                        } else {
                            ((SelectAppUserTypeListItem) listItems.get(position)).toggle();
                            currentFilter.addAppUserType(((SelectAppUserTypeListItem) listItems.get(position)).getAppUserTypeDataObject());
                        }
                    }
                }
            }

            // The next button's text and arrow drop to half opacity while the filter is empty, and
            // return to full opacity once one type is chosen.
            nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_text).setAlpha(currentFilter.getAppUserTypes().size() > 0 ? 1 : 0.5f);
            nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_arrow).setAlpha(currentFilter.getAppUserTypes().size() > 0 ? 1 : 0.5f);
        }
    };

    View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.recipe_search_select_categories_next_btn) {
                if (showInMenu) {

                    // The finish action tries hosts in a fixed order: a ReporterUploadFormFragment
                    // parent, then a RecipeSearchResultsFragment as the activity's current
                    // fragment, then a ProfileFragment parent. If none matches, nothing happens.
                    if (getParentFragment() instanceof ReporterUploadFormFragment) {
                        ((ReporterUploadFormFragment) getParentFragment()).getRecipeSearchFragment().finishAddFilter(currentFilter);
                    } else if (((MainActivityBase) getActivity()).getCurrentFragment() instanceof RecipeSearchResultsFragment) {
                        ((RecipeSearchResultsFragment) ((MainActivityBase) getActivity()).getCurrentFragment()).finishAddFilter(currentFilter);
                    } else if (getParentFragment() instanceof ProfileFragment) {
                        // ProfileFragment receives null rather than an empty list when nothing is
                        // selected.
                        if (currentFilter.getAppUserTypes().size() > 0) {
                            ((ProfileFragment) getParentFragment()).hideOverlayFragment(currentFilter.getAppUserTypes());
                        } else {
                            ((ProfileFragment) getParentFragment()).hideOverlayFragment(null);
                        }
                    }
                } else {
                    // Outside menu mode, finish with an empty selection does nothing; otherwise it
                    // shows the results tab with this filter.
                    if (currentFilter.getAppUserTypes().size() > 0) {
                        ((MainActivityBase) getActivity()).getTabManager().show(RecipeSearchResultsFragment.class).setData(currentFilter).commit();
                    }
                }
            } else if (v.getId() == R.id.recipe_search_select_categories_back_btn) {
                // The back button takes the same path as the system back key.
                onBackPressed();
            }
        }
    };

    // MARK: Static class methods
    public static SelectAppUserTypeFragment getInstance(RecipeFilters currentFilter) {
        // The fields are set directly on the new instance before it is shown, so onSetData is not
        // needed in this mode.
        SelectAppUserTypeFragment fragment = new SelectAppUserTypeFragment();
        fragment.showInMenu = true;
        fragment.currentFilter = currentFilter;
        return fragment;
    }

    // MARK: Private class methods
    private void updateView() {
        // Runs from both onSetData and onViewCreated, and only fills the list after both have
        // happened.
        if (viewCreated && currentFilter != null) {

            // get list items
            RealmQuery<AppUserType> query = KonsoleDataManager.getInstance().getRealm().where(AppUserType.class);
            query.sort("name");
            List<AppUserType> items = query.findAll();
            listItems.clear();
            for (AppUserType item : items){
                // Each row starts selected when the filter already contains that user type, so
                // reopening keeps earlier choices.
                listItems.add(new SelectAppUserTypeListItem((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), item, currentFilter.getAppUserTypes().contains(item)));
            }

            nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_text).setAlpha(currentFilter.getAppUserTypes().size() > 0 ? 1 : 0.5f);
            nextButton.findViewById(R.id.recipe_search_select_categories_next_btn_arrow).setAlpha(currentFilter.getAppUserTypes().size() > 0 ? 1 : 0.5f);

            listAdapter.notifyDataSetChanged();

        }
    }

    // MARK: Override base class methods
    @Override
    public boolean onBackPressed() {
        // Under a ProfileFragment the overlay is closed with no result; elsewhere the tab manager
        // goes back to the previous tab. Returning true marks the back press as handled.
        if (getParentFragment() instanceof ProfileFragment) {
            ((ProfileFragment) getParentFragment()).hideOverlayFragment(null);
        } else {
            ((MainActivityBase) getActivity()).getTabManager().showPrevious().commit();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.recipe_search_select_categories, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onSetData(Object... data) {
        // Expects a RecipeFilters at index 0; any other argument fails the cast.
        this.currentFilter = (RecipeFilters) data[0];
        updateView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (showInMenu) {

            // update header style
            view.findViewById(R.id.recipe_search_select_categories_header_box).setBackground(ContextCompat.getDrawable(this.getContext(), R.drawable.header_rounded_corners));
            // Menu mode insets the content by 10 dp on the left, top and right, and leaves the
            // bottom at zero.
            view.setPadding(DisplayHelper.dpToPx(getContext(), 10.0F), DisplayHelper.dpToPx(getContext(), 10.0F), DisplayHelper.dpToPx(getContext(), 10.0F), 0);
            ((ImageView) view.findViewById(R.id.recipe_search_select_categories_header_icon)).setImageResource(Application.getResourceHelper().getDrawableResource("ic_filter"));
            ((TextView) view.findViewById(R.id.recipe_search_select_categories_title)).setText(getString(R.string.recipe_search_add_user_type_title));
            ((TextView) view.findViewById(R.id.recipe_search_select_categories_sub_title)).setText(getString(R.string.recipe_search_start_app_user_type));

            // update bottom buttons
            view.findViewById(R.id.recipe_search_select_categories_back_btn_arrow).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.recipe_search_select_categories_back_btn_text)).setText(getString(R.string.button_cancel));

            view.findViewById(R.id.recipe_search_select_categories_next_btn_arrow).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.recipe_search_select_categories_next_btn_text)).setText(getString(R.string.button_finish));
        }

        // Runs on every view creation, so the cap follows the current parent fragment.
        if (getParentFragment() instanceof ProfileFragment) {
            onlyOneSelectable = true;
        }

        // setup list view
        this.listItems = new ArrayList<>();
        this.listAdapter = new ListItemAdapter(1, listItems);
        ((ListView) view.findViewById(R.id.category_list)).setAdapter(this.listAdapter);
        ((ListView) view.findViewById(R.id.category_list)).setDivider(null);
        ((ListView) view.findViewById(R.id.category_list)).setOnItemClickListener(itemClickListener);

        // bottom button listeners
        view.findViewById(R.id.recipe_search_select_categories_back_btn).setOnClickListener(buttonClickListener);
        // Kept so item clicks and updateView can change the opacity of its text and arrow.
        this.nextButton = (RelativeLayout) view.findViewById(R.id.recipe_search_select_categories_next_btn);
        this.nextButton.setOnClickListener(buttonClickListener);

        viewCreated = true;
        // Fills the list right away if the filter was set before the view existed.
        updateView();
    }

}
