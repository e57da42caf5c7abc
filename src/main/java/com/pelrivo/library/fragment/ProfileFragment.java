/*
 * Shows and edits the user's profile inside a tab. loadLocalProfileData fills the inputs from
 * stored preferences and looks up the stored difficulty and user types in the Realm database.
 * onClick and enableEditProfileMode switch between read mode and edit mode. In edit mode the Done
 * button validates with areInputFieldsValid and builds a map of differing values with
 * getChangedInput. For a logged-in user it posts that map to the server, whose callback saves the
 * values locally and leaves edit mode. User-type and difficulty choices open a child fragment in
 * an overlay container, which returns the selection through hideOverlayFragment, while email and
 * password are changed through a confirm dialog that opens on focus.
 */
package com.pelrivo.library.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.fragment.form.ProfileFormFragment;
import com.pelrivo.library.fragment.recipe.SelectAppUserTypeFragment;
import com.pelrivo.library.fragment.recipe.SelectDifficultiesFragment;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.server.ServerResponse;
import com.pelrivo.library.util.ProfileHelper;
import com.pelrivo.library.util.RecipeFilters;
import com.pelrivo.tools.library.widgets.IFragmentState;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * onBackPressed and onVisibilityChange are this class's implementations of the back-press and
 * visibility hooks, so a caller can route back presses and tab switches to it.
 */
public class ProfileFragment  extends Fragment implements View.OnClickListener, OnBackPressedListener, IFragmentState {
    private static final String TAG = ProfileFragment.class.getSimpleName();

    /**
     * Current user-type selection. Null or empty means nothing is selected, which blocks saving.
     * It is set from Realm in loadLocalProfileData and replaced in hideOverlayFragment.
     */
    private ArrayList<AppUserType> selectedAppUserTypes = null;
    /**
     * Current difficulty. It is null when no difficulty was chosen or the stored id matches no
     * Difficulty row.
     */
    private Difficulty selectedDifficulty = null;
    /**
     * et_1_editDialog and et_2_editDialog are the two inputs of the confirm dialog and are rebound
     * each time showEditCriticalDataDialog inflates a new dialog view.
     */
    private EditText et_prename, et_surname, et_location, et_phone, et_email, et_password,
    et_1_editDialog, et_2_editDialog;
    private TextView tv_appUserType, tv_difficulty,                                     // to select the categories & difficulty
            btn_createProfile, btn_deleteProfile, btn_logout,
            tv_prename, tv_surname, tv_location, tv_phone, tv_email, tv_password,       // to style the divider colors (black, blue,..)
            tv_headerSubtitle ;
    private View divider_prename, divider_surname, divider_location , divider_phone,
            divider_email, divider_password;
    private LinearLayout container_editBottomButtons, container_profileInformation;
    private FrameLayout fragment_container;
    private RelativeLayout fragmentBackground_container;
    private androidx.appcompat.app.AlertDialog editDialog;
    /**
     * Guards loadLocalProfileData. It is true only between onViewCreated and onDestroyView, so a
     * reload requested while no view is bound leaves the fields untouched.
     */
    private boolean viewCreated;

