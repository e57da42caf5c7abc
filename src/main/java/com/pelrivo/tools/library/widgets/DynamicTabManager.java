package com.pelrivo.tools.library.widgets;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrivo.tools.library.utils.LibLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * DynamicTabManager is called to help manage a set of objects  Tab . The Tab correspond to UI elements , like buttons .
 * A tab is clickable so user can switch to another tab.
 * <p>
 * Each tab manage a tree of fragment , which is like a stack : adding a piece of fragment to the current tab will push it
 * onto the tab stack.
 */

public class DynamicTabManager {


    private static final String TAG = DynamicTabManager.class.getSimpleName();
    private int containerID;
    private OnFragmentChangeListener onFragmentChangeListener;
    private Tab currentTab;
    private boolean clearHistory;
    private FragmentManager fragmentManager;
    private AppCompatActivity hostActivity;
    private OnTabChangeListener onTabChangeListener;
    private boolean resetOnReClick;
    private Map<String, Tab> tabs;
    /**
     * One instance per fragment class, shared by all tabs and reused on every later show of that
     * class.
     */
    private Map<Class<? extends Fragment>, Fragment> fragments;
    /**
     * Per-tab history keyed by tag, whose top is the fragment shown in that tab. Every added tab
     * gets one, so lookups with a registered tag never return null.
     */
    private Map<String, Stack<Class<? extends Fragment>>> tabStack;


    /**
     * Constructor of the DynamicTabManager
     *
     * @param hostActivity  the activity which will host the Tab Manager
     * @param containerID the id of the view that will contain the Fragments
     */
    public DynamicTabManager(AppCompatActivity hostActivity, int containerID) {

        this.hostActivity = hostActivity;
        this.containerID = containerID;
        this.resetOnReClick = false;
        this.clearHistory = false;
        tabs = new HashMap();
        fragments = new HashMap<Class<? extends Fragment>, Fragment>();
        tabStack = new HashMap<>();
        fragmentManager = hostActivity.getSupportFragmentManager();

        // check if there is a Fragment placed by default in the layout and take it out
        Fragment fragment = fragmentManager.findFragmentById(containerID);
        if (fragment != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(fragment);
            transaction.commitNow();
        }


    }

    /**
     * Commit a transition to switch from a fragment to another
     *
     * @param transition The transition description
     * @return true if succeeded
     */
    private boolean commitInternal(TransitionRequest transition) {

        // check if the fragment is already present in the map
        boolean fragmentPresent = fragments.containsKey(transition.fragmentClass);

        // keep the reference in case we need the reinitialize it
        if (!fragmentPresent) {

            // Created only on the first use of the class. Later transitions reattach this same
            // instance.
            fragments.put(transition.fragmentClass, Fragment.instantiate(hostActivity, transition.fragmentClass.getName()));

        }

        // get the new fragment reference
        Fragment newFragment = fragments.get(transition.fragmentClass);

        // change the fragment state to inactive
        if (fragments.get(transition.oldFragmentClass) instanceof IFragmentState) {
            ((IFragmentState) fragments.get(transition.oldFragmentClass)).onVisibilityChange(false);
        }

        // transfer objects if the fragment support this functionality
        if (newFragment instanceof IFragmentData && transition.transferObjects != null && transition.transferObjects.length > 0) {
            ((IFragmentData) fragments.get(transition.fragmentClass)).onSetData(transition.transferObjects);
        }

        // prepare the new transaction
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // setup the animations
        if (transition.enterAnimation != 0 || transition.exitAnimation != 0) {
            transaction.setCustomAnimations(transition.enterAnimation, transition.exitAnimation);
        }


        // inform the callback owner that user want to switch to a new Fragment
        if (onFragmentChangeListener != null) {
            // commit() has already made fragmentClass the top of the current tab's stack, so the
            // second argument equals the first.
            onFragmentChangeListener.OnFragmentChanged(transition.fragmentClass, getCurrentFragmentClass());
        }

        if (transition.oldFragmentClass != null && fragments.containsKey(transition.oldFragmentClass)) {
            // hide the old fragment, which keeps it and its view alive
            transaction.hide(fragments.get(transition.oldFragmentClass));
        }

        // check if the fragment has been added once to the manage
        if (fragmentPresent) {
            // simply show the hidden fragment again
            transaction.show(newFragment);
        } else {

            transaction.add(containerID, newFragment);
        }


        // Any exception leaves the result false. The stack push done by commit() is not undone,
        // and onVisibilityChange(true) below still runs.
        boolean result;

        // try to perform the transaction
        try {

            transaction.commit();
            result = fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            result = false;
            Log.e(TAG, "Error while performing commit: " + e.getMessage());
        }

        if (newFragment instanceof IFragmentState) {
            ((IFragmentState) newFragment).onVisibilityChange(true);
        }

        return result;


    }


