/*
 * Base activity that owns the tab manager, back navigation, routing from intent extras and a
 * Handler-driven queue that syncs a user store with the profile helper. putUserStoreSync posts a
 * delayed PUT message; its callback sends the oldest pending UserStoreSync record, and once none
 * are left it posts a GET, which posts one fetch per supported type carrying that type's stored
 * version. The handler is created in onCreate, its messages are dropped in onPause, onStop and
 * onDestroy, and onResume starts the cycle again after one second. Subclasses must assign
 * tabManager during onCreate and provide the fullscreen form open and close methods.
 */
package com.pelrivo.library.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.NetworkConnectionHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.breakingpush.BreakingPush;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.cloudant.LocalDocumentStore;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.fragment.HomeFragment;
import com.pelrivo.library.util.ProfileHelper;
import com.pelrivo.tools.library.widgets.DynamicTabManager;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.Sort;

public abstract class MainActivityBase extends AppCompatActivity implements NetworkConnectionHelper.NetworkListener {
    // Extras
    public static final String EXTRA_ACTIVITY_CLASS = "ACTIVITY.CLASS";
    public static final String EXTRA_ACTIVITY_DATA = "ACTIVITY.DATA";
    public static final String EXTRA_ACTIVITY_TYPE = "ACTIVITY.TYPE";

    public static final String EXTRA_FRAGMENT_CLASS = "FRAGMENT.CLASS";
    public static final String EXTRA_FRAGMENT_DATA = "FRAGMENT.DATA";
    public static final String EXTRA_IS_FULLSCREEN = "FULLSCREEN";

    // Identifier
    public static final int PUT_USER_STORE_SYNC = 1;
    public static final int GET_USER_STORE_SYNC = 2;
    public static final int GET_USER_STORE_SYNC_RECIPE_BOOK = 3;
    public static final int GET_USER_STORE_SYNC_RECIPE_NOTES = 4;

    private static final String TAG = MainActivityBase.class.getSimpleName();

    // Variables
    protected DynamicTabManager tabManager = null;
    private boolean isPlayingVideo = false;
    private Handler userStoreSyncHandler = null;

