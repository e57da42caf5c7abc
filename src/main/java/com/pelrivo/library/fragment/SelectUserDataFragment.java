/*
 * Lets the user choose one difficulty and one to three user types for the profile from a single
 * list read from Realm. loadListData fills listItems with a header and the difficulties, then a
 * header and the user types sorted by name. The two selection fields therefore hold indexes into
 * that shared list, counting the header rows. Clicks toggle item state and update those fields.
 * The next button checks the choice, writes the difficulty id and a sorted comma-separated string
 * of user type ids to the profile helper, and then triggers the activity's back handling, as
 * cancel also does.
 */
package com.pelrivo.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.listitem.SelectAppUserTypeListItem;
import com.pelrivo.library.listitem.SelectDifficultyListItem;
import com.pelrivo.library.listitem.UserDataHeaderListItem;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;

public class SelectUserDataFragment extends Fragment implements View.OnClickListener, OnBackPressedListener {

    private ListItemAdapter adapter;
    private ListView listView;
    /**
     * Positions of the ticked user type rows in click order; holds at most three entries.
     */
    private ArrayList<Integer> selectedAppUserType_position = new ArrayList<>();
    /**
     * Position of the ticked difficulty row, or -1 while none is chosen.
     */
    private int selectedDifficulty_position = -1;
    /**
     * Passed to the adapter in loadListData; null until then.
     */
    private List<listkit.ui.list.base.item.ListItem> listItems = null;

    /**
     * Arrays.toString gives [3, 7, 12], and stripping spaces and brackets leaves 3,7,12; an empty
     * array gives an empty string.
     */
    private String convertUserTypeArrayToCommaSepString(long[] userTypeArray) {
        return Arrays.toString(userTypeArray).replace(" ", "").replace("]", "").replace("[", "");
    }

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Header rows match neither branch, so clicking one only refreshes the list.
            if (listItems.get(position) instanceof SelectAppUserTypeListItem) {
                // Clicking a ticked type unticks it; a fourth type is refused with a toast, and
                // the three already chosen stay.
                if (selectedAppUserType_position.contains(position)) {
                    ((SelectAppUserTypeListItem) listItems.get(position)).toggle();
                    // The Integer cast makes remove drop the stored value; with a plain int it
                    // would remove by index, taking the element at index 5 instead of the entry 5.
                    selectedAppUserType_position.remove((Integer) position);
                } else if (selectedAppUserType_position.size() >= 3) {
                    Toast.makeText(view.getContext(), R.string.profile_toast_max_categories_reached, Toast.LENGTH_SHORT).show();
                } else {
                    ((SelectAppUserTypeListItem) listItems.get(position)).toggle();
                    selectedAppUserType_position.add(position);
                }
            } else if (listItems.get(position) instanceof SelectDifficultyListItem) {
                ((SelectDifficultyListItem) listItems.get(position)).toggle();
                // The clicked row is toggled first and the previous one after it, so clicking the
                // already chosen difficulty toggles it twice and it stays chosen.
                if (selectedDifficulty_position != -1)
                    ((SelectDifficultyListItem) listItems.get(selectedDifficulty_position)).toggle();
                selectedDifficulty_position = position;
            }
            adapter.notifyDataSetChanged();
        }
    };

    private void loadListData(LayoutInflater layoutInflater) {
        listItems = new ArrayList<>();
        // Rows are appended after the adapter is set, and the notifyDataSetChanged below shows
        // them once the list is complete.
        adapter = new ListItemAdapter(3, listItems);
        listView.setAdapter(adapter);

        // With no Difficulty records their header is left out too; no difficulty can then be
        // picked, so next always shows the toast.
        List<Difficulty> difficultyList = KonsoleDataManager.getInstance().getRealm().where(Difficulty.class).findAll();
        if (difficultyList != null && difficultyList.size() > 0) {
            listItems.add(new UserDataHeaderListItem(layoutInflater, getString(R.string.recipe_search_start_difficulty)));
            for (Difficulty difficulty : difficultyList) {
                listItems.add(new SelectDifficultyListItem(layoutInflater, difficulty, false));
            }
        }

        RealmQuery<AppUserType> query = KonsoleDataManager
                .getInstance()
                .getRealm()
                .where(AppUserType.class);
        query.sort("name");
        List<AppUserType> appUserTypes = query.findAll();
        if (appUserTypes != null && appUserTypes.size() > 0) {
            listItems.add(new UserDataHeaderListItem(layoutInflater, getString(R.string.recipe_search_start_app_user_type)));
            for (AppUserType appUserType : appUserTypes) {
                listItems.add(new SelectAppUserTypeListItem(layoutInflater, appUserType, false));
            }
        }

        adapter.notifyDataSetChanged();
        // The click listener is attached only after listItems is filled, since it indexes into it.
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_app_user_data, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = (ListView) view.findViewById(R.id.listview_app_user_data);
        loadListData(LayoutInflater.from(getContext()));

        view.findViewById(R.id.form_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.form_next_btn).setOnClickListener(this);
    }

    @Override
    public boolean onBackPressed() {
        ((MainActivityBase) getActivity()).closeFullscreenFormFragment();
        // Closes the fullscreen form and reports the back key as handled.
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.form_next_btn) {
            // Both a user type and a difficulty are required; otherwise a toast shows and nothing
            // is saved.
            if (selectedAppUserType_position.size() == 0 || selectedDifficulty_position == -1) {
                Toast.makeText(getContext(), R.string.welcome_screen_toast_message, Toast.LENGTH_SHORT).show();
                return;
            }
            // The difficulty's id is narrowed to int for the profile helper.
            Application.getProfileHelper().setDifficulty((int) ((SelectDifficultyListItem) listItems.get(selectedDifficulty_position)).getDifficulty().getId());
            // Ids are collected in click order and then sorted, so picking 12, then 3, then 7
            // stores 3,7,12.
            long[] appUserTypeArray = new long[selectedAppUserType_position.size()];
            for (int i = 0; i < selectedAppUserType_position.size(); i++)
                appUserTypeArray[i] = ((SelectAppUserTypeListItem) listItems.get(selectedAppUserType_position.get(i))).getAppUserTypeDataObject().getId();

            Arrays.sort(appUserTypeArray);
            Application.getProfileHelper().setUserType(convertUserTypeArrayToCommaSepString(appUserTypeArray));
            // After saving, the activity's back handling runs, the same step that cancel takes.
            getActivity().onBackPressed();
        } else {
            // Any other click, which here can only be the cancel button, leaves without saving.
            getActivity().onBackPressed();
        }
    }
}
