/*
 * Drives a TabHost whose tab content is empty placeholder views, while the real fragments are
 * shown in a separate container. Each tab tag maps to a TabInfo holding an ordered array of
 * fragment classes. Index 0 is the tab's root fragment and higher indices are detail fragments,
 * created on first use and later detached and re-attached rather than recreated. onTabChanged,
 * called by the host or directly by changeTab when there is no host, detaches the previous tab's
 * fragments and attaches the new tab's fragment. showDetails and closeDetails move between indices
 * within the selected tab. Animation ids passed to the overloads are stored in shared fields and
 * reset by the next transaction that applies them.
 */
package com.pelrivo.tools.library.widgets;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.pelrivo.tools.library.utils.LibLog;

import java.util.HashMap;
import java.util.Map;

/**
 * Manages ConfigurableTabHost based tabs and their detail fragments.
 *
 * @see TabHost
 */
public class TabsAndDetailsManager implements TabHost.OnTabChangeListener {

    private static final String TAG = TabsAndDetailsManager.class.getSimpleName();
    private FragmentActivity activity = null;
    /**
     * May be null, in which case tabs come only from addTabInfo and are switched by changeTab
     * calling onTabChanged directly.
     */
    private ConfigurableTabHost tabHost = null;
    private int containerId;
    private IIndicatorFactory indicatorFactory = null;
    /**
     * When true, reselecting the current tab returns it to index 0. The constructor rejects this
     * with a host that is not reclickable.
     */
    private boolean closeDetailsOnTabHit = false;

    /**
     * Tab tag to tab state. onTabChanged logs and ignores tags missing here.
     */
    private HashMap<String, TabInfo> mTabs = null;
    /**
     * The selected tab, null until a tab with fragment classes is first selected. showDetails and
     * the closeDetails methods dereference it, so they need a tab selected first.
     */
    private TabInfo lastTab = null;

    /**
     * Pending animation flag set by setCustomAnimation and cleared once a transaction uses it.
     */
    private boolean isCustomAnimation;
    private int enterAnimation;
    private int exitAnimation;

    /**
     * Produces zero-size empty views for tab content, because fragments go into containerId rather
     * than the host's content area. addTab also uses it for the indicator when the factory returns
     * none.
     */
    class DummyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        public DummyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /**
     * Only the host's tabs are cleared; mTabs and lastTab are left as they are.
     */
    public void clearAllTabs() {
        for (Map.Entry<String, TabInfo> cur : mTabs.entrySet()) {
            TabInfo tab = cur.getValue();
        }
        if (tabHost != null) {
            tabHost.clearAllTabs();
        }
    }

    /**
     * Registers a tab without a host tab, for use with changeTab. A repeated tag replaces the
     * previous TabInfo.
     */
    public void addTabInfo(String tag, Class<?>[] classes, Bundle args, RefreshOn refreshOn) {
        TabInfo info = new TabInfo(tag, classes, args, refreshOn);
        mTabs.put(tag, info);
    }

    public IIndicatorFactory getIndicatorFactory() {
        return indicatorFactory;
    }

    /**
     * Both index getters read the host's current tab and so need a non-null tabHost.
     */
    public int getTabIndex() {
        return tabHost.getCurrentTab();
    }

    public int getCurrentTabIndex() {
        return tabHost.getCurrentTab();
    }

    /**
     * Interface to notify if the tab are changed.
     */
    public interface OnTabSelectListener {
        /**
         * Called then tab is selected.
         *
         * @param tabTag
         *                the tab tag.
         * @return true to ignore the tab selection
         */
        boolean onTabSelected(String tabTag);
    }

    /**
     * State of one tab: its classes, the fragments created for them and the index of the visible
     * one. Fragments are tagged in the fragment manager as tag plus index, for example "home" and
     * 1 give "home1". This lets the constructor pick up instances the fragment manager already
     * holds.
     */
    class TabInfo {
        private String tag = null;

        private Class<?> fragmentClasses[] = null;
        private Fragment fragments[] = null;
        private int fragmentsIndex = 0;
        private Bundle args = null;
        private RefreshOn refreshOn = RefreshOn.NONE;

