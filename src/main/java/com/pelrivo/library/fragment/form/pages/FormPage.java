package com.pelrivo.library.fragment.form.pages;

import androidx.fragment.app.Fragment;

/**
 * One page of a multi-page form (the cooking-event form). The parent form asks the shown page
 * whether its inputs are complete before it goes on, shows the page's missing-input text
 * otherwise, and lets the page write its inputs into the edited data when the page is left.
 */
public abstract class FormPage extends Fragment {

    /**
     * Whether every required input of this page is filled in and valid, so the form may go on.
     */
    public abstract boolean areInputFieldsValidated();

    /**
     * The user-facing text that names what is missing or wrong on this page; empty when nothing is.
     */
    public abstract String getMissingInputText();

    /**
     * Writes the page's current inputs into the data the form edits.
     */
    public abstract void updateData();
}
