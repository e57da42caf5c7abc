/*
 * Keeps the signed-in user's account state in shared preferences and runs the two-way user-store
 * sync with the server. The login dialog sends the entered email and password through
 * ServerAPIManager.login. On success, loginResponseCallback stores the credentials and authkey and
 * requests the profile, and profileResponseCallback stores the profile fields and reports to the
 * SuccessListener. getUserStore and putUserStore send the stored authkey, device key and device
 * model. Their static callbacks apply downloaded recipe-book or note actions to
 * LocalDocumentStore, record the store version per sync type, and ask MainActivityBase to schedule
 * the next round. The preference keys ("authkey", "email", "app_user_typs" and so on) are the
 * shared state read and written across these methods.
 */
package com.pelrivo.library.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.data.library.utils.realm.RealmInteger;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.cloudant.LocalDocumentStore;
import com.pelrivo.library.data.v2.Text;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.form.ProfileFormFragment;
import com.pelrivo.library.server.GetUserStoreResponse;
import com.pelrivo.library.server.PutUserStoreResponse;
import com.pelrivo.library.server.RecipeNote;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.server.ServerLoginResponse;
import com.pelrivo.library.server.ServerProfileResponse;
import com.pelrivo.library.server.UserActionResponse;

import io.realm.RealmQuery;
import io.realm.Realm;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileHelper {

    /**
     * Prefix of the did values in note actions; handleRecipeNotesSyncData strips it before parsing
     * the recipe id.
     */
    public static final String RECIPE_NOTES_DID_PREFIX = "recipes";
    private static final String PREF_KEY_USER_STORE_VERSION = "user_store_version_";
    private static final String USER_STORE_DEVICE_KEY = "user_store_device_key";
    private static final String TAG = ProfileHelper.class.getSimpleName();
    /**
     * Delay in milliseconds (60 * 1000 = one minute) before the next user-store fetch after a get
     * completes, whether or not it succeeded.
     */
    public static final long USER_STORE_REFRESH_INTERVAL = 60 * 1000;

    /**
     * Used for every dialog, toast and preference access; dialogs need an Activity here, and the
     * register button and post-login sync expect a MainActivityBase.
     */
    private Context context;
    private EditText et_email;
    private EditText et_password;
    /**
     * Copied from the fields when the login button is pressed, so loginResponseCallback saves
     * exactly the values that were sent.
     */
    private String email;
    private String password;
    /**
     * Kept so a successful login can close the dialog; on a failed login it stays open for another
     * try.
     */
    private AlertDialog loginDialog;
    private ProgressDialog progressDialog;
    /**
     * Set by showLoginDialog and notified only after the profile request finishes, not when the
     * login itself returns.
     */
    private SuccessListener successListener = null;

    /**
     * Creates a random device key once and keeps it in preferences, so later instances reuse the
     * same key in every user-store request.
     */
    public ProfileHelper(Context context) {
        this.context = context;
        if (!hasDeviceKey(context.getApplicationContext())) {
            setDeviceKey(context.getApplicationContext());
        }
    }

    /**
     * Returns "" when no key has been stored yet.
     */
    public String getDeviceKey(Context globalScopeContext) {
        return PreferencesHelper.getString(globalScopeContext, USER_STORE_DEVICE_KEY, "");
    }

    /**
     * Overwrites any existing key with a fresh random UUID string.
     */
    public void setDeviceKey(Context globalScopeContext) {
        PreferencesHelper.set(globalScopeContext, USER_STORE_DEVICE_KEY, UUID.randomUUID().toString());
    }

    public boolean hasDeviceKey(Context globalScopeContext) {
        return PreferencesHelper.contains(globalScopeContext, USER_STORE_DEVICE_KEY);
    }

    public String getDeviceDescription() {
        return Build.MODEL;
    }

    /**
     * Login state is only whether a non-empty authkey is stored; deleteServerProfileData clears it
     * to "", which makes this false.
     */
    public boolean isLoggedIn() {
        return StringUtils.isNotEmpty(PreferencesHelper.getString(context, "authkey"));
    }

    /**
     * Handles the login reply: no body means an HTTP-level failure, a non-zero error is a server
     * rejection, and error 0 is success.
     */
    private Callback<ServerLoginResponse> loginResponseCallback = new Callback<ServerLoginResponse>() {
        @Override
        public void onResponse(Call<ServerLoginResponse> call, Response<ServerLoginResponse> response) {
            if (response.body() == null) {
                Log.i(TAG, "loginResponseCallback error http " + response.code());
                Toast.makeText(context, context.getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
            } else if (response.body().error != 0){
                Log.i(TAG, "loginResponseCallback error " + response.body().error + " " + response.body().errDescr);
                // Error -105 shows the login-error alert and -106 the account-not-confirmed alert;
                // any other code only shows a toast.
                if (response.body().error == -105){
                    AlertDialogHelper.showAlert(context, context.getString(R.string.alert_title_error), context.getString(R.string.profile_dialog_message_error_login));
                } else if (response.body().error == -106){
                    AlertDialogHelper.showAlert(context, context.getString(R.string.alert_title_error), context.getString(R.string.profile_dialog_message_error_account_not_confirmed));
                }
                else {
                    Toast.makeText(context, context.getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
                }
            } else {
                // The authkey is saved before getProfile is called, so isLoggedIn and getAuthKey
                // already report the new session while the profile request is in flight.
                Log.i(TAG, "loginResponseCallback success");
                saveProfilePassword(password);
                saveProfileEmail(email);
                saveProfileAuthKey(response.body().authkey);
                // The SuccessListener is notified from profileResponseCallback, once this request
                // completes.
                ServerAPIManager.getInstance(context).getProfile(response.body().authkey, profileResponseCallback);

                loginDialog.cancel();

                // Starts uploading queued user-store changes only when the helper was built with a
                // MainActivityBase.
                if (context instanceof MainActivityBase) {
                    ((MainActivityBase) context).putUserStoreSync();
                }
            }
            // Reached on every onResponse branch, so the progress dialog shown on submit is always
            // closed.
            progressDialog.cancel();
        }

        @Override
        public void onFailure(Call<ServerLoginResponse> call, Throwable t) {
            Log.i(TAG, "onFailure loginResponseCallback error: " + t.getMessage());
            AlertDialogHelper.showAlert(context, context.getString(R.string.alert_title_error), context.getString(R.string.profile_dialog_message_error_login));
            progressDialog.cancel();
        }
    };

    /**
     * On success copies the profile fields into preferences via saveServerProfileData and reports
     * true; a missing body, non-zero error or network failure reports false.
     */
    private Callback<ServerProfileResponse> profileResponseCallback = new Callback<ServerProfileResponse>() {
        @Override
        public void onResponse(Call<ServerProfileResponse> call, Response<ServerProfileResponse> response) {
            // A null body and a non-zero error are handled alike; the log shows the HTTP code in
            // the first case and the server error in the second.
            if (response.body() == null || response.body().error != 0){
                Log.i(TAG, "profileResponseCallback error " + (response.body() != null ? response.body().error : response.code()));
                if (successListener != null) {
                    successListener.onLoginDone(false);
                }
            } else {
                Log.i(TAG, "profileResponseCallback success " + response.body().difficulty + " - " + response.body().app_user_typ);
                saveServerProfileData(response.body().id_user, response.body().firstname, response.body().lastname, response.body().city, response.body().phone, response.body().difficulty, response.body().app_user_typ, response.body().email);
                if (successListener != null) {
                    successListener.onLoginDone(true);
                }
            }
        }

        @Override
        public void onFailure(Call<ServerProfileResponse> call, Throwable t) {
            Toast.makeText(context, context.getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
            Log.i(TAG, "profileResponseCallback error: " + t.getMessage());
            if (successListener != null) {
                successListener.onLoginDone(false);
            }
        }
    };

    /**
     * Builds the login dialog and keeps it, the two fields and the listener in instance fields
     * that the callbacks above use.
     */
    public void showLoginDialog(SuccessListener successListener) {
        this.successListener = successListener;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_login, null);
        alertBuilder.setView(dialogView);
        alertBuilder.setTitle(context.getString(R.string.button_login));
        alertBuilder.setMessage(context.getString(R.string.profile_dialog_message_login));
        et_email = (EditText) dialogView.findViewById(R.id.et_email_fragment_profile);
        et_password = (EditText) dialogView.findViewById(R.id.et_pw_fragment_profile_form);
        TextView tv_forgot_pw = (TextView) dialogView.findViewById(R.id.tv_forgot_pw_fragment_profile_form);
        // The whole text is one ClickableSpan that opens konsole_base_url + "/forgotpw" in an
        // external viewer.
        SpannableString ss_forgot_pw = new SpannableString("Passwort vergessen?");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                String url = context.getString(R.string.konsole_base_url) + "/forgotpw";
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                context.startActivity(i);
            }

            // Keeps the link colors from the default drawing but removes the underline.
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        ss_forgot_pw.setSpan(clickableSpan, 0, ss_forgot_pw.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv_forgot_pw.setText(ss_forgot_pw);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps; the transparent
        // highlight hides the pressed-state color.
        tv_forgot_pw.setMovementMethod(LinkMovementMethod.getInstance());
        tv_forgot_pw.setHighlightColor(Color.TRANSPARENT);
        // A null listener here, with the real listener attached after show(), keeps the dialog
        // from dismissing itself when validation fails or the login is rejected.
        alertBuilder.setPositiveButton(R.string.button_login, null);
        alertBuilder.setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Toggles the keyboard again so the one forced open after show() is hidden on
                // cancel.
                InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                dialog.cancel();
            }
        });
        loginDialog = alertBuilder.create();
        loginDialog.show();

        et_email.requestFocus();
        InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        // getButton returns the button only after show(), so this must stay after
        // loginDialog.show().
        loginDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty and the email must match Patterns.EMAIL_ADDRESS;
                // otherwise only a toast is shown and nothing is sent.
                if (StringUtils.isNotEmpty(et_email.getText().toString()) && StringUtils.isNotEmpty(et_password.getText().toString()) && Patterns.EMAIL_ADDRESS.matcher(et_email.getText().toString()).matches()) {
                    // Shown before the request starts; every outcome of loginResponseCallback
                    // closes it.
                    progressDialog = ProgressDialog.show(context, "", "");
                    email = et_email.getText().toString();
                    password = et_password.getText().toString();
                    ServerAPIManager.getInstance(context).login(email, password, loginResponseCallback);
                } else {
                    Toast.makeText(context, context.getString(R.string.profile_dialog_message_error_login), Toast.LENGTH_LONG).show();
                }

                InputMethodManager inputMgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        });
    }

    /**
     * Offers login, which opens showLoginDialog with the same listener, or registration, which
     * casts context to MainActivityBase to open ProfileFormFragment; that cast requires the helper
     * to have been created with such an activity.
     */
    public void showLoginRegisterChooserDialog(final SuccessListener loginSuccessListener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
        alertBuilder.setTitle(context.getString(R.string.profile_dialog_title_login_register_chooser));
        alertBuilder.setMessage(context.getString(R.string.profile_dialog_message_login_register_chooser));
        alertBuilder.setPositiveButton(R.string.button_login, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showLoginDialog(loginSuccessListener);
            }
        });
        alertBuilder.setNegativeButton(R.string.button_register, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ((MainActivityBase) context).openFullscreenFormTab(ProfileFormFragment.class);
            }
        });
        alertBuilder.setNeutralButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertBuilder.create().show();
    }

    /**
     * Reads the title and message from the first Text row whose type is "profile-creation-note"
     * and falls back to string resources when no such row exists.
     */
    public void showRegistrationDialog(final OnRegisterButtonClickedListener listener) {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);

        RealmQuery<Text> query = KonsoleDataManager.getInstance().getRealm().where(Text.class);
        query.equalTo("type", "profile-creation-note");
        Text note = query.findFirst();

        alertBuilder.setTitle(note != null ? note.getT() : context.getString(R.string.profile_dialog_title_registration));
        // The note's getS() value is rendered as HTML, while the fallback message is plain text.
        alertBuilder.setMessage(note != null ? Html.fromHtml(note.getS()) : context.getString(R.string.profile_dialog_message_registration));
        alertBuilder.setPositiveButton(context.getString(R.string.button_create_profile), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener runs before tracking and before the dialog closes; it must be
                // non-null.
                listener.onRegisterClicked();
                Application.getTrackingHelper().track("Mein Profil", "Profil_anlegen", "Sonstiges");
                dialog.cancel();
            }
        });
        alertBuilder.setNegativeButton(context.getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertBuilder.create().show();
    }

    public interface OnRegisterButtonClickedListener {
        void onRegisterClicked();
    }

    public interface SuccessListener {
        void onLoginDone(boolean success);
    }

    /**
     * id_user is written only when non-empty, so an empty id keeps the stored one; all other
     * fields are overwritten even with null.
     */
    public void saveServerProfileData(String id_user, String firstname, String lastname, String city, String phone, long difficulty, String app_user_typ, String email) {
        if (StringUtils.isNotEmpty(id_user)) {
            PreferencesHelper.set(context, "id", id_user);
        }
        PreferencesHelper.set(context, "firstname", firstname);
        PreferencesHelper.set(context, "lastname", lastname);
        PreferencesHelper.set(context, "city", city);
        PreferencesHelper.set(context, "phone", phone);
        // Narrowed to int for storage; a value outside the int range keeps only its low 32 bits.
        PreferencesHelper.set(context, "difficulty", (int) difficulty);
        PreferencesHelper.set(context, "app_user_typs", app_user_typ);
        PreferencesHelper.set(context, "email", email);
    }

    /**
     * Clears the authkey (which logs the user out), the stored password and the profile fields;
     * the stored "id" and the device key are left as they are.
     */
    public void deleteServerProfileData() {
        PreferencesHelper.set(context, "authkey", "");
        PreferencesHelper.set(context, "firstname", "");
        PreferencesHelper.set(context, "lastname", "");
        PreferencesHelper.set(context, "city", "");
        PreferencesHelper.set(context, "phone", "");
        PreferencesHelper.set(context, "difficulty", 0);
        PreferencesHelper.set(context, "app_user_typs", null);
        PreferencesHelper.set(context, "email", "");
        PreferencesHelper.set(context, "pw", "");
    }

    private void saveProfileAuthKey(String authkey) {
        PreferencesHelper.set(context, "authkey", authkey);
    }

    public String getAuthKey() {
        return PreferencesHelper.getString(context, "authkey", "");
    }

    public boolean hasAuthKey() {
        return StringUtils.isNotEmpty(PreferencesHelper.getString(context, "authkey", ""));
    }

    /**
     * Holds the activity weakly so a pending request does not keep it in memory; when it has been
     * collected, the data is still applied but the version is not saved and no next fetch is
     * scheduled.
     */
    static class GetUserStoreCallback implements Callback<GetUserStoreResponse> {
        private final WeakReference<Activity> weakReference;
        private final String syncType;
        /**
         * Null for any label other than "recipe" or "notes", in which case downloaded data is
         * ignored.
         */
        private final SyncType syncTypeEnum;

        public GetUserStoreCallback(Activity activity, String syncType) {
            this.weakReference = new WeakReference<>(activity);
            this.syncType = syncType;
            this.syncTypeEnum = SyncType.getSyncType(syncType);
        }

        @Override
        public void onResponse(Call<GetUserStoreResponse> call, Response<GetUserStoreResponse> response) {
            Log.d("UserStore", "GetUserStore - onResponse :: " + response.toString());
            Activity activity = weakReference.get();
            // The version is saved after any error-free reply, even one with an empty data list,
            // so the next fetch starts from it.
            if (response.body() != null && response.body().error == 0) {
                com.pelrivo.library.server.GetUserStoreResponse userStoreResponse = response.body();
                if (userStoreResponse.data != null && userStoreResponse.data.size() > 0) {
                    if (syncTypeEnum == SyncType.RECIPE_BOOK) {
                        handleRecipeCookBookSyncData(userStoreResponse.data);
                    } else if (syncTypeEnum == SyncType.RECIPE_NOTES) {
                        handleRecipeNotesSyncData(userStoreResponse.data);
                    }
                }
                if (activity != null) {
                    Application.getProfileHelper().setUserStoreVersion(activity.getApplicationContext(), syncType, userStoreResponse.ver);
                }
            }
            // Reschedules the fetch for this sync type one USER_STORE_REFRESH_INTERVAL later after
            // any reply, successful or not.
            if (activity != null) {
                MainActivityBase home = (MainActivityBase) activity;
                home.getUserStoreSyncForType(home.getHandlerWhatForSyncType(SyncType.getSyncType(syncType)), syncType, USER_STORE_REFRESH_INTERVAL);
            }
        }

        @Override
        public void onFailure(Call<GetUserStoreResponse> call, Throwable t) {
            Log.e("UserStore", "GetUserStore - onFailure :: " + t.getMessage());
            Activity activity = weakReference.get();
            if (activity != null) {
                MainActivityBase home = (MainActivityBase) activity;
                home.getUserStoreSyncForType(home.getHandlerWhatForSyncType(SyncType.getSyncType(syncType)), syncType, USER_STORE_REFRESH_INTERVAL);
            }
        }
    }

    /**
     * The local version goes over the wire as a decimal string, together with the authkey, device
     * key, model and sync type label.
     */
    public void getUserStore(Activity activity, String syncType, int version) {
        ServerAPIManager.getInstance(activity.getApplicationContext()).getUserStore(getAuthKey(), String.valueOf(version), getDeviceKey(activity.getApplicationContext()), getDeviceDescription(), syncType, new GetUserStoreCallback(activity, syncType));
    }


    /**
     * Tracks one queued UserStoreSync row by its id, so the row can be removed only once the
     * server has accepted it.
     */
    static class PutUserStoreCallback implements Callback<com.pelrivo.library.server.PutUserStoreResponse> {
        private final WeakReference<Activity> weakReference;
        private final String syncType;
        private final long userStoreRowId;

        PutUserStoreCallback(Activity activity, String syncType, long userStoreRowId) {
            this.weakReference = new WeakReference<>(activity);
            this.syncType = syncType;
            this.userStoreRowId = userStoreRowId;
        }

        @Override
        public void onFailure(Call<com.pelrivo.library.server.PutUserStoreResponse> call, Throwable t) {
            Log.e("UserStore", "PutUserStore - onFailure :: " + t.getMessage());
            Activity activity = weakReference.get();
            if (activity != null) {
                MainActivityBase home = (MainActivityBase) activity;
                // A network failure retries the upload after 10 * 1000 ms (10 seconds) and leaves
                // the queued row in place.
                home.putUserStoreSync(10 * 1000);
            }
        }

        @Override
        public void onResponse(Call<com.pelrivo.library.server.PutUserStoreResponse> call, Response<com.pelrivo.library.server.PutUserStoreResponse> response) {
            Log.d("UserStore", "PutUserStore - onResponse :: " + response.toString());
            final Activity activity = weakReference.get();

            // Only an error-free reply deletes the row; the delete runs as a synchronous Realm
            // transaction before the next upload is started.
            if (response.body() != null && response.body().error == 0) {

                KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmQuery<UserStoreSync> query = realm.where(UserStoreSync.class);
                        query.equalTo("id", userStoreRowId);
                        query.findAll().deleteAllFromRealm();
                    }
                });

                // Uploads continue right away, and a fetch for the same sync type is scheduled
                // after 1000 ms so the local copy picks up the new server version.
                if (activity != null) {
                    MainActivityBase mainActivity = (MainActivityBase) activity;
                    mainActivity.putUserStoreSync();
                    mainActivity.getUserStoreSyncForType(mainActivity.getHandlerWhatForSyncType(ProfileHelper.SyncType.getSyncType(syncType)), syncType, 1000);
                }
            } else if (activity != null) {
                MainActivityBase mainActivity = (MainActivityBase) activity;
                mainActivity.putUserStoreSync(10 * 1000);
            }
        }
    }

    /**
     * userStoreRowId identifies the local queued row; did, last_action and data are sent as given.
     */
    public void putUserStore(Activity activity, long userStoreRowId, String syncType, String did, String last_action, String data) {
        ServerAPIManager.getInstance(activity.getApplicationContext()).putUserStore(getAuthKey(), getDeviceKey(activity.getApplicationContext()), getDeviceDescription(), syncType, did, last_action, data, new PutUserStoreCallback(activity, syncType, userStoreRowId));
    }

    /**
     * The constant names are compared as strings with each action's last_action; any other value
     * is ignored by both sync handlers.
     */
    public enum Action {
        I, U, D
    }

    /**
     * Each constant carries the label used as the sync type string in requests, callbacks and
     * preference keys.
     */
    public enum SyncType {
        RECIPE_BOOK("recipe"), RECIPE_NOTES("notes");

        public final String label;

        private SyncType(String label) {
            this.label = label;
        }

        /**
         * Maps a label back to its constant and returns null for unknown labels; a null label
         * throws NullPointerException, because the switch is on a String.
         */
        public static SyncType getSyncType(String label) {
            switch (label) {
                case "recipe":
                    return RECIPE_BOOK;
                case "notes":
                    return RECIPE_NOTES;
            }
            return null;
        }

        /**
         * Returns null both for a null type and for a type without a mapped class.
         */
        public static Class getDataClassForSyncType(SyncType syncType) {
            if (syncType == null) {
                return null;
            }

            switch (syncType) {
                case RECIPE_BOOK:
                    return Recipe.class;
                case RECIPE_NOTES:
                    return RecipeNote.class;
            }

            return null;
        }

    }

    /**
     * Applies downloaded note actions in list order, so a later action for the same recipe wins.
     */
    private static void handleRecipeNotesSyncData(List<UserActionResponse> data) {
        if (data == null) {
            return;
        }

        for (UserActionResponse userActionResponse : data) {
            // the did holds the recipe id behind the notes prefix
            String id = StringUtils.removeStart(userActionResponse.did, RECIPE_NOTES_DID_PREFIX);
            // For example, did "recipes42" gives "42" and then 42. A did without the prefix is
            // parsed unchanged, and a null or non-numeric did leaves -1.
            long recipeId = -1;
            try {
                recipeId = Long.parseLong(id);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Ids that failed to parse, plus zero and negative ids, are skipped without touching
            // local data.
            if (recipeId <= 0) {
                continue;
            }

            if (StringUtils.equals(Action.I.toString(), userActionResponse.last_action) || StringUtils.equals(Action.U.toString(), userActionResponse.last_action)) {
                RecipeNote recipeNote = null;
                try {
                    // Any parse failure, including a null data value, is caught and leaves
                    // recipeNote null, so that action is skipped.
                    recipeNote = new Gson().fromJson(userActionResponse.data.toString(), RecipeNote.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (recipeNote != null) {
                    LocalDocumentStore.getInstance().setRecipeNote(String.valueOf(recipeId), recipeNote.getTxt());
                }

                // Notes are stored under RECIPE_NOTE_ID_PREFIX + id; the bare id is the recipe-book entry.
            } else if (StringUtils.equals(Action.D.toString(), userActionResponse.last_action)) {
                LocalDocumentStore.getInstance().deleteRecipeNote(LocalDocumentStore.RECIPE_NOTE_ID_PREFIX + recipeId);
            }
        }
    }

    /**
     * Applies downloaded recipe-book actions in list order; the did must be the plain numeric
     * recipe id, for example "42".
     */
    private static void handleRecipeCookBookSyncData(List<UserActionResponse> data) {
        if (data == null) {
            return;
        }

        // The RealmInteger adapter lets Recipe fields of that type be read from the JSON payload.
        Gson gson = new GsonBuilder().registerTypeAdapter(RealmInteger.class, new RealmIntegerSerializer()).create();

        for (UserActionResponse userActionResponse : data) {
            long recipeId = -1;
            try {
                recipeId = Long.parseLong(userActionResponse.did);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (recipeId <= 0) {
                continue;
            }

            if (StringUtils.equals(Action.I.toString(), userActionResponse.last_action) || StringUtils.equals(Action.U.toString(), userActionResponse.last_action)) {
                Recipe recipe = null;
                try {
                    recipe = gson.fromJson(userActionResponse.data.toString(), Recipe.class);
                    // The id taken from did replaces any id in the payload. If fromJson returns
                    // null, this call throws, the catch below takes it and recipe stays null, so
                    // nothing is saved.
                    recipe.setId(recipeId);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (recipe != null) {
                    LocalDocumentStore.getInstance().saveToRecipeBook(recipe);
                }

                // A recipe-book delete removes the recipe-book entry.
            } else if (StringUtils.equals(Action.D.toString(), userActionResponse.last_action)) {
                // Deletes by the decimal id string; no payload is read for this action.
                LocalDocumentStore.getInstance().deleteFromRecipeBook(String.valueOf(recipeId));
            }
        }
    }

    /**
     * The key is PREF_KEY_USER_STORE_VERSION plus the label, for example
     * "user_store_version_recipe", so each sync type keeps its own version.
     */
    public void setUserStoreVersion(Context globalScopeContext, String syncType, long version) {
        PreferencesHelper.set(globalScopeContext, PREF_KEY_USER_STORE_VERSION + syncType, version);
    }

    /**
     * Returns 0 when no version has been stored for this type yet.
     */
    public long getUserStoreVersion(Context globalsScopeContext, String syncType) {
        return PreferencesHelper.getLong(globalsScopeContext, PREF_KEY_USER_STORE_VERSION + syncType, 0l);
    }

    /**
     * Both SyncType constants, RECIPE_BOOK then RECIPE_NOTES.
     */
    public SyncType[] getUserStoreSupportedTypes() {
        return SyncType.values();
    }

    public String setUserType(String userType) {
        return PreferencesHelper.set(context, "app_user_typs", userType);
    }

    public String getUserType() {
        return PreferencesHelper.getString(context, "app_user_typs");
    }

    /**
     * Parses the comma-separated stored types into longs with -1 always first. For example, "3,7"
     * gives [-1, 3, 7]. An empty value splits to [""], fails to parse and gives [-1]. On a bad
     * entry, the values parsed before it are kept.
     */
    public ArrayList<Long> getUserTypeLongList() {
        ArrayList<Long> appUserTypes = new ArrayList<>();
        try {
            String[] appUserTypeArray = PreferencesHelper.getString(context, "app_user_typs", "").split(",");
            appUserTypes.add(-1l);
            for (String appUserType : appUserTypeArray) {
                appUserTypes.add(Long.valueOf(appUserType));
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return appUserTypes;
    }

    public int setDifficulty(int difficulty) {
        return PreferencesHelper.set(context, "difficulty", difficulty);
    }

    /**
     * Returns 0 when no difficulty has been stored.
     */
    public Integer getDifficulty() {
        return PreferencesHelper.getInteger(context, "difficulty", 0);
    }

    public String getProfileEmail() {
        return PreferencesHelper.getString(context, "email", "");
    }

    /**
     * Written by loginResponseCallback only after a successful login and cleared again by
     * deleteServerProfileData.
     */
    private void saveProfilePassword(String password) {
        PreferencesHelper.set(context, "pw", password);
    }

    private void saveProfileEmail(String email) {
        PreferencesHelper.set(context, "email", email);
    }
}