        public TabInfo(String tabTag, Class<?>[] classes, Bundle args, RefreshOn refreshOn) {
            this.tag = tabTag;
            this.fragmentClasses = classes;
            this.args = args;
            this.refreshOn = refreshOn;
            this.fragmentsIndex = 0;
            if (classes != null) {
                this.fragments = new Fragment[classes.length];
                for (int index = 0; index < classes.length; index++) {
                    this.fragments[index] = activity.getSupportFragmentManager().findFragmentByTag(tabTag + index);

                    // detach a fragment restored by the fragment manager
                    Fragment curFrag = this.fragments[index];
                    // A fragment found already attached is detached so that only a later
                    // attachFragment decides what is visible. commitAllowingStateLoss lets this
                    // commit go through even after the activity state has been saved.
                    if ((curFrag != null && !curFrag.isDetached())) {
                        FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        ft.detach(fragments[index]);
                        ft.commitAllowingStateLoss();
                    }
                }
            }
        }

        /**
         * Resets the index to 0, so returning to this tab shows its root fragment again.
         */
        private void detachFragments(FragmentTransaction ft) {
            for (int index = 0; index < fragments.length; index++) {
                if (fragments[index] != null && !fragments[index].isDetached()) {
                    ft.detach(fragments[index]);
                }
            }
            this.fragmentsIndex = 0;
        }

        /**
         * A tab has details only when more than one class is configured.
         */
        private boolean hasDetailView() {
            return fragmentClasses.length > 1;
        }

        /**
         * Shows a fragment with the given index in this tab.
         *
         * @param index the new selected fragment index
         */
        private void showFragmentInCurrentTab(int index, boolean skipData, Object... objects) {
            LibLog.d(TAG, "show view " + fragmentClasses[index].getName());

            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            // Stored animations are applied once and then reset, so later transactions run without
            // them.
            if (isCustomAnimation) {
                transaction.setCustomAnimations(enterAnimation, exitAnimation);
                isCustomAnimation = false;
                enterAnimation = 0;
                exitAnimation = 0;
            }

            // hide old visible fragment
            if (fragments[fragmentsIndex] != null) {
                transaction.detach(fragments[fragmentsIndex]);
            }

            // The index must move before attachFragment, which works on fragments[fragmentsIndex].
            fragmentsIndex = index;
            attachFragment(transaction,skipData, objects);

            transaction.commit();
            // Runs the transaction now so the new fragment is in place when this method returns.
            activity.getSupportFragmentManager().executePendingTransactions();
        }

        public void attachFragment(FragmentTransaction transaction,
                                   boolean skipData, Object... objects) {
            // Reached from onTabChanged with skipData false and no objects, so IFragmentData
            // fragments then receive an empty array.
            boolean isNewFragment = fragments[fragmentsIndex] == null;
            if (isNewFragment) {
                fragments[fragmentsIndex] = Fragment.instantiate(activity,
                        fragmentClasses[fragmentsIndex].getName(), args);
            }
            // give data to interested fragments
            if (!skipData && fragments[fragmentsIndex] instanceof IFragmentData) {
                ((IFragmentData) fragments[fragmentsIndex]).setData(objects);
            }
            // The tab tag is handed over on every attach, not only at creation.
            if (fragments[fragmentsIndex] instanceof IFragmentTag) {
                ((IFragmentTag) fragments[fragmentsIndex]).setTag(tag);
            }

            // attach to show
            if (isNewFragment) {
                // The tag plus index name is what the TabInfo constructor later looks up.
                transaction.add(containerId,
                        fragments[fragmentsIndex], tag + fragmentsIndex);
            } else {
                transaction.attach(fragments[fragmentsIndex]);
            }
        }

        /**
         * Closes the details view of the current tab.
         */
        public void closeDetails() {
            // Steps back one index, for example from 2 to 1, without sending data. Callers first
            // check inDetailView, which keeps the index at 1 or above, so the result is never
            // negative.
            showFragmentInCurrentTab(fragmentsIndex - 1, true);
        }