    /**
     * debug level
     *
     * @param level the log level
     */
    public static void setLogLevel(int level) {

        LibLog.setLogLevel(level);
    }


    /**
     * Show the specified fragment in the current Tab ( push the fragment into the Tab stack)
     *
     * @param fragment The fragment you want to show
     */
    private TransitionRequest showInternal(Class<? extends Fragment> fragment) {


        LibLog.v(TAG, "show - currentTab:" + (currentTab != null ? currentTab.getTag() : "NO TAB SELECTED") + " showing:" + fragment.getSimpleName());
        TransitionRequest transition = new TransitionRequest(fragment);

        return transition;
    }

    /**
     * add a Tab object to be managed by the manager
     *
     * @param tab the tab to add
     */
    public DynamicTabManager addTab(Tab tab) {
        // Registering wires the tab's views to changeTab. A tab with an existing tag replaces the
        // earlier one and gets a new empty history.
        tab.setTabManger(this);
        this.tabs.put(tab.getTag(), tab);
        this.tabStack.put(tab.getTag(), new Stack<>());

        return this;

    }

    /**
     * User code : change the current selected tab and show corresponding fragment
     *
     * @param newTabTag the tag of the tab to select
     */
    public void changeTab(String newTabTag) {

        if (tabs.containsKey(newTabTag)) {


            LibLog.v(TAG, "changeTab - new Tab: " + newTabTag);


            // With no current tab, the old tag is empty, and that same value is passed to the tab
            // listener.
            String curentTabTag = (currentTab != null) ? currentTab.getTag() : "";

            // get the tab which the user wants to switch to
            Tab newTab = tabs.get(newTabTag);

            // check if the user wants to reset the tab state on reclick
            if ((newTab.isResetOnReclick() || resetOnReClick) && newTabTag.equals(curentTabTag)) {
                // reset the state of the tab state

                TransitionRequest transition = showInternal(newTab.getFragmentClass());
                // Re-click with reset: the history is cleared below, so commit() pushes the root
                // fragment onto an empty stack.
                if (newTab.getData() != null) {
                    transition.setData(newTab.getData());
                }

                // check if we need to animate the fragment exit
                if (tabStack.get(newTabTag).size() > 1) {
                    // With a deeper history, the top fragment is set as the one to detach. With
                    // only the root, the cleared stack leaves commit() no old class to detach.
                    transition.setOldFragmentClass(tabStack.get(curentTabTag).peek());
                }

                // clear the history
                tabStack.get(newTabTag).clear();


                // commit the transition
                transition.commit();

            } else if (!newTabTag.equals(curentTabTag)) {


                if (newTab.isClearHistory() || clearHistory) {

                    tabStack.get(newTabTag).clear();
                }

                TransitionRequest transition;

                // if previously no Fragment was used with this Tab ( maybe we stored the fragment data )
                if (tabStack.get(newTabTag).isEmpty()) {
                    transition = showInternal(newTab.getFragmentClass());
                    if (newTab.getData() != null) {
                        transition.setData(newTab.getData());
                    }
                } else {
                    // simply show the previous Fragment
                    transition = showInternal(tabStack.get(newTabTag).peek());

                    // The tab's data is sent again only when the top is the root fragment. A
                    // detail fragment on top does not receive it.
                    if (tabStack.get(newTabTag).peek() == newTab.getFragmentClass()) {
                        if (newTab.getData() != null) {
                            transition.setData(newTab.getData());
                        }

                    }


                }

                if (currentTab != null) {

                    // The old tab's top fragment is detached, or the visible one when its history
                    // is empty, and its indicator is deselected.
                    currentTab.setSelected(false);
                    if (!tabStack.get(curentTabTag).empty()) {
                        transition.setOldFragmentClass(tabStack.get(curentTabTag).peek());
                    } else {
                        for (Map.Entry<Class<? extends Fragment>, Fragment> entry : fragments.entrySet()) {
                            if (entry.getValue().isAdded() && !entry.getValue().isHidden()) {
                                transition.setOldFragmentClass(entry.getKey());
                            }
                        }
                    }
                }


                // This must happen before commit(), which pushes onto the stack of currentTab.
                currentTab = newTab;


                // indicate to the view that this tab is the new selected
                currentTab.setSelected(true);

                // On failure, selection reverts to the previous tab, or to none. The new tab's
                // stack may already hold the pushed class.
                if (!transition.commit()) {

                    LibLog.e(TAG, "error while changing the tab : " + newTabTag);

                    // commit failed , revert to the situation before switching the tab
                    currentTab.setSelected(false);


                    if (tabs.containsKey(curentTabTag)) {
                        currentTab = tabs.get(curentTabTag);
                        currentTab.setSelected(true);
                    } else {
                        currentTab = null;

                    }


                }
            }


            // Runs for every registered tag, including re-clicks and failed switches. It receives
            // the resulting tab, which may differ from the requested one.
            if (onTabChangeListener != null) {
                onTabChangeListener.OnTabChanged(currentTab != null ? currentTab.getTag() : "", curentTabTag);
            }


        } else {
            LibLog.e(TAG, newTabTag + " is not registered as a tab.");
        }

    }