    /**
     * Runs on the thread that created the handler (the main thread in onCreate). Work is skipped
     * while the activity is finishing or destroyed, or when the app is not in the foreground;
     * isDestroyed only exists from API 17, hence the version check. Every case also needs an auth
     * key. Returning true marks the message as handled.
     */
    private final Handler.Callback userStoreSyncCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(final Message msg) {
            if (!isFinishing() && Application.isAppInForeground()) {
                if ((Build.VERSION.SDK_INT < 17) || !isDestroyed()) {
                    switch (msg.what) {
                        case PUT_USER_STORE_SYNC:
                            if (Application.getProfileHelper().hasAuthKey()) {
                                checkAndSyncPendingUserStoreData();
                            }
                            break;

                        case GET_USER_STORE_SYNC:
                            if (Application.getProfileHelper().hasAuthKey()) {
                                getUserStoreSync();
                            }
                            break;

                        case GET_USER_STORE_SYNC_RECIPE_BOOK:
                        case GET_USER_STORE_SYNC_RECIPE_NOTES:
                            if (Application.getProfileHelper().hasAuthKey()) {
                                // Call sync
                                Application.getProfileHelper().getUserStore(MainActivityBase.this, (String) msg.obj, msg.arg1);
                            }
                            break;
                    }
                }
            }
            return true;
        }
    };

    /**
     * Takes the single oldest record by timestamp. Recipe-book records that are not deletions
     * (action D) get their data replaced by the full recipe JSON from the local document store. If
     * that leaves no data, the record is deleted by id and the next one is scheduled; otherwise
     * the record is passed to the profile helper's putUserStore.
     */
    private void checkAndSyncPendingUserStoreData() {
        Log.d(TAG, "checkAndSyncPendingUserStoreData");

        final RealmQuery<UserStoreSync> query = KonsoleDataManager.getInstance().getRealm().where(UserStoreSync.class);
        query.sort("timestamp", Sort.ASCENDING);
        final UserStoreSync userStoreSync = query.findFirst();

        if (userStoreSync != null) {
            String data = userStoreSync.getData();

            // Get actual recipe of notebook
            if (org.apache.commons.lang3.StringUtils.equals(userStoreSync.getTyp(), ProfileHelper.SyncType.RECIPE_BOOK.label)
                    && !org.apache.commons.lang3.StringUtils.equals(userStoreSync.getAction(), ProfileHelper.Action.D.toString())) {
                if (org.apache.commons.lang3.StringUtils.isNotEmpty(data) && (LocalDocumentStore.getInstance() != null)) {
                    data = LocalDocumentStore.getInstance().getRecipeJSONFromRecipeBook(data);
                }

                if (org.apache.commons.lang3.StringUtils.isEmpty(data)) {
                    KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                        @Override
                        public void execute(final Realm realm) {
                            if (realm == null) {
                                return;
                            }
                            final RealmQuery<UserStoreSync> query = realm.where(UserStoreSync.class);
                            query.equalTo("id", userStoreSync.getId());
                            query.findAll().deleteAllFromRealm();
                        }
                    });

                    // Entry has no data, so remove it and continue with the next one
                    putUserStoreSync();
                    return;
                }
            }
            Application.getProfileHelper().putUserStore(this, userStoreSync.getId(), userStoreSync.getTyp(), userStoreSync.getDid(), userStoreSync.getAction(), data);
        } else if (userStoreSyncHandler != null) {
            userStoreSyncHandler.removeMessages(GET_USER_STORE_SYNC);
            userStoreSyncHandler.sendEmptyMessageDelayed(GET_USER_STORE_SYNC, 500);
        }
    }

    /**
     * Extras are ignored when the activity was relaunched from recent apps, so an old intent does
     * not repeat its navigation. A fragment class extra has priority over an activity class extra.
     */
    protected void checkForExtras(final Intent intent) {
        final Bundle extras = intent.getExtras();

        // Handle fragment extras
        if ((extras != null) && extras.containsKey(EXTRA_FRAGMENT_CLASS) && ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)) {
            // Get data
            Object data = null;
            if (extras.containsKey(EXTRA_FRAGMENT_DATA)) {
                data = extras.get(EXTRA_FRAGMENT_DATA);
            }

            // A fullscreen request only takes effect while the first_start preference is still
            // true (default true); it is then set to false, so it opens once at most.
            if (extras.containsKey(EXTRA_IS_FULLSCREEN)) {
                // Check if it is first start
                if (PreferencesHelper.getBoolean(getApplicationContext(), "first_start", true)) {
                    // Show fragment and uncheck flag
                    PreferencesHelper.set(this, "first_start", false);
                    openFullscreenFormTab((Class<? extends Fragment>) extras.get(EXTRA_FRAGMENT_CLASS), data);
                }
            } else {
                // Show fragment
                final DynamicTabManager.TransitionRequest transitionRequest = tabManager.show((Class<? extends Fragment>) extras.get(EXTRA_FRAGMENT_CLASS));
                if (data != null) {
                    transitionRequest.setData(data);
                }
                transitionRequest.commit();
            }
        } else if ((extras != null) && extras.containsKey(EXTRA_ACTIVITY_CLASS) && ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)) {
            // Get data
            Object data = null;
            if (extras.containsKey(EXTRA_ACTIVITY_DATA)) {
                data = extras.get(EXTRA_ACTIVITY_DATA);
            }
            // Get type
            String type = "";
            if (extras.containsKey(EXTRA_ACTIVITY_TYPE)) {
                type = String.valueOf(extras.get(EXTRA_ACTIVITY_TYPE));
            }

            // Show gallery
            if (org.apache.commons.lang3.StringUtils.equals(type, "gallery")) {
                final Intent galleryIntent = new Intent(getBaseContext(), FullscreenGalleryActivity.class);
                galleryIntent.putExtra("ARTICLE_ID_KEY", String.valueOf(data));
                startActivity(galleryIntent);
            }
        }
    }

    public Fragment getCurrentFragment() {
        if (tabManager != null) {
            return tabManager.getCurrentFragment();
        }
        return null;
    }

    public String getCurrentTab() {
        return tabManager.getCurrentTab();
    }

    /**
     * Maps a sync type to its handler message code; null and types other than recipe book and
     * recipe notes give -1.
     */
    public int getHandlerWhatForSyncType(final ProfileHelper.SyncType syncType) {
        if (syncType == null) {
            return -1;
        }
        switch (syncType) {
            case RECIPE_BOOK:
                return GET_USER_STORE_SYNC_RECIPE_BOOK;
            case RECIPE_NOTES:
                return GET_USER_STORE_SYNC_RECIPE_NOTES;
        }
        return -1;
    }

    public DynamicTabManager getTabManager() {
        return tabManager;
    }

    public void getUserStoreSync() {
        Log.d(TAG, "getUserStoreSync");

        // Request sync for each supported type
        for (final ProfileHelper.SyncType syncType : Application.getProfileHelper().getUserStoreSupportedTypes()) {
            final String type = syncType.label;
            getUserStoreSyncForType(getHandlerWhatForSyncType(syncType), type, 200);
        }
    }

    /**
     * Does nothing while there is no handler (before onCreate or after onDestroy). Removing
     * earlier messages with the same code debounces: calls at 0 ms and 150 ms with a 200 ms delay
     * leave only the one due at 350 ms.
     */
    public void getUserStoreSyncForType(final int what, final String type, final long delay) {
        if (userStoreSyncHandler == null) {
            return;
        }

        final Message message = Message.obtain(userStoreSyncHandler);
        message.what = what;
        // The stored version is narrowed to int to fit into arg1.
        message.arg1 = (int) Application.getProfileHelper().getUserStoreVersion(this, type);
        message.obj = type;

        userStoreSyncHandler.removeMessages(what);
        userStoreSyncHandler.sendMessageDelayed(message, delay);
    }

    public void hideKeyBoard() {
        final InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * True only when the current fragment class is exactly HomeFragment; subclasses of it do not
     * count.
     */
    public boolean isInHomeTab() {
        return (tabManager.getCurrentFragmentClass() != null) && (tabManager.getCurrentFragmentClass() == HomeFragment.class);
    }

    public boolean isPlayingVideo() {
        return isPlayingVideo;
    }

    @Override
    public void networkAvailable() {
        // Do nothing
    }

    @Override
    public void networkUnavailable() {
        AlertDialogHelper.showAlert(this, getString(R.string.alert_title_no_connection), getString(R.string.alert_message_no_connection), null);
    }

    /**
     * Back goes first to the tab manager's own history; if that does not handle it, a non-home tab
     * falls back to home, and only back on home reaches the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (!tabManager.onBackPressed()) {
            if (!isInHomeTab()) {
                openHomeTab();
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The document store and profile helper are set up before anything else, since sync and
        // extras handling depend on them.
        LocalDocumentStore.init(getApplicationContext());
        Application.initializeProfileHelper(this);

        // Convert old appUserType setting
        if (PreferencesHelper.contains(this, "app_user_typ")) {
            final int typ = PreferencesHelper.getInteger(this, "app_user_typ");
            if (typ >= 0) {
                PreferencesHelper.set(this, "app_user_typs", String.valueOf(typ));
                PreferencesHelper.set(this, "app_user_typ", -1);
            }
        }

        // Created last; until here every scheduling method returns without doing anything.
        userStoreSyncHandler = new Handler(userStoreSyncCallback);
    }

    @Override
    protected void onDestroy() {
        // Pending messages are dropped and the handler is set to null, so later put or get calls
        // do nothing.
        userStoreSyncHandler.removeCallbacksAndMessages(null);
        userStoreSyncHandler = null;

        super.onDestroy();
        LocalDocumentStore.clear();
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);

        checkForExtras(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Undoes the registration made in onResume; the two calls must stay paired.
        unregisterReceiver(Application.getConnectionHelper());
        NetworkConnectionHelper.removeListener(this);

        // Pending sync work is dropped here and scheduled again by onResume.
        userStoreSyncHandler.removeCallbacksAndMessages(null);
        Application.getInstance().onActivityInBackground();
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(Application.getConnectionHelper(), Application.getConnectionIntentFilter());
        NetworkConnectionHelper.addListener(this);

        // Mark app as in foreground
        Application.getInstance().onActivityInForeground(this);

        // Coming back to the foreground always ends the playing-video state.
        if (isPlayingVideo()) {
            setIsPlayingVideo(false);
        }

        // Initiate user store sync
        putUserStoreSync(1000);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Track start
        Application.getTrackingHelper().onActivityStart(this);
        // Notifies the push library of the start and subscribes with null.
        BreakingPush.getInstance().onMainActivityStart();
        BreakingPush.getInstance().subscribe(null);
        Log.d(TAG, "try to bind gcm service");
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Track stop
        Application.getTrackingHelper().onActivityStop();
        // Also drops pending sync messages, since nothing is synced while stopped.
        userStoreSyncHandler.removeCallbacksAndMessages(null);
    }

    public void openFullscreenFormTab(final Class<? extends Fragment> fragmentClass) {
        openFullscreenFormTab(fragmentClass, null);
    }

    public abstract void openFullscreenFormTab(final Class<? extends Fragment> fragmentClass, final Object data);

    public void openHomeTab() {
        // Tabs are switched by name, using the fragment's simple class name.
        tabManager.changeTab(HomeFragment.class.getSimpleName());
    }

    public void putUserStoreSync() {
        putUserStoreSync(500);
    }

    public void setIsPlayingVideo(final boolean isPlayingVideo) {
        this.isPlayingVideo = isPlayingVideo;
    }

    /**
     * Debounced like the GET messages: calls at 0 ms and 300 ms with a 500 ms delay leave one PUT,
     * due at 800 ms.
     */
    public void putUserStoreSync(final long delay) {
        if (userStoreSyncHandler != null) {
            userStoreSyncHandler.removeMessages(PUT_USER_STORE_SYNC);
            userStoreSyncHandler.sendEmptyMessageDelayed(PUT_USER_STORE_SYNC, delay);
        }
    }

    public abstract void closeFullscreenFormFragment();
}