        /**
         * Gets the currently visible fragment in this tab.
         *
         * @return The fragment.
         */
        @SuppressWarnings("unused")
        public Fragment getCurrentFragment() {
            return fragments[fragmentsIndex];
        }

        @SuppressWarnings("unused")
        public int getCurrentFragmentIndex() {
            return fragmentsIndex;
        }

        public boolean inDetailView() {
            return fragmentsIndex != 0;
        }

        /**
         * Shows the fragment at the given index directly, without sending data.
         */
        public void closeDetails(int enterAnim) {
            showFragmentInCurrentTab(enterAnim, true);
        }
    }

    /**
     * Registers itself as the host's listener, so host tab changes arrive in onTabChanged.
     */
    public TabsAndDetailsManager(FragmentActivity activity,
                                 ConfigurableTabHost tabHost, int containerId, IIndicatorFactory indicatorFactory,
                                 boolean closeDetailsOnTabHit) {
        this.activity = activity;
        this.tabHost = tabHost;
        this.containerId = containerId;
        this.indicatorFactory = indicatorFactory;
        this.closeDetailsOnTabHit = closeDetailsOnTabHit;

        this.mTabs = new HashMap<String, TabInfo>();

        if (tabHost != null) {
            tabHost.setOnTabChangedListener(this);
        } else {
            LibLog.i(TAG, "created TabsAndDetailsManager without tab host => only addTabInfoAvailable");
        }

        // Throws IllegalStateException when closeDetailsOnTabHit is requested with a host that is
        // not reclickable.
        if (closeDetailsOnTabHit && tabHost != null && !tabHost.isReclickable()) {
            throw new IllegalStateException(
                    "can't use closeDetailsOnTabHit if tab host is not set to be recklickable");
        }
    }

    /**
     * The objects go to the target fragment's setData. A tab with a single class only logs and
     * shows nothing.
     */
    public void showDetails(int index, Object... objects) {
        LibLog.v(TAG, "enter showDetails(" + index + "|" + objects.length + ")");
        if (lastTab.hasDetailView()) {
            lastTab.showFragmentInCurrentTab(index, false, objects);
        } else {
            LibLog.w(TAG, "showDetails called for \"" + lastTab.tag
                    + "\" but has now detail view");

        }
    }

    /**
     * Closes the details view of the current tab.
     */
    public void closeDetails() {
        // Does nothing while the tab shows its root fragment.
        if (lastTab.inDetailView()) {
            lastTab.closeDetails();
        }
    }

    /**
     * Gets the tab tag of the currently selected (visible) tab.
     *
     * @return Current tab tag.
     */
    public String getCurrentTabTag() {
        return lastTab == null ? null : lastTab.tag;
    }

    public int getCurrentFragmentIndex() {
        return lastTab == null ? 0 : lastTab.getCurrentFragmentIndex();
    }

    /**
     * The animation is stored, not applied. If the next call makes no transaction, such as
     * closeDetails at the root, it stays pending for a later one.
     */
    private void setCustomAnimation(int enter, int exit) {
        isCustomAnimation = true;
        enterAnimation = enter;
        exitAnimation = exit;
    }

    /**
     * Shows a details view for the current tab.
     *
     * @param index
     *                  The index of the fragment to show in this tab. 0 resets the view
     *                  to the root view of this tab (i.e. the first fragment in the
     *                  provided fragments)
     */
    public void showDetails(int index, int enter, int exit,
                            Object... objects) {
        setCustomAnimation(enter, exit);
        showDetails(index, objects);
    }

    /**
     * Closes the details view of the current tab.
     */
    public void closeDetails(int enter, int exit) {
        setCustomAnimation(enter, exit);
        closeDetails();
    }

    /**
     * Acts only in a detail view and jumps straight to the given index, for example 0 for the
     * root.
     */
    public void closeDetails(int index) {
        if (lastTab.inDetailView()) {
            lastTab.closeDetails(index);
        }
    }

    public void closeDetails(int index, int enter, int exit) {
        setCustomAnimation(enter, exit);
        closeDetails(index);
    }

