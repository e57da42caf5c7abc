/*
 * Runs one step of a multi-page registration form hosted inside ProfileFormFragment, with the step
 * picked by a page index from 0 to 6: name, location and phone, categories and difficulty, e-mail,
 * password, send, and end. onCreateView inflates the given layout and wires the widgets for that
 * step; the categories step loads user types and difficulties from Realm and preselects the ones
 * stored by the profile helper. Text edits, list taps and preset loading all call
 * areInputFieldsValidated and pass the result to the parent's next button, which stays off until
 * onViewCreated marks the page initialized. The parent gathers each page's values through
 * getInputFields, and the send step posts them to ServerAPIManager.register, moving the parent on
 * when the server reports success.
 */
package com.pelrivo.library.fragment.form.pages;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.fragment.PrivacyFragment;
import com.pelrivo.library.fragment.form.ProfileFormFragment;
import com.pelrivo.library.listitem.ProfileDataListItem;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.server.ServerResponse;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;

import listkit.ui.list.base.item.ListItem;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileFormPage  extends Fragment implements View.OnClickListener {

    private static final String TAG = ProfileFormPage.class.getSimpleName();

    /**
     * Page indexes in form order; each branch in onCreateView, onViewCreated, validation,
     * getInputFields and getMissingInputText keys off these values.
     */
    private static final int PAGE_INDEX_NAME = 0;
    private static final int PAGE_INDEX_LOCATION_AND_TIME = 1;
    private static final int PAGE_INDEX_CATEGORIES = 2;
    private static final int PAGE_INDEX_EMAIL = 3;
    private static final int PAGE_INDEX_PASSWORD = 4;
    private static final int PAGE_INDEX_SEND = 5;
    private static final int PAGE_INDEX_END = 6;

    /**
     * Layout to inflate; -1 means none was given, and onCreateView then returns a null view.
     */
    private int pageResourceID = -1;

    private int pageIndex;

    private EditText et_top;

    private EditText et_bottom;

    private ImageView iv_difficultyArrow;

    private ImageView iv_categoryArrow;

    private ListView listViewCategory;

    private ListView listViewDifficulty;

    private List<ListItem> difficulty_listItems = null;

    private List<ListItem> appUserType_listItems = null;

    private ListItemAdapter difficulty_listAdapter = null;

    private ListItemAdapter category_listAdapter = null;

    /**
     * Positions into appUserType_listItems (and the parallel appUserTypes) of the chosen user
     * types; the click handler lets it grow to at most three entries.
     */
    private ArrayList<Integer> selectedAppUserTypePosition = new ArrayList<>();

    /**
     * Position into difficulty_listItems of the single chosen difficulty, or -1 while none is
     * chosen.
     */
    private int selectedDifficultyPosition = -1;

    /**
     * One-slot array handed to setFilters on the text fields; each page's branch in onCreateView
     * writes its length filter into it before use.
     */
    private InputFilter[] filterArray = new InputFilter[1];

    /**
     * Kept false until onViewCreated runs, so areInputFieldsValidated reports false for any call
     * made while the view is still being built.
     */
    private boolean initialized = false;

    /**
     * Set by the text watcher on any edit of the two text fields; nothing here clears it again.
     */
    private boolean hasUnsavedData = false;

    /**
     * Realm query results kept in the same order as the list items built from them, so an index
     * into one also addresses the other.
     */
    private List<AppUserType> appUserTypes = null;

    private List<Difficulty> difficulties = null;

    private TextView tv_category;

    private TextView tv_difficulty;

    private Button btn_send;







    /**
     * Both values are kept in fields and in the arguments bundle, from which onCreateView reads
     * them back when the page is rebuilt. A page made through the no-argument constructor without
     * arguments keeps pageResourceID -1 and onCreateView then returns no view.
     */
    public static ProfileFormPage getInstance(int pageResourceID, int pageIndex){

        ProfileFormPage pageFragment = new ProfileFormPage();

        pageFragment.pageResourceID = pageResourceID;
        pageFragment.pageIndex = pageIndex;

        Bundle args = new Bundle();
        args.putInt("pageResourceID", pageResourceID);
        args.putInt("pageIndex", pageIndex);
        pageFragment.setArguments(args);

        return pageFragment;

    }





    /**
     * Builds the alert text for showMissingInputDialog by joining one message per failed check
     * with newlines; pages without checks (location, send, end) yield an empty string.
     */
    private String getMissingInputText(){
        String message = "";

        if(pageIndex == PAGE_INDEX_NAME){

            // Both names are required; one message covers either or both being empty.
            if(TextUtils.isEmpty(et_top.getText()) || TextUtils.isEmpty(et_bottom.getText())){

                if(!message.equals("")){

                    message += "\n";
                }

                message += getString(R.string.alert_message_reporter_missing_input_pre_and_second_name);

            }

        }else if(pageIndex == PAGE_INDEX_EMAIL){

            // A non-empty address runs two independent checks, so both messages can appear; for
            // "a@b" typed against "a@c" only the mismatch line is added, while "abc" against "abd"
            // gets both lines.
            if(!TextUtils.isEmpty(et_top.getText())){
                if (!Patterns.EMAIL_ADDRESS.matcher(et_top.getText()).matches()) {

                    if(!message.equals("")){
                        message += "\n";
                    }

                    message += getString(R.string.alert_message_reporter_missing_input_incorrect_email);
                }

                if(!et_top.getText().toString().equals(et_bottom.getText().toString())){

                    if(!message.equals("")){
                        message += "\n";
                    }

                    message += getString(R.string.alert_message_reporter_missing_input_different_email_adresses);
                }
            }else{
                // An empty top field gets only the format message, even when the confirmation
                // field holds text.
                message += getString(R.string.alert_message_reporter_missing_input_incorrect_email);
            }
        }else if(pageIndex == PAGE_INDEX_PASSWORD){

            // Under five characters only the length message is shown; the two fields are compared
            // only once the length is accepted.
            if(et_top.getText().length() < 5){

                if(!message.equals("")){
                    message += "\n";
                }

                message += getString(R.string.alert_message_reporter_missing_input_password);

            }else{
                if(!et_top.getText().toString().equals(et_bottom.getText().toString())){
                    if(!message.equals("")){
                        message += "\n";
                    }
                    message += getString(R.string.alert_message_reporter_missing_input_different_passwords);
                }
            }
        }else if(pageIndex == PAGE_INDEX_CATEGORIES){

            Log.i(TAG, ""+TextUtils.isEmpty(tv_difficulty.getText()));

            // Difficulty and category are checked separately, so a page with neither chosen lists
            // both messages.
            if(selectedDifficultyPosition == -1){

                if(!message.equals("")){
                    message += "\n";
                }

                message += getString(R.string.alert_message_reporter_missing_input_difficulty);

            }

            if(selectedAppUserTypePosition.size() == 0){

                if(!message.equals("")){
                    message += "\n";
                }

                message += getString(R.string.alert_message_reporter_missing_input_category);

            }

        }

        return message;
    }





    /**
     * Rebuilds both list-item lists from Realm, user types sorted by name and difficulties in
     * query order, and then applies the stored profile values. It runs from onCreateView, before
     * onViewCreated wraps these lists in adapters.
     */
    private void loadListData(LayoutInflater layoutInflater){

        appUserType_listItems = new ArrayList<>();
        difficulty_listItems = new ArrayList<>();

        RealmQuery<AppUserType> userTypeQuery = KonsoleDataManager.getInstance().getRealm().where(AppUserType.class);
        userTypeQuery.sort("name");
        appUserTypes = userTypeQuery.findAll();
        for (AppUserType appUserType: appUserTypes) {
            // The id goes in as a string; getInputFields later reads it back from the item to
            // build the request values.
            appUserType_listItems.add(new ProfileDataListItem(layoutInflater, appUserType.getId()+"", appUserType.getName()));
        }

        difficulties = KonsoleDataManager.getInstance().getRealm().where(Difficulty.class).findAll();
        for (Difficulty difficulty: difficulties) {
            difficulty_listItems.add(new ProfileDataListItem(layoutInflater, difficulty.getId()+"", difficulty.getName()));
        }

        // Must come after both lists are filled, since the preset step looks items up by the same
        // positions as appUserTypes and difficulties.
        setPresetProfileData();

    }





    /**
     * Flips the selected state of the user-type item at the given position and refreshes the list;
     * the caller has already updated selectedAppUserTypePosition, so the recomputed next-button
     * state reflects the new choice.
     */
    private void selectCategoryField(int selectedDifficultyPosition){

        ProfileDataListItem listItem = (ProfileDataListItem) appUserType_listItems.get(selectedDifficultyPosition);
        listItem.setSelected(!listItem.isSelected());
        // The same item object is removed and reinserted at its own index, leaving order and size
        // unchanged before the adapter is told to redraw.
        appUserType_listItems.remove(selectedDifficultyPosition);
        appUserType_listItems.add(selectedDifficultyPosition, listItem);
        category_listAdapter.notifyDataSetChanged();

        ((ProfileFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());

    }
    




    /**
     * Marks the user types and difficulty stored in the profile helper as preselected and writes
     * their names into the header text views in the primary color. Matching is by id against the
     * query results, and the found index is recorded in the selection fields.
     */
    private void setPresetProfileData(){

        ArrayList<Long> presetUserTypeIDs = Application.getProfileHelper().getUserTypeLongList();
        int presetDifficulty = Application.getProfileHelper().getDifficulty();

        // A null or empty stored list leaves the category selection empty and the header text
        // unchanged.
        if(presetUserTypeIDs != null && presetUserTypeIDs.size() > 0){

            if(appUserTypes != null){
                for(int i = 0; i< appUserTypes.size(); i++){
                    if(presetUserTypeIDs.contains(appUserTypes.get(i).getId())){

                        selectedAppUserTypePosition.add(i);

                        // This inner loop runs once per match over everything selected so far, so
                        // after the outer loop the header shows the name of the last matching user
                        // type.
                        for(Integer position : selectedAppUserTypePosition){
                            ((ProfileDataListItem)appUserType_listItems.get(position)).setPreSelected(true);
                            tv_category.setText(((ProfileDataListItem)appUserType_listItems.get(position)).getText());
                        }

                        tv_category.setTextColor(Application.getResourceHelper().getPrimaryColor(getContext()));

                    }
                }
            }

        }

        // A stored difficulty of 0 is treated as none chosen; otherwise the last difficulty whose
        // id equals it becomes the selection.
        if(presetDifficulty != 0){
            if(difficulties != null){
                for(int i= 0; i< difficulties.size(); i++){
                    if(difficulties.get(i).getId() == presetDifficulty){
                        selectedDifficultyPosition = i;
                        ((ProfileDataListItem)difficulty_listItems.get(i)).setPreSelected(true);

                        tv_difficulty.setText(((ProfileDataListItem)difficulty_listItems.get(selectedDifficultyPosition)).getText());
                        tv_difficulty.setTextColor(Application.getResourceHelper().getPrimaryColor(getContext()));

                    }
                }
            }
        }

        ((ProfileFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());

    }




    /**
     * Decides whether the parent may enable its next button for this page. Location, send and end
     * pages always pass once initialized; categories need at least one user type and a difficulty;
     * name needs both fields filled; e-mail and password need both fields filled, equal, and the
     * top one valid.
     */
    public boolean areInputFieldsValidated(){

        if(!initialized){
            return false;
        }

        // E-mail and password share the two-filled-and-equal rule in the else branch below; every
        // other page is decided here.
        if(pageIndex != PAGE_INDEX_PASSWORD && pageIndex != PAGE_INDEX_EMAIL){

            if(pageIndex == PAGE_INDEX_LOCATION_AND_TIME){
                return true;
            }else{

                if(pageIndex == PAGE_INDEX_CATEGORIES){

                    if(selectedAppUserTypePosition.size() == 0 || selectedDifficultyPosition == -1){
                        return false;
                    }else{
                        return true;
                    }

                }else{
                    if(pageIndex == PAGE_INDEX_NAME){
                        if(StringUtils.isEmpty(et_top.getText().toString()) || StringUtils.isEmpty(et_bottom.getText().toString())){
                            return false;
                        }else{
                            return true;
                        }
                    }else{
                        // Reached for the send and end pages, which have no inputs to check.
                        return true;
                    }
                }
            }


        } else {

            // For the password page "abcd" in both fields fails on length, while "abcde" in both
            // passes; for e-mail the format is checked on the top field only, since equality then
            // covers the confirmation.
            if(!StringUtils.isEmpty(et_top.getText().toString()) && !StringUtils.isEmpty(et_bottom.getText().toString())){

                if(pageIndex == PAGE_INDEX_EMAIL){
                    if (!Patterns.EMAIL_ADDRESS.matcher(et_top.getText()).matches()) {
                        return false;
                    }
                }

                if(pageIndex == PAGE_INDEX_PASSWORD){
                    if (et_top.getText().length() < 5) {
                        return false;
                    }
                }

                if(et_top.getText().toString().equals(et_bottom.getText().toString())){
                    return true;
                }else{
                    return false;
                }
            }else{
                return false;
            }
        }

    }




    /**
     * Returns this page's values under the keys the register request expects, read at call time
     * from the widgets; the send step merges these maps from all pages through the parent.
     */
    public HashMap<String, String> getInputFields(){

        HashMap<String, String> result = new HashMap<>();

        if(pageIndex == PAGE_INDEX_NAME){

            result.put("firstname", et_top.getText().toString());
            result.put("lastname", et_bottom.getText().toString());

        }else if(pageIndex == PAGE_INDEX_LOCATION_AND_TIME){
            // City and phone are optional and are left out of the map when empty rather than sent
            // as empty strings.
            if(StringUtils.isNotEmpty(et_top.getText().toString())){
                result.put("city", et_top.getText().toString());
            }
            if(StringUtils.isNotEmpty(et_bottom.getText().toString())){
                result.put("phone", et_bottom.getText().toString());
            }
        }else if(pageIndex == PAGE_INDEX_CATEGORIES){
            if(selectedDifficultyPosition != -1){
                result.put("difficulty", ((ProfileDataListItem)difficulty_listItems.get(selectedDifficultyPosition)).getId());
            }
            if(selectedAppUserTypePosition.size() != 0){
                StringBuilder userTypes = new StringBuilder();
                // Sorting changes the field itself, so the ids come out in list order, not tap
                // order; positions [4, 1] are sent as the id at 1, then the id at 4, joined by a
                // comma.
                Collections.sort(selectedAppUserTypePosition);
                for(Integer position : selectedAppUserTypePosition){
                    if(StringUtils.isNotEmpty(userTypes.toString())){
                        userTypes.append(",");
                    }
                    userTypes.append(((ProfileDataListItem)appUserType_listItems.get(position)).getId());
                }
                result.put("app_user_typs", userTypes.toString());
            }
        }else if(pageIndex == PAGE_INDEX_EMAIL){

            // Only the top field is sent; the confirmation field serves validation alone.
            result.put("email", et_top.getText().toString());

        }else if(pageIndex == PAGE_INDEX_PASSWORD){

            result.put("pw", et_top.getText().toString());

        }

        return result;

    }




    public boolean hasUnsavedData(){

        return hasUnsavedData;
    }




    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if(!enter && getParentFragment() != null && nextAnim == 0){ // exiting inside a parent fragment without own animation: stay fully visible for 200 ms
            Animation alphaAnimation = new AlphaAnimation(1,1);
            alphaAnimation.setDuration(200);
            return alphaAnimation;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Values from the arguments bundle win over the fields set in getInstance, which is how a
        // recreated page gets its layout and index back.
        if(getArguments() != null){
            pageResourceID = getArguments().getInt("pageResourceID", -1);
            pageIndex = getArguments().getInt("pageIndex", pageIndex);
        }

        // Without a layout id there is nothing to inflate, so no view is returned.
        if(pageResourceID == -1){
            return null;
        }

        final View view = inflater.inflate(pageResourceID, container, false);

        if(pageIndex == PAGE_INDEX_NAME){

            et_top = (EditText) view.findViewById(R.id.et_top_fragment_profile_form_page_input_text);
            et_top.setHint(R.string.profile_prename);

            et_bottom = (EditText) view.findViewById(R.id.et_bottom_fragment_profile_form_page_input_text);
            et_bottom.setHint(R.string.profile_surname);

            // Name fields accept at most 100 characters each.
            filterArray[0] = new InputFilter.LengthFilter(100);

            et_top.setFilters(filterArray);
            et_bottom.setFilters(filterArray);

        }else if(pageIndex == PAGE_INDEX_LOCATION_AND_TIME){

            et_top = (EditText) view.findViewById(R.id.et_top_fragment_profile_form_page_input_text);
            et_top.setHint(R.string.profile_hint_location);

            et_bottom = (EditText) view.findViewById(R.id.et_bottom_fragment_profile_form_page_input_text);
            et_bottom.setHint(R.string.profile_hint_phone);
            // The phone field uses numeric input and is meant to be capped at 20 characters below.
            et_bottom.setInputType(InputType.TYPE_CLASS_NUMBER);

            ((ProfileFormFragment)getParentFragment()).setNextEnabled(true);

            filterArray[0] = new InputFilter.LengthFilter(100);

            et_top.setFilters(filterArray);

            filterArray[0] = new InputFilter.LengthFilter(20);

            et_bottom.setFilters(filterArray);


        }else if(pageIndex == PAGE_INDEX_CATEGORIES){

            RelativeLayout rl_category = (RelativeLayout) view.findViewById(R.id.container_category_fragment_profile_form_category);
            rl_category.setOnClickListener(this);

            RelativeLayout rl_difficulty = (RelativeLayout) view.findViewById(R.id.container_difficulty_fragment_profile_form_category);
            rl_difficulty.setOnClickListener(this);

            listViewCategory = (ListView) view.findViewById(R.id.listview_fragment_profile_form_category);
            listViewDifficulty = (ListView) view.findViewById(R.id.listview_fragment_profile_form_difficulty);

            tv_category = (TextView)view.findViewById(R.id.tv_category_fragment_profile_form_category);
            tv_difficulty = (TextView)view.findViewById(R.id.tv_difficulty_fragment_profile_form_category);

            iv_categoryArrow = (ImageView)view.findViewById(R.id.iv_category_fragment_profile_form_category);
            iv_difficultyArrow = (ImageView)view.findViewById(R.id.iv_difficulty_fragment_profile_form_category);

            // Loads the lists and applies presets now, while the header text views are already
            // found; the adapters are attached later in onViewCreated.
            loadListData(LayoutInflater.from(getContext()));

        }else if(pageIndex == PAGE_INDEX_EMAIL){

            et_top = (EditText) view.findViewById(R.id.et_top_fragment_profile_form_page_input_text);
            et_top.setHint(R.string.profile_email);
            et_top.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            et_bottom = (EditText) view.findViewById(R.id.et_bottom_fragment_profile_form_page_input_text);
            et_bottom.setHint(R.string.profile_hint_email_confirm);
            et_bottom.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

            filterArray[0] = new InputFilter.LengthFilter(200);

            et_top.setFilters(filterArray);
            et_bottom.setFilters(filterArray);


        }else if(pageIndex == PAGE_INDEX_PASSWORD){

            et_top = (EditText) view.findViewById(R.id.et_top_fragment_profile_form_page_input_text);
            et_top.setHint(R.string.profile_password);
            et_top.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            et_bottom = (EditText) view.findViewById(R.id.et_bottom_fragment_profile_form_page_input_text);
            et_bottom.setHint(R.string.profile_hint_password_confirm);
            et_bottom.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

            filterArray[0] = new InputFilter.LengthFilter(150);

            et_top.setFilters(filterArray);
            et_bottom.setFilters(filterArray);

        }else if(PAGE_INDEX_SEND == pageIndex){

            btn_send = ((Button)view.findViewById(R.id.upload_form_send_button));

            view.findViewById(R.id.upload_form_send_button_text).setOnClickListener(this);
            view.findViewById(R.id.upload_form_send_accept_terms_box).setOnClickListener(this);
            view.findViewById(R.id.upload_form_send_accept_terms_read).setOnClickListener(this);
            view.findViewById(R.id.upload_form_send_button).setOnClickListener(this);

            // The terms box starts from the stored "agb_read" preference; the send button follows it.
            view.findViewById(R.id.upload_form_send_accept_terms_box).setSelected(PreferencesHelper.getBoolean(getContext(), "agb_read"));
            btn_send.setEnabled(view.findViewById(R.id.upload_form_send_accept_terms_box).isSelected());

            // The save-data checkbox of the shared send layout is hidden on this page.
            view.findViewById(R.id.upload_form_send_save_data_box).setVisibility(View.GONE);

            ((TextView)view.findViewById(R.id.upload_form_send_title)).setText(getString(R.string.upload_form_send_title, "Registrierung"));
            ((TextView)view.findViewById(R.id.upload_form_send_message)).setText(getString(R.string.profile_form_send_registration_message));

        }else if(pageIndex == PAGE_INDEX_END){

            view.findViewById(R.id.btn_ok_fragment_profile_form_page).setOnClickListener(this);

            ((ProfileFormFragment)getParentFragment()).setBackEnabled(false);

        }

        // Only pages that found both text fields get the watcher, so the categories, send and end
        // pages never set hasUnsavedData.
        if (this.et_bottom != null && this.et_top != null){


            this.et_top.addTextChangedListener(this.textWatcher);
            this.et_bottom.addTextChangedListener(this.textWatcher);

        }

        return view;

    }





    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(pageIndex == PAGE_INDEX_NAME){

            ((ProfileFormFragment)getParentFragment()).setBackEnabled(false);

        }else if(pageIndex == PAGE_INDEX_LOCATION_AND_TIME){

            ((ProfileFormFragment)getParentFragment()).setBackEnabled(true);

        }else if(pageIndex == PAGE_INDEX_CATEGORIES){

            // Adapters wrap the lists filled by loadListData during onCreateView, so later changes
            // to those lists appear after notifyDataSetChanged.
            category_listAdapter = new ListItemAdapter(1, appUserType_listItems);
            difficulty_listAdapter = new ListItemAdapter(1, difficulty_listItems);

            listViewCategory.setAdapter(category_listAdapter);
            listViewDifficulty.setAdapter(difficulty_listAdapter);

            listViewCategory.setOnItemClickListener(itemClickListenerCategory);
            listViewDifficulty.setOnItemClickListener(itemClickListenerDificulty);

            // The arrow's selected state doubles as the expanded flag that onClick toggles; both
            // lists start marked as expanded.
            iv_categoryArrow.setSelected(true);
            iv_difficultyArrow.setSelected(true);

            // Set here before validating so the categories page can report presets already
            // complete; other pages get it after the branch.
            initialized = true;

            ((ProfileFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());

        }

        initialized = true;

    }


    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Toggles a user type on tap, limited to three selections at once; a fourth new pick shows a
     * toast and changes nothing.
     */
    AdapterView.OnItemClickListener itemClickListenerCategory = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


            if(selectedAppUserTypePosition.contains(position)){
                // Removes by value, not by index: with selections [7] and a tap on 7, remove(7) as
                // an int would look for index 7, while Integer.valueOf(7) removes the entry 7.
                selectedAppUserTypePosition.remove(Integer.valueOf(position));
                selectCategoryField(position);
            }else{
                if(selectedAppUserTypePosition.size() >= 3){
                    Toast.makeText(view.getContext(), R.string.profile_toast_max_categories_reached, Toast.LENGTH_SHORT).show();
                }else {
                    selectedAppUserTypePosition.add(position);
                    selectCategoryField(position);
                }
            }

        }

    };




    /**
     * Keeps a single difficulty selected: the previous item is unselected, the tapped one becomes
     * selected and is stored as the new position.
     */
    AdapterView.OnItemClickListener itemClickListenerDificulty = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // The range check skips the first tap, when the position is still -1.
            if(selectedDifficultyPosition >= 0 && selectedDifficultyPosition < difficulty_listItems.size()){
                ((ProfileDataListItem) difficulty_listItems.get(selectedDifficultyPosition)).setSelected(false);
            }

            selectedDifficultyPosition = position;

            ProfileDataListItem listItem = (ProfileDataListItem) difficulty_listItems.get(selectedDifficultyPosition);
            listItem.setSelected(true);

            // Same remove-and-reinsert of the identical item at its own index as in
            // selectCategoryField, followed by a redraw.
            difficulty_listItems.remove(selectedDifficultyPosition);
            difficulty_listItems.add(selectedDifficultyPosition, listItem);
            difficulty_listAdapter.notifyDataSetChanged();

            ((ProfileFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());

        }

    };




    /**
     * Shared by both text fields; each change marks unsaved data and recomputes the parent's
     * next-button state.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        public void afterTextChanged(Editable s) {
            hasUnsavedData = true;
            ((ProfileFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());
        }

    };




    /**
     * Handles taps for every page: expanding or collapsing the category and difficulty lists,
     * closing the form from the end page, sending the registration, toggling the terms box, and
     * opening the privacy overlay.
     */
    @Override
    public void onClick(View view) {

        if(view.getId() == R.id.container_difficulty_fragment_profile_form_category){

            // A selected arrow means the list is shown, so a tap hides it and clears the arrow,
            // and the reverse.
            if(iv_difficultyArrow.isSelected()){
                iv_difficultyArrow.setSelected(false);
                listViewDifficulty.setVisibility(View.GONE);
            }else{
                iv_difficultyArrow.setSelected(true);
                listViewDifficulty.setVisibility(View.VISIBLE);
            }

        }else if(view.getId() == R.id.container_category_fragment_profile_form_category){

            if(iv_categoryArrow.isSelected()){
                iv_categoryArrow.setSelected(false);
                listViewCategory.setVisibility(View.GONE);
            }else{
                iv_categoryArrow.setSelected(true);
                listViewCategory.setVisibility(View.VISIBLE);
            }

        }else if(view.getId() == R.id.btn_ok_fragment_profile_form_page){

            ((MainActivityBase)getActivity()).closeFullscreenFormFragment();

        }else if(view.getId() == R.id.upload_form_send_button){

            // Values from every page are collected through the parent at tap time and sent with
            // registerResponseCallback handling the reply.
            HashMap<String, String> inputFields = ((ProfileFormFragment) getParentFragment()).getInputFieldsFromAllPages();
            ServerAPIManager.getInstance(getContext()).register(inputFields, registerResponseCallback);

        }else if(view.getId() == R.id.upload_form_send_button_text){

            // The caption lies over the send button and takes its taps; it sends only while the button is enabled.
            if(btn_send.isEnabled()){
                onClick(btn_send);
            }

        }else if(R.id.upload_form_send_accept_terms_box == view.getId()){

            // Ticking the terms box enables the send button and unticking disables it; this state
            // is not written back to the "agb_read" preference here.
            view.setSelected(!view.isSelected());
            btn_send.setEnabled(view.isSelected());

        }else if(R.id.upload_form_send_accept_terms_read == view.getId()){

            // show the privacy fragment as fullscreen overlay
            ((ProfileFormFragment) getParentFragment()).showFullscreenOverlayFragment(
                    PrivacyFragment.getInstance(
                            R.drawable.ic_profile,
                            getString(R.string.drawer_title_profile),
                            getString(R.string.upload_form_privacy_subtitle)
                    ),
                    "privacy");

        }

    }





    /**
     * Handles the register reply: error 0 moves the parent to the next page, error -267 shows an
     * alert, and any other error shows a toast.
     */
    Callback<ServerResponse> registerResponseCallback = new Callback<ServerResponse>() {

        @Override
        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
            // The reply may arrive after the page has been detached; without a parent or context
            // there is nothing to update, so it is dropped.
            if(getParentFragment() == null || getContext() == null){
                return;
            }
            ServerResponse serverResponse = response.body();

            // A reply with no parsed body is ignored without any message to the user.
            if(serverResponse != null){

                if(serverResponse.error == 0){
                    Log.d(TAG, "register - ServerResponse: Success ");

                    ((ProfileFormFragment) getParentFragment()).goNext();

                }else{

                    // -267: an account with this e-mail address already exists
                    if(serverResponse.error == -267){
                        AlertDialogHelper.showAlertDialog(getContext(), "Fehler", "Es gibt bereits einen Account mit der angegebenen E-Mail-Adresse. Bitte gib eine andere E-Mail-Adresse ein");
                    }else{
                        Toast.makeText(getContext(), "Da ist etwas schief gelaufen! Bitte probiere es erneut.", Toast.LENGTH_LONG).show();
                    }
                    Log.d(TAG, "register - ServerResponse: "+serverResponse.error);
                }

            }

        }


        // Network or parsing failure: logged always, shown as a toast only while the page still
        // has a context.
        @Override
        public void onFailure(Call<ServerResponse> call, Throwable throwable) {
            Log.d(TAG, "register - RetrofitError: "+throwable.getMessage());
            if(getContext() == null){
                return;
            }
            Toast.makeText(getContext(), "Da ist etwas schief gelaufen! Bitte probiere es erneut. 2", Toast.LENGTH_LONG).show();
        }


    };





    /**
     * Shows getMissingInputText in a cancelable dialog whose single OK button closes it; on pages
     * without checks the message is empty.
     */
    public void showMissingInputDialog(){

        String title = getString(R.string.alert_title_reporter_missing_input);
        String message = getMissingInputText();

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which){
                dialog.cancel();
            }
        });
        alertDialog.setCancelable(true);
        alertDialog.show();

    }

}