    /**
     * get the current Fragment instance
     *
     * @return the Fragment
     */
    public Fragment getCurrentFragment() {

        Class<? extends Fragment> fragmentClass = getCurrentFragmentClass();

        if (fragmentClass != null && fragments.containsKey(fragmentClass)) {
            return fragments.get(fragmentClass);
        } else {
            return null;
        }

    }

    /**
     * get the current Fragment class
     *
     * @return the Fragment
     */
    public Class<? extends Fragment> getCurrentFragmentClass() {


        // Null when no tab is selected or its history is empty.
        if (currentTab == null || !tabStack.containsKey(currentTab.getTag()) || tabStack.get(currentTab.getTag()).empty()) {
            return null;
        }

        return tabStack.get(currentTab.getTag()).peek();

    }

    /**
     * get the current selected tab
     *
     * @return the Tab
     */
    public String getCurrentTab() {


        if (currentTab == null) {
            return "";
        } else {
            return currentTab.getTag();
        }

    }


    /**
     * "Detail" means the current tab holds more than its root fragment in its history.
     */
    public boolean isCurrentTabInDetail() {

        if (currentTab == null || !tabStack.containsKey(currentTab.getTag())) {

            return false;
        }

        if (tabStack.get(currentTab.getTag()).size() > 1) {

            return true;

        }

        return false;
    }