    /**
     * Switches to a given tab.
     *
     * @param tag
     *                  Tab tag.
     */
    public void changeTab(String tag, int enter, int exit) {
        setCustomAnimation(enter, exit);
        changeTab(tag);
    }

    /**
     * Switches to a given tab.
     *
     * @param tag
     *                  Tab tag.
     */
    public void changeTab(String tag) {
        // Without a host, the change is applied directly. With a host, the host reports the change
        // through the listener set in the constructor.
        if (tabHost == null) {
            onTabChanged(tag);
            return;
        }
        tabHost.setCurrentTabByTag(tag);
    }

    /**
     * Needs a non-null tabHost and indicatorFactory. The indicator comes from the factory using
     * data, with an empty view as fallback, and the content is always a placeholder.
     */
    public void addTab(TabHost.TabSpec tabSpec, Map<String, Object> data, Class<?>[] classes,
                       Bundle args, RefreshOn refreshOn) {
        String tag = tabSpec.getTag();
        DummyTabFactory factory = new DummyTabFactory(activity);
        View indicatorView = indicatorFactory.getIndicatorView(data);
        tabSpec.setIndicator(indicatorView == null ? factory.createTabContent(tag) : indicatorView);
        tabSpec.setContent(factory);
        TabInfo tabInfo = new TabInfo(tag, classes, args, refreshOn);
        mTabs.put(tag, tabInfo);
        tabHost.addTab(tabSpec, classes==null);
    }

    public Fragment getCurrentFragment() {
        return lastTab == null ? null: lastTab.getCurrentFragment();
    }

    @Override
    public void onTabChanged(String tabId) {
        TabInfo newFragment = mTabs.get(tabId);
        if (newFragment != null) {
            if (activity instanceof OnTabSelectListener) {
                if (((OnTabSelectListener) activity).onTabSelected(tabId)) {
                    LibLog.w(TAG, "OnTabSelected returned true so ignoring tab selection");
                    return;
                }
            }

            // TabInfo objects are compared by identity, so a reselected tab skips the fragment
            // switch.
            if (lastTab != newFragment) { // not re-selected tab
                if (newFragment.fragmentClasses != null) {
                    FragmentTransaction ft = activity.getSupportFragmentManager()
                            .beginTransaction();
                    if (isCustomAnimation) {
                        ft.setCustomAnimations(enterAnimation, exitAnimation);
                        isCustomAnimation = false;
                        enterAnimation = 0;
                        exitAnimation = 0;
                    }
                    if (lastTab != null) {
                        lastTab.detachFragments(ft);
                    }
                    if (newFragment != null) {
                        newFragment.attachFragment(ft,false);
                    }
                    // lastTab is updated before the commit so later calls see the new tab.
                    lastTab = newFragment;
                    ft.commit();

                    activity.getSupportFragmentManager().executePendingTransactions();
                }

            } else if (closeDetailsOnTabHit) { // re-selected tab and close
                // views on tab hit

                closeDetails(0);

            }

            // The activity is told only after the fragments are switched. An unknown tag never
            // reaches it.
            if (activity instanceof TabHost.OnTabChangeListener) {
                ((TabHost.OnTabChangeListener) activity).onTabChanged(tabId);
            }
        } else {
            // can only happen if customer data contains wrong target tab
            LibLog.w(TAG, "can't found tab with tag '" + tabId + "'. "
                    + "this can occur, if customer data contains wrong tab targets");
        }
    }

    public boolean inDetailView() {
        return lastTab != null && lastTab.inDetailView();
    }

    public enum RefreshOn {
        ALL_FRAGMENTS, ONLY_LOAD, MAIN_FRAGMENT, NONE
    }

    /**
     * Receives the objects passed to showDetails, and an empty array when attached by a tab
     * switch.
     */
    public interface IFragmentData {
        void setData(Object... objects);
    }

    /**
     * Receives the tag of the tab that owns the fragment, each time it is attached.
     */
    public interface IFragmentTag {
        void setTag(String tag);
    }

}