    /**
     * Highlights the label and divider of the row whose field gains focus, and returns them to the
     * resource colors when it loses focus; the row is chosen by view id.
     */
    private View.OnFocusChangeListener editTextOnFocusChangeListener  = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Disabled fields are skipped, so in read mode focus changes neither recolor rows nor
            // open dialogs.
            if (v.isEnabled()) {
                // The label color and divider color each start from their unfocused resource color
                // and are replaced by the theme's primary color when the view gains focus.
                int strokeColor = ContextCompat.getColor(getContext() ,R.color.ARD_Buffet_color_grey_outer_space);
                if (hasFocus) {
                    strokeColor = Application.getResourceHelper().getPrimaryColor(getContext());
                }
                int dividerColor = ContextCompat.getColor(getContext(),
                        R.color.ARD_Buffet_color_platinum);
                if (hasFocus) {
                    dividerColor = Application.getResourceHelper().getPrimaryColor(getContext());
                }
                // When the profile container loses focus, the email and password rows are
                // repainted in their unfocused colors. Those two fields react only to gaining
                // focus further down, so this branch is where their highlight gets cleared.
                if (v.getId() == R.id.container_personal_profile_information && !hasFocus) {
                    divider_password.setBackgroundColor(dividerColor);
                    tv_password.setTextColor(strokeColor);
                    divider_email.setBackgroundColor(dividerColor);
                    tv_email.setTextColor(strokeColor);

                } else  if(v.getId() == R.id.et_prename_fragment_profile){
                    divider_prename.setBackgroundColor(dividerColor);
                    tv_prename.setTextColor(strokeColor);

                } else if (v.getId() == R.id.et_surname_fragment_profile){
                    divider_surname.setBackgroundColor(dividerColor);
                    tv_surname.setTextColor(strokeColor);

                } else if (v.getId() == R.id.et_phone_fragment_profile){
                    divider_phone.setBackgroundColor(dividerColor);
                    tv_phone.setTextColor(strokeColor);

                } else if (v.getId() == R.id.et_password_fragment_profile && hasFocus){
                    divider_password.setBackgroundColor(dividerColor);
                    tv_password.setTextColor(strokeColor);
                    showEditCriticalDataDialog(true);

                } else if (v.getId() == R.id.et_location_fragment_profile){
                    divider_location.setBackgroundColor(dividerColor);
                    tv_location.setTextColor(strokeColor);

                } else if (v.getId() == R.id.et_email_fragment_profile && hasFocus) {
                    divider_email.setBackgroundColor(dividerColor);
                    tv_email.setTextColor(strokeColor);
                    showEditCriticalDataDialog(false);
                }

                // Any field that loses focus hides the soft keyboard; the container is excluded
                // from this.
                if (v.getId() != R.id.container_personal_profile_information && !hasFocus){
                    ((MainActivityBase)getActivity()).hideKeyBoard();
                }
            }
        }
    };

    /**
     * Handles the two edit-mode bottom buttons, which use this listener instead of the fragment's
     * onClick.
     */
    private View.OnClickListener editBottomButtonsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // "Abbrechen"-Button: alle Änder. zurücksetzen
            if (view.getId() == R.id.btn_cancel_edit_fragment_profile){
                // getChangedInput adds difficulty and user types whenever they are set, so the map
                // is non-empty as soon as either selection exists and the discard warning is shown
                // in that case.
                if (!getChangedInput().isEmpty()) {
                    showProceedWithoutSavingDialog();
                } else {
                    loadLocalProfileData();
                    enableEditProfileMode(false);
                }
            }

            // "Fertig"-Button: Änderungen validieren und speichern
            else if (view.getId() == R.id.btn_done_edit_fragment_profile) {

                // On invalid input a dialog lists what is missing, and edit mode stays active so
                // the user can correct it.
                if (!areInputFieldsValid()) {
                    showMissingInputDialog();
                } else {
                    // The map is built before the local saves below, so it compares the inputs
                    // against the values stored before this click.
                    HashMap<String, String> changedFieldsAndValues = getChangedInput();

                    // User is logged in: talk with server to save the changes
                    if (Application.getProfileHelper().isLoggedIn() && !changedFieldsAndValues.isEmpty()) {
                        // The auth key is put in after the change map is built, so it travels with
                        // every update request without being counted as a change.
                        changedFieldsAndValues.put("authkey", PreferencesHelper.getString(getContext(), "authkey", ""));
                        ServerAPIManager.getInstance(getContext()).updateProfile(changedFieldsAndValues, updateProfileCallBack);
                    } else {
                        enableEditProfileMode(false);
                    }
                    // save the selected user types and difficulty locally
                        if (selectedAppUserTypes != null && selectedAppUserTypes.size() > 0) {
                            Application.getProfileHelper().setUserType(buildUserTypeStringByIDSorted(selectedAppUserTypes));
                        }
                        if (selectedDifficulty != null) {
                            Application.getProfileHelper().setDifficulty((int) selectedDifficulty.getId());
                        }
                }
            }
        }
    };

    /**
     * Handles the profile update answer. Only a body with error == 0 counts as success.
     */
    Callback<ServerResponse> updateProfileCallBack = new Callback<ServerResponse>() {
        @Override
        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {


            if (response.body() != null && response.body().error == 0) {
                Log.d(TAG, "update - ServerResponse: Success ");
                // On success the values on screen become the stored profile, so later calls to
                // getChangedInput compare against them and find no change.
                Application.getProfileHelper().saveServerProfileData(null, et_prename.getText().toString(),
                        et_surname.getText().toString(), et_location.getText().toString(),
                        et_phone.getText().toString(), selectedDifficulty.getId(),
                        buildUserTypeStringByIDSorted(selectedAppUserTypes),
                        et_email.getText().toString());
                // The changed password is stored locally as well.
                PreferencesHelper.set(getContext(), "pw", et_password.getText().toString());
                // Edit mode ends only here for a logged-in save, after the server has accepted the
                // update.
                enableEditProfileMode(false);
            } else {
                // Any other answer shows a toast and logs errDescr, or the HTTP status when the
                // body is null. Edit mode stays open so the user can try again.
                Toast.makeText(getContext(), R.string.toast_message_something_went_wrong, Toast.LENGTH_LONG).show();
                Log.d(TAG, "update - ServerResponse: " + (response.body() != null ? response.body().errDescr : response.code()));
            }
        }

        @Override
        public void onFailure(Call<ServerResponse> call, Throwable t) {
            // A network-level failure only logs and shows a toast; the inputs and edit mode are
            // left as they are.
            Log.d(TAG, "update - RetrofitError: " + t.getMessage());
            Toast.makeText(getContext(), "Da ist etwas schief gelaufen! Bitte probiere es erneut.", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Any HTTP response, whatever its body holds, clears the stored server profile and reloads the
     * screen, which switches the button label back to login. Only onFailure keeps the session.
     */
    Callback<ServerResponse> logoutCallBack = new Callback<ServerResponse>() {
        @Override
        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
            Application.getProfileHelper().deleteServerProfileData();
            loadLocalProfileData();
        }

        @Override
        public void onFailure(Call<ServerResponse> call, Throwable t) {
            Log.i(TAG, "logoutResponseCallback error: " + t.getMessage());
            Toast.makeText(getActivity(), "Fehler! Bitte versuche es erneut.", Toast.LENGTH_SHORT).show();
        }
    };

    Callback<ServerResponse> deleteResponse = new Callback<ServerResponse>() {
        @Override
        public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response) {
            // Only a body with error == 0 counts as a completed delete; any other answer keeps the
            // local profile.
            if (response.body() == null || response.body().error != 0) {
                Log.d(TAG, "delete - ServerResponse: " + (response.body() != null ? response.body().errDescr : response.code()));
                Toast.makeText(getActivity(), "Fehler! Bitte versuche es erneut.", Toast.LENGTH_SHORT).show();
                return;
            }
            // After a confirmed delete, the local server data is cleared and the screen reloaded.
            // Edit mode is also left, because the delete button only exists in edit mode.
            Toast.makeText(getActivity(),"Profil gelöscht", Toast.LENGTH_SHORT).show();
            Application.getProfileHelper().deleteServerProfileData();
            loadLocalProfileData();
            enableEditProfileMode(false);
        }

        @Override
        public void onFailure(Call<ServerResponse> call, Throwable t) {
            Toast.makeText(getActivity(), "Fehler! Bitte versuche es erneut.", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clearing viewCreated makes later reload calls skip the view references bound to the
        // destroyed view.
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        et_prename = ((EditText) view.findViewById(R.id.et_prename_fragment_profile));
        et_surname = ((EditText) view.findViewById(R.id.et_surname_fragment_profile));
        et_location = ((EditText) view.findViewById(R.id.et_location_fragment_profile));
        et_phone = ((EditText) view.findViewById(R.id.et_phone_fragment_profile));
        et_email = ((EditText) view.findViewById(R.id.et_email_fragment_profile));
        et_password = ((EditText) view.findViewById(R.id.et_password_fragment_profile));
        tv_appUserType = ((TextView) view.findViewById(R.id.tv_category_fragment_profile));
        tv_difficulty = ((TextView) view.findViewById(R.id.tv_difficulty_fragment_profile));
        divider_prename = ((View) view.findViewById(R.id.divider_prename_fragment_profile));
        divider_surname = ((View) view.findViewById(R.id.divider_surname_fragment_profile));
        divider_location = ((View) view.findViewById(R.id.divider_location_fragment_profile));
        divider_phone = ((View) view.findViewById(R.id.divider_phone_fragment_profile));
        divider_email = ((View) view.findViewById(R.id.divider_email_fragment_profile));
        divider_password = ((View) view.findViewById(R.id.divider_password_fragment_profile));
        tv_prename = ((TextView) view.findViewById(R.id.tv_prename_fragment_profile));
        tv_surname = ((TextView) view.findViewById(R.id.tv_surname_fragment_profile));
        tv_location = ((TextView) view.findViewById(R.id.tv_location_fragment_profile));
        tv_phone = ((TextView) view.findViewById(R.id.tv_phone_fragment_profile));
        tv_email = ((TextView) view.findViewById(R.id.tv_email_fragment_profile));
        tv_password = ((TextView) view.findViewById(R.id.tv_password_fragment_profile));
        tv_headerSubtitle = ((TextView)view.findViewById(R.id.tv_header_subtitle_fragment_profile));
        fragment_container = ((FrameLayout) view.findViewById(R.id.fragment_profile_overlay_container));
        fragmentBackground_container = ((RelativeLayout) view.findViewById(R.id.fragment_profile_overlay_container_bachground));
        btn_createProfile = ((TextView) view.findViewById(R.id.btn_create_profile_fragment_profile));
        btn_deleteProfile = ((TextView) view.findViewById(R.id.btn_delete_fragment_profile));
        btn_logout = ((TextView) view.findViewById(R.id.btn_logout_profile_fragment_profile));
        container_editBottomButtons = ((LinearLayout) view.findViewById(R.id.navigation_bar_edit_bottom_fragment_profile));
        container_profileInformation = ((LinearLayout) view.findViewById(R.id.container_personal_profile_information));

        Log.i(TAG,"login view");
        // The header subtitle is set here and set again after a successful login in onClick.
        tv_headerSubtitle.setText(getString(R.string.fragment_profile_subtitle));

        // The action buttons and both selector labels share this fragment's onClick; cancel and
        // done use editBottomButtonsOnClickListener instead.
        btn_createProfile.setOnClickListener(this);
        view.findViewById(R.id.btn_edit_profile_fragment_profile).setOnClickListener(this);
        btn_deleteProfile.setOnClickListener(this);
        btn_logout.setOnClickListener(this);
        tv_appUserType.setOnClickListener(this);
        tv_difficulty.setOnClickListener(this);
        view.findViewById(R.id.btn_cancel_edit_fragment_profile).setOnClickListener(editBottomButtonsOnClickListener);
        view.findViewById(R.id.btn_done_edit_fragment_profile).setOnClickListener(editBottomButtonsOnClickListener);

        // The six inputs and the profile container share one focus listener, which tells them
        // apart by view id.
        et_email.setOnFocusChangeListener(editTextOnFocusChangeListener);
        et_surname.setOnFocusChangeListener(editTextOnFocusChangeListener);
        et_location.setOnFocusChangeListener(editTextOnFocusChangeListener);
        et_password.setOnFocusChangeListener(editTextOnFocusChangeListener);
        et_phone.setOnFocusChangeListener(editTextOnFocusChangeListener);
        et_prename.setOnFocusChangeListener(editTextOnFocusChangeListener);
        container_profileInformation.setOnFocusChangeListener(editTextOnFocusChangeListener);

        // Must come before loadLocalProfileData, which does nothing while this flag is false.
        viewCreated = true;
        loadLocalProfileData();

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_edit_profile_fragment_profile) {
            // Edit mode enables the inputs; they start out non-editable until this call.
            enableEditProfileMode(true);

        } else if (view.getId() == R.id.btn_create_profile_fragment_profile) {
            ((MainActivityBase)getContext()).openFullscreenFormTab(ProfileFormFragment.class);

        } else if (view.getId() == R.id.btn_logout_profile_fragment_profile) {

            // The logout button doubles as a login button; its label is set in
            // loadLocalProfileData. A logged-out user gets the login dialog and a reload on
            // success, while a logged-in user must confirm before the logout request is sent with
            // the stored auth key.
            if (!Application.getProfileHelper().isLoggedIn()) {
                Application.getProfileHelper().showLoginDialog(new ProfileHelper.SuccessListener() {
                    @Override
                    public void onLoginDone(boolean success) {
                        if (success) {
                            tv_headerSubtitle.setText(getString(R.string.fragment_profile_subtitle));
                            loadLocalProfileData();
                        }
                    }
                });
            } else {
                AlertDialogHelper.showDialog(getContext(),
                        getString(R.string.button_logout),
                        getString(R.string.alert_message_profile_logout),
                        getString(R.string.dialog_option_yes),
                        getString(R.string.dialog_option_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Only the positive button starts the logout; any other button
                                // just closes the dialog.
                                if (i == DialogInterface.BUTTON_POSITIVE) {
                                    String authCode = PreferencesHelper.getString(getContext(), "authkey", "");
                                    ServerAPIManager.getInstance(getContext()).logout(authCode, logoutCallBack);
                                }
                            }
                        }
                );
            }

        } else if (view.getId() == R.id.tv_category_fragment_profile) {
            // Bearbeiten-Modus & keine Nutzertypen vorhanden?
            if (container_editBottomButtons.getVisibility() == View.VISIBLE) {
                // An empty label means no user types are shown, so any leftover selection is
                // dropped before the selector is seeded.
                if (StringUtils.isEmpty(tv_appUserType.getText().toString())) {
                    selectedAppUserTypes = null;
                }

                // The selector fragment receives a RecipeFilters object holding the current
                // choice; with no choice it receives an empty one.
                RecipeFilters tempAppUserTypeFilters = new RecipeFilters();
                if (selectedAppUserTypes != null && selectedAppUserTypes.size() > 0) {
                    for (AppUserType appUserType : selectedAppUserTypes) {
                        tempAppUserTypeFilters.addAppUserType(appUserType);
                    }
                }

                // Moving focus to the container blurs the focused field, so the focus listener
                // resets that row's highlight and hides the keyboard before the overlay appears.
                container_profileInformation.requestFocus();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // replace keeps at most one selector fragment in the overlay container, even when
                // the labels are tapped repeatedly.
                transaction.replace(R.id.fragment_profile_overlay_container, SelectAppUserTypeFragment.getInstance(tempAppUserTypeFilters));
                transaction.commit();

                // onBackPressed treats this visible background as the sign that an overlay is
                // open; hideOverlayFragment hides it again when the slide-out animation ends.
                fragmentBackground_container.setVisibility(View.VISIBLE);
                fragment_container.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom));
            }

        } else if (view.getId() == R.id.tv_difficulty_fragment_profile) {
            // Bearbeiten-Modus & keine Schwierigkeit vorhanden?
            if (container_editBottomButtons.getVisibility() == View.VISIBLE) {
                // Same reset as for user types: an empty difficulty label clears a leftover
                // selection before the selector is seeded.
                if (StringUtils.isEmpty(tv_difficulty.getText().toString())) {
                    selectedDifficulty = null;
                }

                RecipeFilters tempDifficultyFilters = new RecipeFilters();
                if (selectedDifficulty != null) {
                    tempDifficultyFilters.addDifficulty(selectedDifficulty);
                }

                container_profileInformation.requestFocus();

                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_profile_overlay_container, SelectDifficultiesFragment.getInstance(tempDifficultyFilters));
                transaction.commit();

                fragmentBackground_container.setVisibility(View.VISIBLE);
                fragment_container.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom));
            }

        } else if (view.getId() == R.id.btn_delete_fragment_profile) {
            // enableEditProfileMode shows the delete button only in edit mode with a stored auth
            // key, so this check limits deletion to that state.
            if (btn_deleteProfile.getVisibility() == View.VISIBLE) {
                showDeleteProfileDialog();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // overlay select fragment visible?
        if (fragmentBackground_container.getVisibility() == View.VISIBLE) {
            Log.i(TAG,"onBackClick");
            // A null list closes the overlay but leaves the current selections as they were.
            hideOverlayFragment(null);
            return true;
        }
        // edit-mode active?
        if (container_editBottomButtons != null && container_editBottomButtons.getVisibility() == View.VISIBLE) {
            showProceedWithoutSavingDialog();
            return true;
        }
        // else: back press not handled here
        return false;
    }

    /**
     * Restores the unfocused colors on all six rows; used when leaving edit mode so that no
     * highlight stays behind in read mode.
     */
    private void resetDividerColors(){
        int dividerColor = ContextCompat.getColor(getContext(),
                R.color.ARD_Buffet_color_platinum);
        divider_prename.setBackgroundColor(dividerColor);
        divider_surname.setBackgroundColor(dividerColor);
        divider_location.setBackgroundColor(dividerColor);
        divider_phone.setBackgroundColor(dividerColor);
        divider_email.setBackgroundColor(dividerColor);
        divider_password.setBackgroundColor(dividerColor);

        int dividerColor2 = ContextCompat.getColor(getContext(),
                R.color.ARD_Buffet_color_grey_outer_space);
        tv_prename.setTextColor(dividerColor2);
        tv_surname.setTextColor(dividerColor2);
        tv_location.setTextColor(dividerColor2);
        tv_phone.setTextColor(dividerColor2);
        tv_email.setTextColor(dividerColor2);
        tv_password.setTextColor(dividerColor2);
    }

    @Override
    public void onVisibilityChange(boolean active) {
        // when switching to profile tab: reload data
        if (active) {
            loadLocalProfileData();
        }
    }

    private boolean areInputFieldsValid() {
        // True when either branch holds. The first branch requires a non-empty email that matches
        // the pattern, both names, a non-empty password, a phone that is empty or matches the
        // pattern, a difficulty and at least one user type. The second branch lets a logged-out
        // user pass with only a difficulty and one user type, such as empty names plus one type
        // and one difficulty.
        return (StringUtils.isNotEmpty(et_email.getText().toString())
                    && Patterns.EMAIL_ADDRESS.matcher(et_email.getText()).matches()
                    && StringUtils.isNotEmpty(et_prename.getText().toString())
                    && StringUtils.isNotEmpty(et_surname.getText().toString())
                    && StringUtils.isNotEmpty(et_password.getText().toString())
                    && (StringUtils.isEmpty(et_phone.getText().toString()) || Patterns.PHONE.matcher(et_phone.getText().toString()).matches())
                    && selectedDifficulty != null
                    && selectedAppUserTypes != null && selectedAppUserTypes.size() > 0
               ) ||
               (!Application.getProfileHelper().isLoggedIn()
                    && selectedDifficulty != null
                    && selectedAppUserTypes != null && selectedAppUserTypes.size() > 0);
    }

    /**
     * Est from ids: 5,4,1 => Sorted result: 1,4,5
     */
    private String buildUserTypeStringByIDSorted(ArrayList<AppUserType> userTypes) {
        // The ids go into a primitive array so Arrays.sort orders them numerically, making the
        // stored string independent of the order in which types were picked.
        long[] usertypeIDArray = new long[userTypes.size()];
        for (int i = 0; i < userTypes.size(); i++) {
            usertypeIDArray[i] = userTypes.get(i).getId();
        }
        Arrays.sort(usertypeIDArray);

        return convertUserTypeArrayToCommaSepString(usertypeIDArray);
    }
    /**
     * Est from AppUserType(Names): Haustier, Kind, Freund
     */
    private String buildUserTypeStringName(ArrayList<AppUserType> userTypes) {
        // Names are joined with ", ", and a separator is added only once the builder already holds
        // text. A leading empty name therefore adds no comma before the next one.
        StringBuilder builder = new StringBuilder();
        for (AppUserType appUserType : userTypes) {
            if (StringUtils.isNotEmpty(builder.toString())) {
                builder.append(", "); // add comma to separate names
            }
            builder.append(appUserType.getName());
        }

        return builder.toString();
    }

    private String convertUserTypeArrayToCommaSepString(long[] array) {
        // Arrays.toString gives "[1, 4, 5]", and removing spaces and both brackets yields "1,4,5";
        // an empty array gives "[]" and so an empty string.
        return  Arrays.toString(array)
                .replace(" ", "")   // do not include space to each name
                .replace("]", "")   // cut off the 'array'-braces
                .replace("[", "");  // cut off the 'array'-braces
    }

    /**
     * Enables the EditTexts to enter data.
     * Resets the colors of the dividers.
     * Replaces the navigation with the edit-navigation (cancel, done).
     */
    private void enableEditProfileMode(boolean enabled) {
        // Enabling the inputs also turns on the focus listener, which ignores disabled views.
        et_prename.setEnabled(enabled);
        et_email.setEnabled(enabled);
        et_password.setEnabled(enabled);
        et_location.setEnabled(enabled);
        et_surname.setEnabled(enabled);
        et_phone.setEnabled(enabled);

        // The delete button shows only in edit mode and only when a non-empty auth key is stored;
        // in every other case it is hidden.
        if (StringUtils.isNotEmpty(PreferencesHelper.getString(getContext(),"authkey")) && enabled) {
            btn_deleteProfile.setVisibility(View.VISIBLE);
        } else {
            btn_deleteProfile.setVisibility(View.GONE);
        }

        // in edit mode show edit-cancel & edit-done navigation-buttons
        if (enabled) {
            // A logged-in user starts editing at the first-name field, so that row is highlighted
            // first.
            if (Application.getProfileHelper().isLoggedIn()) {
                et_prename.requestFocus();
            } else {
                // user is logged out -> hide private profile info, show at least the input fields for user-type and difficulty
                container_profileInformation.setVisibility(View.GONE);
            }

            container_editBottomButtons.setVisibility(View.VISIBLE);

            // The hints appear only while a label is empty, so edit mode and read mode show
            // different prompts for an empty selection.
            tv_appUserType.setHint(R.string.profile_hint_edit_user_type);
            tv_difficulty.setHint(R.string.profile_hint_edit_difficulty);
        } else {
            // Leaving edit mode clears any highlight and shows the personal container again, which
            // logged-out edit mode had hidden.
            resetDividerColors();
            container_profileInformation.setVisibility(View.VISIBLE);
            container_editBottomButtons.setVisibility(View.GONE);
            tv_appUserType.setHint(R.string.profile_hint_edit);

            tv_difficulty.setHint(R.string.profile_hint_edit);
        }
    }

    /**
     * Builds a map from server field names to new values. For a logged-in user, each of the six
     * text fields is compared with its stored preference (a missing one counts as ""), and only
     * differing fields are added. Stored firstname "abc" and input "abcd" give "firstname" ->
     * "abcd".
     */
    private HashMap<String, String> getChangedInput() {
        // save the changed data in a hashMap with: "fieldName", "newValue"
        HashMap<String, String> changedFieldsAndValues = new HashMap();

        if (Application.getProfileHelper().isLoggedIn()) {
            if (!PreferencesHelper.getString(getContext(),"firstname", "").equals(et_prename.getText().toString())) {
                changedFieldsAndValues.put("firstname", et_prename.getText().toString());
            }
            if (!PreferencesHelper.getString(getContext(),"lastname", "").equals(et_surname.getText().toString())) {
                changedFieldsAndValues.put("lastname", et_surname.getText().toString());
            }
            if (!PreferencesHelper.getString(getContext(),"city", "").equals(et_location.getText().toString())) {
                changedFieldsAndValues.put("city", et_location.getText().toString());
            }
            if (!PreferencesHelper.getString(getContext(),"phone", "").equals(et_phone.getText().toString())) {
                changedFieldsAndValues.put("phone", et_phone.getText().toString());
            }

            if (!PreferencesHelper.getString(getContext(),"email", "").equals(et_email.getText().toString())) {
                changedFieldsAndValues.put("email", et_email.getText().toString());
            }
            if (!PreferencesHelper.getString(getContext(),"pw", "").equals(et_password.getText().toString())) {
                changedFieldsAndValues.put("pw", et_password.getText().toString());
            }
        }
        // Difficulty and user types are added whenever selected, not only when they differ from
        // the stored values; for a logged-out user they are the only keys that can appear.
        if (selectedDifficulty != null) {
            changedFieldsAndValues.put("difficulty", String.valueOf(selectedDifficulty.getId()));
        }
        if (selectedAppUserTypes != null && selectedAppUserTypes.size() > 0) {
            // The user types are sent as sorted ids, in the same string form saved by
            // ProfileHelper.setUserType.
            changedFieldsAndValues.put("app_user_typs", buildUserTypeStringByIDSorted(selectedAppUserTypes));
        }

        return changedFieldsAndValues;
    }

    /**
     * <br/>Loads current profile data from local account.
     */
    private void loadLocalProfileData() {
        // Fragment created & view? (in case that user clicks on tab before fragment can be fully created). Else: Null-pointer-error.
        if (viewCreated) {
            // The stored difficulty id and user-type ids are resolved against Realm. findFirst
            // yields null when no Difficulty has that id, and the in-query returns only the ids
            // that exist.
            List<Long> userTypes = Application.getProfileHelper().getUserTypeLongList();
            int difficultyID = Application.getProfileHelper().getDifficulty();

            RealmQuery<Difficulty> difficultyQuery = KonsoleDataManager.getInstance().getRealm().where(Difficulty.class);
            difficultyQuery.equalTo("id", difficultyID);
            selectedDifficulty = difficultyQuery.findFirst();

            RealmQuery<AppUserType> query = KonsoleDataManager.getInstance().getRealm().where(AppUserType.class);
            query.in("id", userTypes.toArray(new Long[userTypes.size()]));
            RealmResults<AppUserType> result = query.findAll();
            // The results go into a plain ArrayList, which hideOverlayFragment replaces wholesale
            // with a new list.
            selectedAppUserTypes = new ArrayList<>(result);

            // The inputs are filled from the same preference keys that getChangedInput compares
            // against, so right after a load the text fields count as unchanged.
            et_prename.setText(PreferencesHelper.getString(getContext(), "firstname", ""));
            et_surname.setText(PreferencesHelper.getString(getContext(), "lastname", ""));
            et_location.setText(PreferencesHelper.getString(getContext(), "city", ""));
            et_phone.setText(PreferencesHelper.getString(getContext(), "phone", ""));
            tv_difficulty.setText((selectedDifficulty != null ? selectedDifficulty.getName() : ""));

            if (selectedAppUserTypes != null && selectedAppUserTypes.size() > 0) {
                tv_appUserType.setText(buildUserTypeStringName(selectedAppUserTypes));
            } else {
                tv_appUserType.setText("");
            }
            et_email.setText(PreferencesHelper.getString(getContext(), "email", ""));
            et_password.setText(PreferencesHelper.getString(getContext(), "pw", ""));

            // The login/logout label and the create-profile button follow the login state on every
            // reload.
            btn_logout.setText(!Application.getProfileHelper().isLoggedIn() ? "Anmelden" : "Abmelden");
            btn_createProfile.setVisibility(!Application.getProfileHelper().isLoggedIn() ? View.VISIBLE : View.GONE);
        }
    }

    /* --------------------------------------------- delete user profile -------------------------------------------------------- */

    private void showDeleteProfileDialog() {
        // The confirm dialog sends the delete request with the stored auth key. Local data is
        // cleared only in deleteResponse after the server confirms.
        String dialogTitle = getString(R.string.alert_title_delete_profile);
        String dialogMessage = getString(R.string.alert_message_delete_profile);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(R.string.button_delete_profile, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ServerAPIManager.getInstance(getContext()).deleteProfile(PreferencesHelper.getString(getContext(), "authkey", ""), deleteResponse);
                dialog.cancel();
            }
        }).setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    /* --------------------------------------------- profile edit validation -------------------------------------------------------- */

    private void showMissingInputDialog() {
        // The message lists each failed rule on its own line, so several problems are reported in
        // one dialog.
        String dialogTitle = getString(R.string.alert_title_reporter_missing_input);
        final String dialogMessage = getMissingInputText();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(dialogTitle);
        builder.setMessage(dialogMessage);
        builder.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private String getMissingInputText() {
        // Builds the list with "\n" placed only before entries after the first. Name, email and
        // phone checks apply only to logged-in users, while the selection checks apply to
        // everyone. A logged-in user with a bad email and no difficulty gets the email line, a
        // newline, and then the difficulty line.
        String missingInputText = "";
        if (Application.getProfileHelper().isLoggedIn()) {
            if (StringUtils.isEmpty(et_prename.getText().toString()) // if one of the names is empty
                    || StringUtils.isEmpty(et_surname.getText().toString())) {
                missingInputText += getString(R.string.alert_message_reporter_missing_input_pre_and_second_name);
            }
            if (StringUtils.isEmpty(et_email.getText().toString()) // if the email address is not entered or invalid
                    || !Patterns.EMAIL_ADDRESS.matcher(et_email.getText()).matches()) {
                missingInputText += (StringUtils.isEmpty(missingInputText) ? "" : "\n") + getString(R.string.alert_message_reporter_missing_input_incorrect_email);
            }
            if (StringUtils.isNotEmpty(et_phone.getText().toString()) // if the phone is set (not mandatory), but entered number is not valid
                    && !Patterns.PHONE.matcher(et_phone.getText().toString()).matches()) {
                missingInputText += (StringUtils.isEmpty(missingInputText) ? "" : "\n") + getString(R.string.alert_message_reporter_missing_input_incorrect_phone);
            }
        }
        if (selectedAppUserTypes == null || selectedAppUserTypes.size() == 0) { // if no user type was selected
            missingInputText += (StringUtils.isEmpty(missingInputText) ? "" : "\n") + getString(R.string.alert_message_reporter_missing_input_category);
        }
        if (selectedDifficulty == null) { // if no difficulty was selected
            missingInputText += (StringUtils.isEmpty(missingInputText) ? "" : "\n") + getString(R.string.alert_message_reporter_missing_input_difficulty);
        }

        return missingInputText;
    }

    private String email = "";
    private String password = "";

    private void showEditCriticalDataDialog(final boolean inputIsPassword) {
        // Opens a dialog with two inputs that must match, for either password or email, and writes
        // the confirmed value into the profile field.
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        View view = LayoutInflater.from(getContext()).inflate(R.layout.profile_form_page_text_input, null);
        builder.setView(view);
        builder.setTitle( (inputIsPassword ? getString(R.string.profile_password) : getString(R.string.profile_email)) );
        builder.setMessage( (inputIsPassword ? getString(R.string.profile_dialog_message_edit_password_hint) : getString(R.string.profile_dialog_message_edit_email)) );

        et_1_editDialog = view.findViewById(R.id.et_top_fragment_profile_form_page_input_text);
        et_2_editDialog = view.findViewById(R.id.et_bottom_fragment_profile_form_page_input_text);

        if (inputIsPassword) {
            // Password variation masks the typed characters, and email variation requests an
            // email-oriented keyboard.
            et_1_editDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_2_editDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            et_1_editDialog.setHint(getString(R.string.profile_password));
            et_2_editDialog.setHint(getString(R.string.profile_hint_password_confirm));
        } else {
            et_1_editDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            et_2_editDialog.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            et_1_editDialog.setHint(getString(R.string.profile_email));
            et_2_editDialog.setHint(getString(R.string.profile_hint_email_confirm));
        }

        // The positive button gets a null listener here and its real listener after show(), so a
        // failed check does not close the dialog automatically.
        builder.setPositiveButton(R.string.button_ok, null);

        builder.setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // Whenever the dialog is cancelled, including after a successful confirm, focus moves to
        // the container. The email or password field thereby loses focus, so tapping it again
        // gains focus anew and reopens the dialog.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                container_profileInformation.requestFocus();
            }
        });
        editDialog = builder.create();
        editDialog.show();

        // getButton only returns the button after show(). Setting the listener directly on it
        // replaces the dialog's default auto-dismiss.
        editDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inputIsPassword) {
                    // The password is accepted only when both inputs are non-empty and equal;
                    // otherwise a toast appears and the dialog stays open.
                    if (StringUtils.isNotEmpty(et_1_editDialog.getText().toString()) && StringUtils.isNotEmpty(et_2_editDialog.getText().toString()) && et_1_editDialog.getText().toString().equals(et_2_editDialog.getText().toString())) {
                        password = et_1_editDialog.getText().toString();
                        et_password.setText(password);
                        // cancel() rather than dismiss() makes the OnCancelListener run, which
                        // moves focus off the field.
                        editDialog.cancel();
                    } else {
                        Toast.makeText(getActivity(), "Die Passwörter stimmen nicht überein.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // An email is accepted only when both inputs are non-empty, both match the
                    // email pattern and the two are equal.
                    if (StringUtils.isNotEmpty(et_1_editDialog.getText().toString())
                            && StringUtils.isNotEmpty(et_2_editDialog.getText().toString())
                            && Patterns.EMAIL_ADDRESS.matcher(et_1_editDialog.getText().toString()).matches()
                            && Patterns.EMAIL_ADDRESS.matcher(et_2_editDialog.getText().toString()).matches()
                            && et_1_editDialog.getText().toString().equals(et_2_editDialog.getText().toString())) {
                        email = et_1_editDialog.getText().toString();
                        et_email.setText(email);
                        editDialog.cancel();
                    } else {
                        Toast.makeText(getActivity(),"Bitte gib eine korrekte Email-Adresse ein.",Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    private void showProceedWithoutSavingDialog() {
        // Asks before dropping unsaved edits; this dialog is opened by the cancel button and by
        // the back press.
        String dialogTitle = getString(R.string.alert_title_warn);
        String dialogMessage = getString(R.string.profile_dialog_message_edit_password_cancel);
        AlertDialog.Builder deleteDialogBuilder = new AlertDialog.Builder(getActivity());
        deleteDialogBuilder.setTitle(dialogTitle);
        deleteDialogBuilder.setMessage(dialogMessage);
        deleteDialogBuilder.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // OK reloads the stored values over the edits and leaves edit mode; the negative
                // button keeps edit mode and the edits.
                loadLocalProfileData();
                enableEditProfileMode(false);// reset changes
                dialog.cancel();
            }
        }).setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        deleteDialogBuilder.setCancelable(true);
        deleteDialogBuilder.show();
    }

    /* -------------------------------------------- select usertype & difficulty ---------------------------------------------------- */

    /**
     *   Hides the container of a select fragment - either of type AppUserType (User-type) or Difficulty (level).
     *   The user choice is stored in the fields selectedAppUserTypes or selectedDifficulty.
     *
     *   @param list A list of selected parameters. For app-user-type: a list of all selected values. For difficulty a list of size 1 with the selected difficulty.
     */
    public void hideOverlayFragment(List list) {
        // The views are hidden only when the slide-out animation ends, so the selector stays
        // visible while it slides away.
        Animation slideOutAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
        slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                fragmentBackground_container.setVisibility(View.GONE);
                fragment_container.removeAllViews(); // destroy selectedAppUserType- or Difficulty-fragment
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        fragment_container.startAnimation(slideOutAnim);

        // The selection is applied at once, without waiting for the animation. The type of the
        // first element decides the kind: a list of AppUserType replaces the whole user-type
        // selection, while for Difficulty only element 0 is used. A null or empty list changes
        // nothing.
        if (list != null && list.size() > 0) {
            if (list.get(0) instanceof AppUserType) {
                // The list is copied into a new raw ArrayList, so later changes to the caller's
                // list do not affect the selection.
                selectedAppUserTypes = new ArrayList(list);
                tv_appUserType.setText(buildUserTypeStringName(selectedAppUserTypes));
            } else if (list.get(0) instanceof Difficulty) {
                selectedDifficulty = (Difficulty) list.get(0);
                tv_difficulty.setText(selectedDifficulty.getName());
            }
        }
    }
}
