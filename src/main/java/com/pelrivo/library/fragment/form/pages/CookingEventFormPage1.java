/*
 * Runs the first page of a cooking event form, where the user enters a title, a location and a
 * start date and time, and writes them back into the CookingEvent it was given. The date and time
 * come from three number pickers whose values are rendered as a German text of the form "E, dd.
 * MMM YYYY, HH:mm Uhr". That text is held in selectedDate and is converted to epoch seconds only
 * when updateData runs. An existing event (non-zero id) fills the pickers and fields from its
 * stored values. Edits to any input mark the page as having unsaved data and tell the parent
 * CookingEventFormFragment whether Next may be enabled.
 */
package com.pelrivo.library.fragment.form.pages;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrivo.android.library.util.Logger;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.server.CookingEvent;

import java.lang.reflect.Field;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.apache.commons.lang3.StringUtils;

public class CookingEventFormPage1 extends FormPage {
    public static final String TAG = CookingEventFormPage1.class.getSimpleName();
    private EditText et_eventLocation, et_eventTitle;
    private DateTimeViewHolder dateTimeViewHolder = null;
    /**
     * Labels shown by the date picker, index-aligned with its values; filled in onViewCreated
     * before any picker value is read.
     */
    private String[] dateArray = null;
    /**
     * Empty means no date has been picked or loaded yet, in which case callers derive the text
     * from the pickers through getSelectedDate.
     */
    private String selectedDate = "";
    /**
     * Stays false until onViewCreated has finished, so validation fails for text changes made
     * while the page is still being filled.
     */
    boolean initialized = false;
    /**
     * Set by getInstance and must be non-null by the time the view is created, since onViewCreated
     * reads its id.
     */
    private CookingEvent cookingEvent = null;
    /**
     * Set by any picker or text change; onViewCreated restores its earlier value after loading an
     * existing event.
     */
    private boolean hasUnsavedData = false;

