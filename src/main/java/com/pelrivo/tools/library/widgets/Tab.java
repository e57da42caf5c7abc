package com.pelrivo.tools.library.widgets;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The Tab class is meant to help our client indicate to the user the current active Tab. A Tab is a representation of a Fragment in which we perform a transition.
 */

public class Tab {


    private DynamicTabManager tabManager;
    private List<View> indicatorViews;
    private String tag;
    private Class<? extends Fragment> fragmentClass;
    private boolean resetOnReClick;
    private Object data;
    private boolean clearHistory;

    /**
     * Contructor of the class
     *
     * @param fragmentClass the fragment class related to the tab
     * @param view          the UI object representing the tab
     */
    public Tab(Class<? extends Fragment> fragmentClass, View view) {
        this.fragmentClass = fragmentClass;
        // The default tag is the fragment's simple name. Two tabs for the same fragment class
        // collide in the manager's map unless setTag gives one a distinct tag.
        this.tag = fragmentClass.getSimpleName();
        indicatorViews = new ArrayList<>();
        this.indicatorViews.add(view);
        this.resetOnReClick = false;
        this.clearHistory = false;
    }

    /**
     * Add a new view to the indicator views
     *
     * @param indicatorView the indicator view we want to add
     * @return the current Tab object
     */
    public Tab addIndicatorView(View indicatorView) {
        indicatorViews.add(indicatorView);
        return this;
    }

    /**
     * Adds an optional object the user can transfer to the currently loaded Fragment
     *
     * @param data the object to transfer
     */
    public Tab addTransferData(Object data) {

        this.data = data;
        return this;
    }


    @Override
    public boolean equals(Object o) {
        // Equality is by tag only, so tabs with the same tag are equal even for different
        // fragments.
        return o instanceof Tab && tag.equals(((Tab) o).tag);
    }

    @Override
    public int hashCode() {
        return tag.hashCode();
    }

    /**
     * get the optional data to be transferred to the Fragment
     *
     * @return the data or null
     */
    public Object getData() {
        return data;
    }

    /**
     * get the Fragment class represented by this Tab
     *
     * @return the fragment class
     */
    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public String getTag() {
        return tag;
    }

    public boolean isClearHistory() {
        return this.clearHistory;
    }


    public boolean isResetOnReclick() {

        return this.resetOnReClick;
    }


    /**
     * Enable the option which will allow the clearing of the Tab history when switching to another tab
     *
     * @return the current Object
     */
    public Tab setClearHistoryOnChange() {
        this.clearHistory = true;
        return this;
    }

    /**
     * reset the Tab to its first Fragment when the user clicks on the Tab again
     *
     * @return the current Object
     */
    public Tab setResetOnReClick() {
        this.resetOnReClick = true;
        return this;
    }

    /**
     * Applies to every indicator view, so all views of a tab show the same state.
     */
    public void setSelected(boolean selected) {

        for (View view : indicatorViews) {
            view.setSelected(selected);
        }
    }


    /**
     * Called by addTab. Only indicator views added before this call get the click handler.
     */
    void setTabManger(DynamicTabManager tabManager) {

        this.tabManager = tabManager;

        for (View view : indicatorViews) {

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tag is read at click time, and changeTab handles re-clicks and
                    // unregistered tags.
                    Tab.this.tabManager.changeTab(Tab.this.tag);
                }
            });
        }
    }


    /**
     * The manager stores the tab under its tag at addTab time, and clicks use the current tag.
     * Changing it after registering makes clicks name an unregistered tab.
     */
    public Tab setTag(String tag) {
        this.tag = tag;
        return this;
    }
}
