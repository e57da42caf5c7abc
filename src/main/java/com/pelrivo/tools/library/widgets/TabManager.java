/*
 * Switches fragments inside one container view of an activity and keeps, for each registered tab
 * fragment class, a stack of the fragment classes shown in that tab. addTab binds a clickable view
 * to a fragment class, and clicking it calls changeTab, which marks that view selected and
 * re-shows the top of the tab's stack. show and showPrevious only build a TransitionRequest. Its
 * commit updates the current tab's stack and then calls commitInternal, which detaches the
 * fragment in the container and attaches or adds the cached instance of the target class. A tab
 * must already be selected before committing a class that is not itself a tab, because commit
 * reads the current tab's stack.
 */
package com.pelrivo.tools.library.widgets;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelrivo.tools.library.utils.LibLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class TabManager {

    private static final String TAG = TabManager.class.getSimpleName();
    private AppCompatActivity hostActivity;
    private int containerID;
    /**
     * Registered tab classes mapped to their indicator views. Only keys of this map count as tabs
     * in changeTab, removeTabHistory and getPreviousFragmentClass.
     */
    private Map<Class<? extends Fragment>,View> tabs;
    /**
     * One fragment instance per class, created on first commit and then reused by detach and
     * attach, so a fragment keeps its instance when the user switches away and back.
     */
    private Map<Class<? extends Fragment>,Fragment> fragments;
    /**
     * Per-tab history of fragment classes. The top is the class shown in that tab, and after a
     * commit of the tab class the bottom is the tab class itself.
     */
    private Map<Class<? extends Fragment>,Stack<Class<? extends Fragment>>> tabStack;
    private FragmentManager fragmentManager;
    private View currentTabIndicator;
    private Class<? extends Fragment> currentTab;
    private OnFragmentChangeListener onFragmentChangeListener;
    private OnTabChangeListener onTabChangeListener;

    public TabManager(AppCompatActivity activity, int containerID){
        hostActivity = activity;
        this.containerID = containerID;
        tabs = new HashMap<Class<? extends Fragment>, View>();
        fragments = new HashMap<Class<? extends Fragment>, Fragment>();
        tabStack = new HashMap<Class<? extends Fragment>, Stack<Class<? extends Fragment>>>();
        fragmentManager = activity.getSupportFragmentManager();
    }
    public static void setLogLevel(int level){
        LibLog.setLogLevel(level);
    }
    public void setOnFragmentChangeListener(OnFragmentChangeListener onFragmentChangeListener) {
        this.onFragmentChangeListener = onFragmentChangeListener;
    }
    public void setOnTabChangeListener(OnTabChangeListener onTabChangeListener) {
        this.onTabChangeListener = onTabChangeListener;
    }
    /**
     * Deselects the previous indicator and selects the one registered for fragmentClass. Callers
     * pass only keys of tabs or tabStack, which addTab fills together, so the lookup is non-null
     * for them.
     */
    private void tabChangeInternal(final Class<? extends Fragment> fragmentClass){
        LibLog.v(TAG,"tabChangeInternal - new Tab: " + fragmentClass.getSimpleName());
        View result = tabs.get(fragmentClass);
        if (currentTabIndicator != null) {
            currentTabIndicator.setSelected(false);
        }
        currentTab = fragmentClass;
        currentTabIndicator = result;
        currentTabIndicator.setSelected(true);
    }
    public TabManager addTab(final Class<? extends Fragment> fragmentClass, View view){
        return addTab(fragmentClass,view,true);
    }

    /**
     * With registerTab false the view still opens fragmentClass on click. Because the class is
     * then not in tabs, changeTab shows it inside the current tab instead of switching tabs.
     * Registering a class again replaces its stack with an empty one, dropping its history.
     */
    public TabManager addTab(final Class<? extends Fragment> fragmentClass, View view, boolean registerTab){
        if(registerTab){
            tabs.put(fragmentClass,view);
            tabStack.put(fragmentClass, new Stack<Class<? extends Fragment>>());
        }
        view.setTag(fragmentClass);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeTab(fragmentClass);
            }
        });
        return this;
    }
    /**
     * For a registered tab, shows the class on top of that tab's stack, so the tab resumes where
     * it was left. For example, the stack [Home, Detail] shows Detail. On the first visit the
     * stack is empty, so the tab class is pushed and shown.
     */
    public void changeTab(Class<? extends Fragment> fragmentClass){
        if(tabs.containsKey(fragmentClass)){
            tabChangeInternal(fragmentClass);
            if(tabStack.get(currentTab).size()>0){
                show(tabStack.get(currentTab).peek()).commit();
            }else{
                tabStack.get(currentTab).push(currentTab);
                show(currentTab).commit();
            }
        }else{
            // The class is committed like show, which pushes it onto the current tab's stack.
            LibLog.w(TAG,fragmentClass.getSimpleName() + " is not registered as a tab. Opening in the same tab");
            show(fragmentClass).commit();
        }
    }
    public Fragment getCurrentFragment(){
        return fragmentManager.findFragmentById(containerID);
    }
    public Class<? extends Fragment> getCurrentFragmentClass(){
        return fragmentManager.findFragmentById(containerID) != null ? fragmentManager.findFragmentById(containerID).getClass() : null;
    }
    public Class<? extends Fragment> getCurrentTab(){
        return currentTab;
    }
    /**
     * Returns the entry below the top of the current tab's stack, and only when that stack holds
     * more than one entry. Otherwise returns null.
     */
    public Class<? extends Fragment> getPreviousFragmentClass() {
        if(currentTab != null && tabs.containsKey(currentTab) && tabStack.get(currentTab).size() > 1){
            // For the stack [Home, List, Detail] the size is 3, so index 1 gives List.
            return tabStack.get(currentTab).get(tabStack.get(currentTab).size() - 2);
        }
        return null;
    }
    //It does not show any fragment if returns false
    public boolean onBackPressed(){
        // A fragment implementing OnBackPressedListener takes full control, and its result is
        // returned without touching the stack. Otherwise the current tab goes back one entry when
        // it holds more than one, and false tells the caller to handle back itself.
        Fragment currentFragment = fragmentManager.findFragmentById(containerID);
        if (currentFragment != null) {
            if (currentFragment instanceof OnBackPressedListener) {
                LibLog.v(TAG, "onBackPressed - handled by the fragment " + currentFragment.getClass().getSimpleName());
                return ((OnBackPressedListener) currentFragment).onBackPressed();
            }
            if (currentTab != null && tabStack.get(currentTab).size() > 1) {
                LibLog.v(TAG, "onBackPressed - showPrevious()");
                showPrevious().commit();
                return true;
            }
        }
        return false;
    }
    /**
     * Resets a tab's stack to only the tab class but shows nothing. The next changeTab to that tab
     * then shows the tab class.
     */
    public void removeTabHistory(Class<? extends Fragment> fragmentClass){
        if(tabs.containsKey(fragmentClass)){
            LibLog.v(TAG,"removeTabHistory - tab:" + fragmentClass);
            tabStack.get(fragmentClass).clear();
            tabStack.get(fragmentClass).push(fragmentClass);
        }else{
            LibLog.w(TAG,fragmentClass.getSimpleName() + " is not registered as a tab.");
        }
    }

    /**
     * Builds a request only; nothing changes until commit is called on it.
     */
    public TransitionRequest show(Class<? extends Fragment> fragmentClass) {
        LibLog.v(TAG,"show - currentTab:" + (currentTab != null ? currentTab.getSimpleName() : "NO TAB SELECTED") + " showing:" + fragmentClass.getSimpleName());
        return new TransitionRequest(fragmentClass);
    }
    /**
     * Pops the top entry and returns a request for the new top, which the caller must still
     * commit. Commit finds that class already on top and does not push it again. When only one
     * entry remains, nothing is popped and a request for the tab itself is returned.
     */
    public TransitionRequest showPrevious(){
        if(currentTab != null && tabStack.get(currentTab).size() > 1){
            tabStack.get(currentTab).pop();
            LibLog.v(TAG,"showPrevious - currentTab:" + currentTab.getSimpleName() + " showing:" + tabStack.get(currentTab).peek().getSimpleName());
            return  new TransitionRequest(tabStack.get(currentTab).peek());
        }else{
            LibLog.e(TAG,"Can not show Previous." +
                    "The tab " + currentTab.getSimpleName() + " already showing the first fragment");
            return new TransitionRequest(currentTab);
        }
    }
    /**
     * Trims the stack to step + 1 entries. For example, [Home, List, Detail, Edit] with step 1
     * pops Edit and Detail and returns List. When the size is not above step this returns null, so
     * callers must check before calling commit.
     */
    public TransitionRequest showPrevious(int step){
        if(currentTab != null && tabStack.get(currentTab).size() > step){
            while(tabStack.get(currentTab).size() > step + 1){
                tabStack.get(currentTab).pop();
            }
            return  new TransitionRequest(tabStack.get(currentTab).peek());
        }else{
            LibLog.e(TAG,"Can not show Previous. Wrong index");
            return null;
        }
    }

    /**
     * The listener runs before the detach, so it receives the new class and the class still in the
     * container. executePendingTransactions applies the commit at once, so getCurrentFragment
     * reflects the new fragment on return.
     */
    private boolean commitInternal(TransitionRequest transaction) {
        boolean isShowExistingFragment = fragments.containsKey(transaction.fragmentClass);
        if( !isShowExistingFragment ) {
            fragments.put(transaction.fragmentClass,Fragment.instantiate(hostActivity , transaction.fragmentClass.getName()));
        }
        Fragment fragmentToShow = fragments.get(transaction.fragmentClass);
        if(fragmentToShow instanceof IFragmentData && transaction.transferObjects != null && transaction.transferObjects.length > 0) {
            ((IFragmentData) fragments.get(transaction.fragmentClass)).onSetData(transaction.transferObjects);
        }

        FragmentTransaction t = fragmentManager.beginTransaction();

        // An animation id of 0 means none, so animations are set only when at least one id is
        // nonzero.
        if (transaction.enterAnimation != 0 || transaction.exitAnimation != 0) {
            t.setCustomAnimations(transaction.enterAnimation, transaction.exitAnimation);
        }

        if(onFragmentChangeListener != null) {
            onFragmentChangeListener.OnFragmentChanged(
                    transaction.fragmentClass,
                    getCurrentFragmentClass()
            );
        }
        // Detaching keeps the instance in the fragment manager. A class shown before is therefore
        // re-attached, while a new instance is added to the container.
        if(getCurrentFragment() != null) {
            t.detach(getCurrentFragment());
        }
        if (isShowExistingFragment) {
            t.attach(fragmentToShow);
        } else {
            t.add(this.containerID, fragmentToShow);
        }
        t.commit();
        fragmentManager.executePendingTransactions();
        return true;
    }

    /**
     * One pending navigation. animate and setData configure it in a chain, and commit applies it.
     */
    public class TransitionRequest{
        private Class<? extends Fragment> fragmentClass;
        private int enterAnimation;
        private int exitAnimation;
        private Object[] transferObjects;
        private TransitionRequest(Class<? extends Fragment> fragmentClass){
            this.fragmentClass = fragmentClass;
        }
        public TransitionRequest animate(int enterAnimation, int exitAnimation){
            this.enterAnimation = enterAnimation;
            this.exitAnimation = exitAnimation;
            return this;
        }
        public void commit(){
            // Committing a tab class clears its stack and makes it the current tab, so showing a
            // tab always restarts it at its root. A non-tab class already below the top of the
            // current stack is refused with a log and nothing is shown.
            if(tabStack.containsKey(fragmentClass)){
                tabStack.get(fragmentClass).clear();
                tabChangeInternal(fragmentClass);
            }else{
                if(tabStack.get(currentTab).contains(fragmentClass) && tabStack.get(currentTab).peek() != fragmentClass){
                    LibLog.e(TAG,"Can not show " + fragmentClass.getSimpleName() + " in the tab " + currentTab.getSimpleName() + " because it is already added");
                    return;
                }
            }
            // A class is pushed only when it is not already on top, so re-showing the visible
            // class does not grow the stack.
            if(tabStack.get(currentTab).isEmpty() || tabStack.get(currentTab).peek() != fragmentClass){
                tabStack.get(currentTab).push(fragmentClass);
            }
            commitInternal(this);
        }
        public TransitionRequest setData(Object ... transferObjects) {
            this.transferObjects = transferObjects;
            return this;
        }
    }

}