    /**
     * Shared by all three pickers: any change rebuilds the full date text from the current picker
     * values and shows it in tv_time. The null check skips changes that arrive before the view
     * holder exists.
     */
    NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker numberPicker, int i, int i1) {
            if (dateTimeViewHolder != null) {
                hasUnsavedData = true;
                selectedDate = getSelectedDate();
                dateTimeViewHolder.tv_time.setText(selectedDate);
            }
        }
    };

    /**
     * Get date table entries as array of String
     * Position 0 = 'Heute'
     * every Position >0 = (Position + 'todays date')
     * @return String[] dates
     */
    private String[] getDates() {
        // Builds 100 entries, so the picker offers today plus the next 99 days; each entry adds
        // whole days to the current Berlin time, e.g. index 3 prints the weekday, day and short
        // month three days ahead.
        String[] dateArray = new String[100];

        DateTimeZone dateTimeZone = DateTimeZone.forID("Europe/Berlin");
        DateTimeFormatter formatter = DateTimeFormat.forPattern("E dd. MMM").withLocale(Locale.GERMANY).withZone(dateTimeZone);
        DateTime dateTime = new DateTime(dateTimeZone);

        // Index 0 is a literal label rather than a formatted day; getSelectedDate and
        // loadDateTimeViewHolderValues both test for it by string comparison.
        dateArray[0] = "Heute";

        for(int i=1; i<100; i++) {
            dateArray[i] = formatter.print(dateTime.plusDays(i));
        }
        return dateArray;
    }

    /**
     * Date is transformed from Timestamp
     * @param timestamp long value of point in time of selected day
     * @return String of selected day
     */
    private String getDateFromTimestamp(long timestamp) {
        // Seconds are multiplied by 1000 because Joda works in milliseconds; this formatter has no
        // zone set, so it prints in the device's default zone. The pattern is the one parsed by
        // getTimestampFromDate, so the text can be read back.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("E, dd. MMM YYYY, HH:mm").withLocale(Locale.GERMANY);
        String selectedDate = formatter.print(new DateTime(timestamp * 1000));
        selectedDate += " Uhr";

        return selectedDate;
    }

    /**
     * Transforms String to timestamp
     * @return Timestamp of selected day
     */
    private Long getTimestampFromDate(String date) {
        // Drops the " Uhr" suffix appended by getDateFromTimestamp and getSelectedDate, since the
        // parse pattern does not contain it; a text without the suffix is kept whole.
        String parsableDateString = date.split(" Uhr")[0];

        DateTimeFormatter dateTimeFormatter = DateTimeFormat.forPattern("E, dd. MMM YYYY, HH:mm").withLocale(Locale.GERMANY);
        // Throws if the text does not match the pattern.
        org.joda.time.base.AbstractInstant dateTime = DateTime.parse(parsableDateString, dateTimeFormatter);

        System.out.println("TimeStamp is " + dateTime.getMillis() / 1000);

        // Integer division truncates the milliseconds, e.g. 90,500 ms becomes 90 seconds.
        return dateTime.getMillis() / 1000;
    }

    /**
     * Reads the three pickers and renders them as "E, dd. MMM YYYY, HH:mm Uhr". The picker labels
     * carry no year, so index 0 uses today directly while later entries are parsed back and given
     * a year. Returns an empty string when the view holder has not been created yet.
     */
    private String getSelectedDate() {
        String result = "";

        if(dateTimeViewHolder != null) {
            int selection = dateTimeViewHolder.datePicker.getValue();

            DateTimeZone dateTimeZone = DateTimeZone.forID("Europe/Berlin");
            if(dateArray[selection].equals("Heute")) {
                DateTime dateTime = new DateTime(dateTimeZone);
                DateTimeFormatter formatter = DateTimeFormat.forPattern("E, dd. MMM YYYY").withLocale(Locale.GERMANY).withZone(dateTimeZone);
                String datePart = formatter.print(dateTime);

                // The picker values are joined without padding, parsed and printed back
                // zero-padded, so hour 9 and minute 5 give "09:05".
                DateTime timePart = DateTime.parse(dateTimeViewHolder.hourPicker.getValue() + ":" + dateTimeViewHolder.minutePicker.getValue(), DateTimeFormat.forPattern("HH:mm"));
                String timePartAsString = DateTimeFormat.forPattern("HH:mm").print(timePart);

                result = datePart + ", " + timePartAsString + " Uhr";

            } else {
                org.joda.time.base.AbstractDateTime today = new DateTime(dateTimeZone);
                DateTimeFormatter formatter = DateTimeFormat.forPattern("E, dd. MMM YYYY").withLocale(Locale.GERMANY).withZone(dateTimeZone);

                // The entry text has no year, so a year is appended before parsing. An entry whose
                // month lies before the current month belongs to the next year.
                String monthText = dateArray[selection].substring(dateArray[selection].lastIndexOf(' ') + 1);
                // Worked case: during December an entry in January gives month 1, which is less
                // than 12, so the following year is used.
                int entryMonth = DateTimeFormat.forPattern("MMM").withLocale(Locale.GERMANY).parseDateTime(monthText).getMonthOfYear();
                int entryYear = entryMonth < today.getMonthOfYear() ? today.getYear() + 1 : today.getYear();
                DateTime selectedDateTime = DateTime.parse(dateArray[selection] + " " + entryYear, DateTimeFormat.forPattern("E dd. MMM YYYY").withLocale(Locale.GERMANY).withZone(dateTimeZone));
                // Entries from index 1 are whole days ahead, parsed at midnight; any parsed day
                // that is not after the current moment is moved to the next year.
                if(!selectedDateTime.isAfter(today)) {
                    selectedDateTime = selectedDateTime.withYear(today.getYear()+1);
                }

                String datePart = formatter.print(selectedDateTime);
                DateTime timePart = DateTime.parse(dateTimeViewHolder.hourPicker.getValue() + ":" + dateTimeViewHolder.minutePicker.getValue(), DateTimeFormat.forPattern("HH:mm").withLocale(Locale.GERMANY).withZone(dateTimeZone));
                String timePartAsString = DateTimeFormat.forPattern("HH:mm").withLocale(Locale.GERMANY).withZone(dateTimeZone).print(timePart);

                result = datePart + ", " + timePartAsString + " Uhr";
            }

            Logger.d(TAG,"getSelectedDate: "+dateArray[selection] + " --- " + result);
        }
        return result;
    }

    /**
     * loads the timestamp of this.cookingEvent into the date and time
     * pickers
     */
    private void loadDateTimeViewHolderValues() {

        // Does nothing when the event has no timestamp, leaving the pickers at their defaults.
        // Otherwise the hour and minute pickers take the event's time and the date picker is set
        // to the matching label, with the event's day shown as "Heute" when it equals today's.
        if(this.cookingEvent.getTs() != null) {


            // Stored timestamps are in seconds, hence the factor 1000.
            org.joda.time.base.AbstractDateTime dateTime = new DateTime(this.cookingEvent.getTs() * 1000);
            this.selectedDate = getDateFromTimestamp(this.cookingEvent.getTs());
            this.dateTimeViewHolder.hourPicker.setValue(dateTime.getHourOfDay());
            this.dateTimeViewHolder.minutePicker.setValue(dateTime.getMinuteOfHour());

            DateTimeFormatter formatter = DateTimeFormat.forPattern("E dd. MMM").withLocale(Locale.GERMANY);
            DateTimeZone dateTimeZone = DateTimeZone.forID("Europe/Berlin");

            DateTime check = new DateTime(dateTimeZone);
            String today = formatter.print(check);
            String actualValue = formatter.print(dateTime);

            if(today.equals(actualValue)) {
                actualValue = "Heute";
            }

            // If no label matches, e.g. a day in the past or more than 99 days ahead, the date
            // picker keeps its current value while selectedDate still holds the event's exact
            // date.
            for(int i=0; i<this.dateArray.length; i++) {
                if(this.dateArray[i].equals(actualValue)) {
                    dateTimeViewHolder.datePicker.setValue(i);
                    break;
                }
            }
        }
    }

    /**
     * Sets color of number picker divider fields to transparent
     * @param numberPicker a number picker
     */
    private void setNumberPickerDividerColour(NumberPicker numberPicker) {
        // Replaces the picker's private selection divider drawable through reflection. The body
        // repeats the same assignment once per child view, so a picker with no children is left
        // unchanged; lookup or access failures are logged and the loop goes on.
        final int count = numberPicker.getChildCount();

        for (int i = 0; i < count; i++) {
            try {
                Field selectionDivider = numberPicker.getClass().getDeclaredField("mSelectionDivider");
                selectionDivider.setAccessible(true);
                selectionDivider.set(numberPicker, new ColorDrawable(Color.TRANSPARENT));
                numberPicker.invalidate();

            } catch (NoSuchFieldException e) {
                Logger.error("setNumberPickerTxtClr", e.getMessage());
            } catch (IllegalAccessException e) {
                Logger.error("setNumberPickerTxtClr", e.getMessage());
            } catch (IllegalArgumentException e) {
                Logger.error("setNumberPickerTxtClr", e.getMessage());
            }
        }
    }

    /**
     * Keeps the given event by reference, so updateData changes the caller's object.
     */
    public static CookingEventFormPage1 getInstance(final CookingEvent cookingEvent) {
        CookingEventFormPage1 c = new CookingEventFormPage1();
        c.cookingEvent = cookingEvent;
        return c;
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        // Runs after each edit of title or location: marks the page as edited and lets the parent
        // enable Next only when validation passes. The parent fragment must be a
        // CookingEventFormFragment, or the cast throws.
        @Override
        public void afterTextChanged(Editable editable) {
            hasUnsavedData = true;
            ((CookingEventFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());
        }
    };

    /**
     * Both fields must be non-empty; text made only of spaces counts as filled, since isNotEmpty
     * checks only length.
     */
    @Override
    public boolean areInputFieldsValidated() {
        return initialized && StringUtils.isNotEmpty(et_eventLocation.getText().toString()) && StringUtils.isNotEmpty(et_eventTitle.getText().toString());
    }

    /**
     * Builds one newline-terminated hint line per empty field; returns an empty string when both
     * fields are filled.
     */
    @Override
    public String getMissingInputText() {
        String result = "";

        if (StringUtils.isEmpty(et_eventLocation.getText().toString())) {
            result += getString(R.string.fragment_cookevent_hint_host) + "\n";
        }
        if (StringUtils.isEmpty(et_eventTitle.getText().toString())) {
            result += getString(R.string.fragment_cookevent_hint_title) + "\n";
        }


        return result;
    }

    public boolean hasUnsavedData() {
        return this.hasUnsavedData;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cooking_event_form_page_location_time, container, false);
    }

    /**
     * Wires the inputs, fills the pickers and their labels, loads an existing event, then enables
     * validation. The text watchers are attached before the event's text is set, so initialized
     * must still be false at that point, and hasUnsavedData is restored afterwards.
     */
    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Logger.d(TAG, "onViewCreated");

        this.et_eventLocation = (EditText) view.findViewById(R.id.et_location_fragment_cookevent_location_and_time);
        this.et_eventTitle = (EditText) view.findViewById(R.id.et_title_fragment_cookevent_input);
        et_eventTitle.addTextChangedListener(textWatcher);
        et_eventLocation.addTextChangedListener(textWatcher);

        dateTimeViewHolder = new DateTimeViewHolder();

        dateTimeViewHolder.tv_time = (TextView) view.findViewById(R.id.tv_difficulty_fragment_profile_form_category);
        dateTimeViewHolder.container_pickers = (RelativeLayout) view.findViewById(R.id.container_time_fragment_profile_form_category);
        // Toggles the picker panel; opening it also marks the arrow selected and hides the soft
        // keyboard, which requires the hosting activity to be a MainActivityBase.
        dateTimeViewHolder.container_pickers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {

                // the picker container is looked up in the page's root view, not in the clicked view
                if (view.findViewById(R.id.container_date_picker_cookevent_location_and_time).getVisibility() == View.GONE) {
                    view.findViewById(R.id.container_date_picker_cookevent_location_and_time).requestFocus();
                    view.findViewById(R.id.container_date_picker_cookevent_location_and_time).setVisibility(View.VISIBLE);
                    view.findViewById(R.id.tv_time_fragment_cookevent_location_and_time_arrow).setSelected(true);
                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                    ((MainActivityBase) getActivity()).hideKeyBoard();

                } else {
                    view.findViewById(R.id.container_date_picker_cookevent_location_and_time).setVisibility(View.GONE);
                    view.findViewById(R.id.tv_time_fragment_cookevent_location_and_time_arrow).setSelected(false);



                }
            }
        });
        // Must run before the date picker is configured, since its range and displayed labels come
        // from this array.
        dateArray = getDates();

        //<editor-fold defaultstate="collapsed" desc="PICK/SELECT DATE AND TIME">
        dateTimeViewHolder.datePicker = (NumberPicker) view.findViewById(R.id.np_date_fragment_cookevent_location_and_time);
        dateTimeViewHolder.minutePicker = (NumberPicker) view.findViewById(R.id.np_minute_fragment_cookevent_location_and_time);
        dateTimeViewHolder.hourPicker = (NumberPicker) view.findViewById(R.id.np_hour_fragment_cookevent_location_and_time);

        //date picker
        dateTimeViewHolder.datePicker.setMinValue(0);
        // The range 0 to 99 matches the 100 labels passed to setDisplayedValues on the next line.
        dateTimeViewHolder.datePicker.setMaxValue(dateArray.length-1);
        dateTimeViewHolder.datePicker.setDisplayedValues(dateArray);

        //minute picker
        DateTimeZone dateTimeZone = DateTimeZone.forID("Europe/Berlin");
        // Hour and minute pickers start at the current Berlin time, while the date picker keeps
        // its default value of 0, which is "Heute".
        org.joda.time.base.AbstractDateTime dateTime = new DateTime(dateTimeZone);
        dateTimeViewHolder.minutePicker.setMinValue(0);
        dateTimeViewHolder.minutePicker.setMaxValue(59);
        dateTimeViewHolder.minutePicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                // Pads to two digits, e.g. 7 shows as "07".
                return String.format(Locale.GERMANY, "%02d", value);
            }
        });

        dateTimeViewHolder.minutePicker.setValue(dateTime.getMinuteOfHour());

        //hour picker
        dateTimeViewHolder.hourPicker.setMinValue(0);
        dateTimeViewHolder.hourPicker.setMaxValue(23);
        dateTimeViewHolder.hourPicker.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.GERMANY, "%02d", value);
            }
        });

        dateTimeViewHolder.hourPicker.setValue(dateTime.getHourOfDay());

        setNumberPickerDividerColour(dateTimeViewHolder.datePicker);
        setNumberPickerDividerColour(dateTimeViewHolder.hourPicker);
        setNumberPickerDividerColour(dateTimeViewHolder.minutePicker);

        dateTimeViewHolder.minutePicker.setOnValueChangedListener(onValueChangeListener);
        dateTimeViewHolder.hourPicker.setOnValueChangedListener(onValueChangeListener);
        dateTimeViewHolder.datePicker.setOnValueChangedListener(onValueChangeListener);

        // A non-zero id marks an event that already exists; a new one keeps the defaults set
        // above.
        if(this.cookingEvent.getEventId() != 0) {
            // The setText calls below fire the text watcher, which would set hasUnsavedData;
            // saving and restoring it keeps a freshly loaded event from counting as edited.
            boolean hadUnsavedData = hasUnsavedData;
            loadDateTimeViewHolderValues();
            et_eventTitle.setText(this.cookingEvent.getTitle());
            et_eventLocation.setText(this.cookingEvent.getLocation());
            hasUnsavedData = hadUnsavedData;
        }

        //</editor-fold>

        dateTimeViewHolder.tv_time.setText(StringUtils.isNotEmpty(this.selectedDate) ? this.selectedDate : getSelectedDate());
        // Set only after all programmatic setup, so validation can pass from here on.
        initialized = true;

        ((CookingEventFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());
    }

    @Override
    public void updateData() {
        // Prefers the text from the last picker change or the loaded event, otherwise derives it
        // from the pickers; an empty result leaves the timestamp untouched.
        String date = StringUtils.isNotEmpty(this.selectedDate) ? this.selectedDate : getSelectedDate();
        if (StringUtils.isNotEmpty(date))
            this.cookingEvent.setTs(getTimestampFromDate(date));
        // Empty fields never overwrite the event's existing location or title.
        if (StringUtils.isNotEmpty(et_eventLocation.getText().toString()))
            this.cookingEvent.setLocation(et_eventLocation.getText().toString());
        if (StringUtils.isNotEmpty(et_eventTitle.getText().toString()))
            this.cookingEvent.setTitle(et_eventTitle.getText().toString());
    }

    /**
     * Groups the views of the date and time section; datePicker's value is an index into
     * dateArray, hourPicker runs from 0 to 23 and minutePicker from 0 to 59.
     */
    private static class DateTimeViewHolder {
        RelativeLayout container_pickers;
        TextView tv_time;
        NumberPicker datePicker, hourPicker, minutePicker;
    }
}
