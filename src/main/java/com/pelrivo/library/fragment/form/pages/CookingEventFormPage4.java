/*
 * Holds the optional free-text message for a cooking event. Because areInputFieldsValidated always
 * returns true, the shared TextWatcher only re-enables Next on each edit. Saved events prefill the
 * field with their description, and updateData writes the text back, storing an empty string when
 * the field is empty.
 */
package com.pelrivo.library.fragment.form.pages;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelrivo.android.library.util.Logger;
import com.pelrivo.library.R;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.server.CookingEvent;

import org.apache.commons.lang3.StringUtils;

public class CookingEventFormPage4 extends FormPage {
    public static final String TAG = CookingEventFormPage4.class.getSimpleName();

    private EditText et_message;

    boolean initialized = false;
    private CookingEvent cookingEvent = null;

    public static CookingEventFormPage4 getInstance(CookingEvent cookingEvent) {
        CookingEventFormPage4 page4 = new CookingEventFormPage4();
        page4.cookingEvent = cookingEvent;
        return page4;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }
        @Override
        public void afterTextChanged(Editable editable) {
            ((CookingEventFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());
        }
    };

    @Override
    public boolean areInputFieldsValidated() {
        // This page never blocks Next, so the message may stay empty.
        return true;
    }

    @Override
    public String getMissingInputText() {
        return "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cooking_event_form_page_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(TAG, "onViewCreated");

        et_message = view.findViewById(R.id.et_message_fragment_cooking_event_message);
        // Lets the message span several lines.
        et_message.setSingleLine(false);
        et_message.addTextChangedListener(textWatcher);

        // Only saved events (eventId != 0) are prefilled.
        if (cookingEvent.getEventId() != 0) {
            et_message.setText(cookingEvent.getDescr());
        }

        initialized = true;
        ((CookingEventFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());
    }

    @Override
    public void updateData() {
        // Otherwise descr is cleared on the event.
        if (StringUtils.isNotEmpty(et_message.getText().toString())) {
            cookingEvent.setDescr(et_message.getText().toString());
        } else {
            // An empty field is stored as "" rather than left with its previous value.
            cookingEvent.setDescr("");
        }
    }
}
