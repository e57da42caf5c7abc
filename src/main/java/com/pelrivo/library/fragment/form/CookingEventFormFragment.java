/*
 * Drives a five-page wizard for a cooking event on top of FormFragment, which calls the overridden
 * hooks for page creation, navigation, header text and buttons. One CookingEvent, supplied through
 * onSetData, is handed to every page, and updateData is called on pages on next, back and save.
 * Saving copies that event into Realm as a draft row marked by eventId -1, asking first when such
 * a draft already exists, then closes the fullscreen form. Recipe, contact and participant-count
 * results from overlays and the number picker reach the matching page only while it is shown.
 */
package com.pelrivo.library.fragment.form;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.form.pages.CookingEventFormPage1;
import com.pelrivo.library.fragment.form.pages.CookingEventFormPage2;
import com.pelrivo.library.fragment.form.pages.CookingEventFormPage3;
import com.pelrivo.library.fragment.form.pages.CookingEventFormPage4;
import com.pelrivo.library.fragment.form.pages.CookingEventFormPage5;
import com.pelrivo.library.fragment.form.pages.FormPage;
import com.pelrivo.library.fragment.recipe.RecipeSearchResultsFragment;
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.server.EventParticipant;
import com.pelrivo.library.widget.KNumberPicker;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class CookingEventFormFragment extends FormFragment implements OnBackPressedListener, IFragmentData {

    /**
     * Picker of the most recently opened number dialog; its Done button reads the value from here.
     */
    private KNumberPicker numberPicker;
    /**
     * The event shared with every page and copied on save; null until onSetData supplies one.
     */
    private CookingEvent cookingEvent = null;

    /* CUSTOM FOR FINISHING COOKING EVENT FORM FRAGMENT
    * *********************************************************************************************
    * */
    @Override
    public void saveData() {

        // Drafts are recognised by eventId -1, the value saveCookingEvent gives every row it
        // writes.
        RealmQuery<CookingEvent> cookingEvents = KonsoleDataManager.getInstance().getRealm().where(CookingEvent.class);
        cookingEvents.equalTo("eventId", -1);

        final CookingEvent draft = cookingEvents.findFirst();

        if ( draft == null ) {

            saveCookingEvent();
        }
        else {

            // When a draft exists, saving goes ahead only on the positive button; any other button
            // just dismisses. A confirmed save adds another row with eventId -1 and leaves the
            // existing draft row in place.
            AlertDialogHelper.showAlertDialog( getContext(), getString( R.string.alert_title_warn ), getString( R.string.alert_title_draft_already_exists ),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            if (which == DialogInterface.BUTTON_POSITIVE )
                            {
                                saveCookingEvent();
                            }
                            dialog.dismiss();
                        }
                    } );
        }
    }

    /*
    * SAVE DATA INTO REALM
    * *********************************************************************************************
    * */
    private void saveCookingEvent() {

        // Every FormPage among pages gets updateData first, including pages not currently shown,
        // before the copy below reads cookingEvent; each page was created with this same object in
        // createPage.
        for ( Fragment injectedFrag : pages ) {

            if ( injectedFrag instanceof FormPage ) {

                ( (FormPage) injectedFrag ).updateData();
            }
        }

        KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                // A fresh object is filled field by field instead of copying cookingEvent itself,
                // so the draft gets eventId -1 whatever id the source had. For example, a source
                // event with id 42 still yields a draft with id -1.
                CookingEvent newCookingEvent = new CookingEvent();
                newCookingEvent.setEventId(-1L);
                newCookingEvent.setTitle(cookingEvent.getTitle());
                newCookingEvent.setLocation(cookingEvent.getLocation());
                newCookingEvent.setTs(cookingEvent.getTs());

                // With null participants the draft's list is left unset. Entries flagged isMe are
                // skipped and the rest are rebuilt with name and email only, so three
                // participants, one of them the user, give a list of two.
                if ( cookingEvent.getParticipants() != null ) {

                    RealmList<EventParticipant> part = new RealmList<>();

                    for ( EventParticipant ep : cookingEvent.getParticipants() ) {

                        if ( ep.isMe() ) {

                            continue;
                        }

                        EventParticipant newPart = new EventParticipant();
                        newPart.setName(ep.getName());
                        newPart.setEmail(ep.getEmail());

                        part.add(newPart);
                    }
                    newCookingEvent.setParticipants(part);
                }

                newCookingEvent.setRecipeId(cookingEvent.getRecipeId());

                newCookingEvent.setUserCnt(cookingEvent.getUserCnt());
                newCookingEvent.setDescr(cookingEvent.getDescr());

                // A plain copy: the draft is always a new row and CookingEvent has no primary key, which
                // copyToRealmOrUpdate would refuse.
                realm.copyToRealm(newCookingEvent);
            }
        });

        // CLOSE THE FRAGMENT
        ( (MainActivityBase) getActivity() ).closeFullscreenFormFragment();
    }

    /*
    * ACTIVITY CALLBACK LISTENER
    * *********************************************************************************************
    * */
    public void setRecipeSearchResult(Recipe recipeSearchResult) {

        // The overlay is closed first; the recipe reaches page 3 only if that page is the one in
        // form_container, otherwise it is dropped.
        closeFullscreenOverlayFragment();

        Fragment frag = getChildFragmentManager().findFragmentById(R.id.form_container);

        if ( frag instanceof CookingEventFormPage3) {

            ( (CookingEventFormPage3) frag ).setSelectedRecipe(recipeSearchResult);
        }
    }

    public void setContactPickerResult(TreeMap<String, ArrayList<CookingEventFormPage2.Contact>> mailContact,
                                       ArrayList<CookingEventFormPage2.Contact> phoneContact) {
        // Same routing as setRecipeSearchResult: the contacts go to page 2 only while it is
        // displayed, and are dropped otherwise.
        closeFullscreenOverlayFragment();

        Fragment frag = getChildFragmentManager().findFragmentById(R.id.form_container);

        if ( frag instanceof CookingEventFormPage2) {

            ( (CookingEventFormPage2) frag ).setSelectedContacts(mailContact, phoneContact);
        }
    }

    @Override
    protected void setHeaderInformation() {

        iv_header_image.setImageResource(R.drawable.ic_cooking_event);
        tv_title_header.setText(getString(R.string.fragment_cookevent_title_new_cooking_event));
    }

    /*
    * RECIPE COOKING EVENT SAVE METHODS
    * *********************************************************************************************
    * */
    @Override
    protected void performCustomActionOnNextClick(int currentPosition) {

        // A page failing validation shows its own missing-input text and gets no updateData call;
        // only a valid page has updateData called.
        if ( ! canGoNext(currentPosition) ) {

            showMissingInputDialog(((FormPage) getPage(currentPosition)).getMissingInputText());
        }
        else {

            ( (FormPage) getPage(currentPosition) ).updateData();
        }
    }

    /**
     * Unlike the next button, going back calls updateData without checking validation first.
     */
    @Override
    protected void performCustomActionOnBackClick(int currentPosition) {

        // update the page data
        if ( getPage(currentPosition) instanceof FormPage) {

            ( (FormPage) getPage(currentPosition) ).updateData();
        }
    }

    public RecipeSearchResultsFragment getRecipeSearchFragment() {

        // Returns the search results fragment only while it occupies form_additional_container;
        // null otherwise.
        Fragment preFrag = getChildFragmentManager().findFragmentById(R.id.form_additional_container);

        if ( preFrag instanceof RecipeSearchResultsFragment) {

            return (RecipeSearchResultsFragment) preFrag;
        }

        return null;
    }

    @Override
    protected boolean canGoNext(int currentPosition) {

        return ((FormPage) getPage(currentPosition)).areInputFieldsValidated();
    }

    @Override
    protected Fragment createPage(int position) {

        // Positions 0 to 4 map to pages 1 to 5, matching getPageCount; any other position gives
        // null.
        if ( position == 0 ) {

            CookingEventFormPage1 fragment = CookingEventFormPage1.getInstance(cookingEvent);

            return fragment;
        }
        else if ( position == 1 ) {

            return CookingEventFormPage2.getInstance(cookingEvent);
        }
        else if ( position == 2 ) {

            return CookingEventFormPage3.getInstance(cookingEvent);
        }
        else if ( position == 3 ) {

            return CookingEventFormPage4.getInstance(cookingEvent);
        }
        else if ( position == 4 ) {

            return CookingEventFormPage5.getInstance(cookingEvent);
        }
        return null;
    }

    @Override
    protected boolean hasUnsavedData(int currentPosition) {

        // Once past the first page the form is always treated as having unsaved data; on page 0
        // the answer comes from CookingEventFormPage1, which createPage puts at that position.
        if ( currentPosition > 0 ) {

            return true;
        }

        return ((CookingEventFormPage1) getPage(currentPosition)).hasUnsavedData();
    }

    @Override
    protected int getPageCount() {
        // Must agree with the branches in createPage, getHeaderSubtitle and getPageButtons, which
        // each handle positions 0 to 4.
        return 5;
    }

    @Override
    protected int getHeaderSubtitle(int currentPosition) {

        if ( currentPosition == 0 ) {

            return R.string.fragment_cookevent_title_date;
        }
        else if ( currentPosition == 1 ) {

            return R.string.fragment_cookevent_title_members;
        }
        else if ( currentPosition == 2 ) {

            return R.string.fragment_cookevent_title_recipe;
        }
        else if ( currentPosition == 3 ) {

            return R.string.fragment_cookevent_title_message;
        }
        else if ( currentPosition == 4 ) {

            // An eventId above zero picks the update title; a draft with -1, or an id of 0, picks
            // the create title. This dereferences cookingEvent, so it needs onSetData to have run.
            return cookingEvent.getEventId() > 0 ? R.string.fragment_cookevent_title_update : R.string.fragment_cookevent_title_create;
        }
        // 0 is returned for any position outside 0 to 4.
        return 0;
    }

    @Override
    protected List<Integer> getPageButtons(int currentPosition) {

        List<Integer> buttons = new ArrayList<>();

        // Page 0 has no back button; pages 1 to 3 offer all four; the last page offers only back
        // and cancel, without save or next. Any other position gets an empty list.
        if ( currentPosition == 0 ) {

            buttons.add(R.id.form_cancel_btn);
            buttons.add(R.id.form_save_btn);
            buttons.add(R.id.form_next_btn);
        }
        else if ( currentPosition == 1 || currentPosition == 2 || currentPosition == 3 ) {

            buttons.add(R.id.form_back_btn);
            buttons.add(R.id.form_cancel_btn);
            buttons.add(R.id.form_save_btn);
            buttons.add(R.id.form_next_btn);
        }
        else if ( currentPosition == 4 ) {

            buttons.add(R.id.form_back_btn);
            buttons.add(R.id.form_cancel_btn);
        }
        return buttons;
    }

    public void openNumberPickerDialog( String headerTitle, String itemName, String totalAmount, String unit, int minValue, int maxValue ) {

        // Inflated without a parent; the size of the hosting container is set further below on
        // dialog itself.
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_number_picker, null);

        ( (TextView) dialogView.findViewById(R.id.tv_header_title_dialog_number_picker)).setText(headerTitle);
        ( (TextView) dialogView.findViewById(R.id.tv_item_name_dialog_number_picker) ).setText( itemName );
        ( (TextView) dialogView.findViewById(R.id.tv_total_amount_dialog_number_picker)).setText( totalAmount );
        ( (TextView) dialogView.findViewById(R.id.tv_unit_dialog_number_picker) ).setText( unit );

        // Stored in the field so the Done listener reads this latest picker; each call replaces
        // the previous one.
        numberPicker = dialogView.findViewById(R.id.np_selected_amount_dialog_number_picker);
        numberPicker.setMinValue( minValue );
        numberPicker.setMaxValue( maxValue );

        // Wrapping lets the wheel move from maxValue straight to minValue and back.
        numberPicker.setWrapSelectorWheel(true);
        numberPicker.setTypeface( Typeface.create("sans-serif-light", Typeface.NORMAL) );

        dialogView.findViewById(R.id.btn_cancel_dialog_number_picker).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {

                // Clearing the container is how the picker is dismissed; no value is passed on.
                dialog.removeAllViews();
            }
        });
        dialogView.findViewById(R.id.btn_done_dialog_number_picker).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The chosen count goes to page 3 only if that page is currently in
                // form_container; otherwise it is dropped and the picker still closes.
                Fragment preFrag = getChildFragmentManager().findFragmentById(R.id.form_container);

                if ( preFrag instanceof CookingEventFormPage3) {

                    ( (CookingEventFormPage3) preFrag).setSelectedParticipantCount(numberPicker.getValue());
                }
                dialog.removeAllViews();
            }
        });
        // The container is stretched to fill its parent in both directions before the picker view
        // is added to it.
        RelativeLayout.LayoutParams params  = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setLayoutParams( params );
        dialog.addView(dialogView);
    }

    @Override
    public void onSetData( Object... data ) {

        // Only a CookingEvent in the first argument is taken; null, empty or other data leave the
        // field unchanged. createPage, getHeaderSubtitle and saveCookingEvent all use this field,
        // so it should be set before the pages are built.
        if ( data != null && data.length > 0 ) {

            if ( data[0] instanceof CookingEvent) {

                this.cookingEvent = (CookingEvent) data[0];
            }
        }
    }
}