    /**
     * Called by the parent's activity onBackPressed method
     *
     * @return true if the event was handled by the fragment
     */
    public boolean onBackPressed() {


        // A fragment implementing OnBackPressedListener decides entirely. Otherwise the tab
        // history is popped, and false leaves the event to the activity.
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {

            if ((currentFragment instanceof OnBackPressedListener)) {
                LibLog.v(TAG, "onBackPressed - handled by the fragment " + currentFragment.getClass().getSimpleName());
                return ((OnBackPressedListener) currentFragment).onBackPressed();
            } else if (currentTab != null && tabStack.get(currentTab.getTag()).size() > 1) {
                LibLog.v(TAG, "onBackPressed - showPrevious()");
                return showPrevious().commit();
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * @param tabTag the tag of the tab whose history is cleared
     */
    public void removeTabHistory(String tabTag) {

        if (tabs.containsKey(tabTag)) {
            LibLog.v(TAG, "removeTabHistory - tab:" + tabTag);
            tabStack.get(tabTag).clear();
        } else {
            LibLog.w(TAG, tabTag + " is not registered as a tab.");
        }
    }


    /**
     * Set  the policy to clear the history of the tab  when user switches between tab
     */
    public DynamicTabManager setClearHistoryOnChange() {

        clearHistory = true;

        return this;
    }



    /**
     * Set the callback to be invoked when the client user wants to switch to another Fragment
     *
     * @param onFragmentChangeListener the call back
     */
    public void setOnFragmentChangeListener(OnFragmentChangeListener onFragmentChangeListener) {
        this.onFragmentChangeListener = onFragmentChangeListener;
    }


    /**
     * Set the callback to be invoked when the client user wants to switch to another tab
     *
     * @param onTabChangeListener the call back
     */
    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }

    /**
     * Set the behavior to be applied when the tab is clicked again
     *
     * @return the current manager
     */
    public DynamicTabManager setResetOnReClick() {
        resetOnReClick = true;

        return this;
    }

    /**
     * Show the specified Fragment in the current Tab
     *
     * @param fragmentClass the Fragment class to show
     * @return the request used to perform the transition
     */
    public TransitionRequest show(Class<? extends Fragment> fragmentClass) {

        // An empty request's commit() returns false because fragmentClass is null, so callers can
        // chain animate().commit() without null checks.
        if (currentTab == null) {
            LibLog.e(TAG, "No tab is selected. Please select a tab before calling show");
            return new TransitionRequest();

        } else if (fragmentClass == getCurrentFragmentClass()) {
            LibLog.w(TAG, "Already showing the fragment " + fragmentClass.getSimpleName());
            return new TransitionRequest();

        } else {

            return showInternal(fragmentClass);
        }


    }

    /**
     * Show the Fragment before the current transaction
     */
    public TransitionRequest showPrevious() {


        // The root is never popped; a size of 1 leaves nothing behind it.
        if (currentTab == null || tabStack.get(currentTab.getTag()).size() <= 1) {
            LibLog.e(TAG, "Can not show Previous. No tab is selected or he tab is already showing the first fragment");
            return new TransitionRequest();
        } else {

            // get the current top fragment in the history stack
            Class<? extends Fragment> currentFragment = tabStack.get(currentTab.getTag()).pop();
            // The old top is already popped, so the request targets the new top.
            TransitionRequest transition = new TransitionRequest(tabStack.get(currentTab.getTag()).peek());
            transition.setOldFragmentClass(currentFragment);
            LibLog.v(TAG, "showPrevious - currentTab:" + currentTab.getTag() + " showing:" + tabStack.get(currentTab.getTag()).peek().getSimpleName());

            return transition;
        }


    }

    /**
     * Show the nth Fragment, which is identified by his index in traversing the Fragment tree
     * bottom to up
     *
     * @param index the index of the Fragment to be shown
     * @return the Object we use to perform the transition
     */
    public TransitionRequest showPrevious(int index) {

        // Indices count from the bottom, 0 being the root. E.g. with [A, B, C, D] and index 1, D
        // is popped as the old fragment, C is popped, and B is shown.
        if (currentTab == null || tabStack.get(currentTab.getTag()).size() <= index + 1) {
            LibLog.e(TAG, "Can not show Previous. Wrong index");
            return new TransitionRequest();
        } else {


            // get the current top fragment in the history stack
            Class<? extends Fragment> oldFragment = tabStack.get(currentTab.getTag()).pop();


            while (tabStack.get(currentTab.getTag()).size() > index + 1) {
                tabStack.get(currentTab.getTag()).pop();
            }

            TransitionRequest transition = new TransitionRequest(tabStack.get(currentTab.getTag()).peek());
            transition.setOldFragmentClass(oldFragment);

            return transition;
        }


    }


    /**
     * Used to  customize a fragment transaction and perform the commit
     *
     * @see DynamicTabManager#show(Class)
     */


    public class TransitionRequest {

        /**
         * Null marks a refused request; commit() then returns false.
         */
        private Class<? extends Fragment> fragmentClass;
        private Class<? extends Fragment> oldFragmentClass;
        private int enterAnimation;
        private int exitAnimation;


        private Object[] transferObjects;


        private TransitionRequest(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        private TransitionRequest() {

        }


        private TransitionRequest setOldFragmentClass(Class<? extends Fragment> oldFragmentClass) {
            this.oldFragmentClass = oldFragmentClass;
            return this;
        }


        /**
         * set the animation to perform during the transaction
         *
         * @param enterAnimation the enter animation
         * @param exitAnimation  the exit animation
         * @return the current request
         */
        public TransitionRequest animate(int enterAnimation, int exitAnimation) {

            this.enterAnimation = enterAnimation;
            this.exitAnimation = exitAnimation;

            return this;
        }

        /**
         * perform the specified transaction
         */
        public boolean commit() {
            // With a class set, currentTab must be non-null. changeTab sets it first, and show()
            // refuses when it is null.
            if (fragmentClass != null) {

                // A class already below the top of this tab's history cannot be pushed again, so
                // each class appears at most once per stack.
                if (tabStack.get(currentTab.getTag()).contains(fragmentClass) && (!tabStack.get(currentTab.getTag()).empty() && tabStack.get(currentTab.getTag()).peek() != fragmentClass)) {
                    // the Fragment is already presented in the detail mode  , exit
                    LibLog.e(TAG, "Can not show " + fragmentClass.getSimpleName() + " in the tab " + currentTab.getTag() + " because it is already added");
                    return false;
                }


                // Defaults the fragment to detach to the current top.
                if (oldFragmentClass == null && !tabStack.get(currentTab.getTag()).isEmpty()) {
                    oldFragmentClass = tabStack.get(currentTab.getTag()).peek();
                }

                // A class already on top, as after showPrevious or when resuming a tab, is not
                // pushed twice.
                if (tabStack.get(currentTab.getTag()).isEmpty() || tabStack.get(currentTab.getTag()).peek() != fragmentClass) {

                    tabStack.get(currentTab.getTag()).push(fragmentClass);
                }

                return commitInternal(this);

            } else {
                return false;

            }


        }

        /**
         * set the data that needs to be transferred to the Fragment
         *
         * @param transferObjects the objects to transfer
         * @return the current request
         */
        public TransitionRequest setData(Object... transferObjects) {
            // A single Object argument, such as a tab's data, arrives wrapped in a one-element
            // array.
            this.transferObjects = transferObjects;
            return this;
        }


    }
}
