/*
 * Collects the recipe and the participant count for a cooking event. The recipe field opens a
 * full-screen recipe search overlay, and a chosen recipe arrives through setSelectedRecipe; the
 * count field opens the parent's number picker, and setSelectedParticipantCount fills it in. A
 * TextWatcher shared by both fields re-evaluates Next on every text change. For saved events, the
 * recipe is looked up in Realm by id and both fields are prefilled. updateData writes the recipe
 * id and the parsed count back into the event.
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
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.fragment.recipe.RecipeSearchResultsFragment;
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.util.RecipeFilters;

import io.realm.RealmQuery;

import org.apache.commons.lang3.StringUtils;

public class CookingEventFormPage3 extends FormPage {
    public static final String TAG = CookingEventFormPage3.class.getSimpleName();

    private EditText et_recipeName;
    private EditText et_numberOfParticipants;

    /**
     * Set only by the Realm lookup or setSelectedRecipe; text typed into the recipe field does not
     * set it.
     */
    private Recipe selectedRecipe = null;
    boolean initialized = false;
    private CookingEvent cookingEvent = null;


    public static CookingEventFormPage3 getInstance(CookingEvent cookingEvent) {
        CookingEventFormPage3 page3 = new CookingEventFormPage3();
        page3.cookingEvent = cookingEvent;
        return page3;
    }

    /**
     * Shared by both fields; any change asks the parent to re-check Next.
     */
    private TextWatcher textWatchter = new TextWatcher() {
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
        // The recipe counts only as an object, not as text. Because initialized is checked first,
        // the count field is never read before the view exists.
        return initialized
                && selectedRecipe != null
                && StringUtils.isNotEmpty(et_numberOfParticipants.getText().toString());
    }

    @Override
    public String getMissingInputText() {
        // Gives one line per missing item, so two lines when both the recipe and the count are
        // missing.
        return ((selectedRecipe == null) ? getString(R.string.fragment_cookevent_title_recipe) + "\n" : "")
                + (StringUtils.isEmpty(et_numberOfParticipants.getText().toString()) ? getString(R.string.fragment_cookevent_hint_incredients) + "\n" : "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cooking_event_form_page_recipe, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(TAG, "onViewCreated");

        et_recipeName = view.findViewById(R.id.et_recipe_name_fragment_cookevent_recipe);
        et_recipeName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CookingEventFormFragment) getParentFragment()).showFullscreenOverlayFragment(
                        RecipeSearchResultsFragment.getInstance(new RecipeFilters(), TAG),
                        "select_recipe");
            }
        });
        et_recipeName.addTextChangedListener(textWatchter);

        et_numberOfParticipants = view.findViewById(R.id.et_members_fragment_cookevent_recipe);
        et_numberOfParticipants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CookingEventFormFragment) getParentFragment())
                        .openNumberPickerDialog(getString(R.string.fragment_cookevent_hint_incredients), "" ,"" , "Personen", 2, 10);
            }
        });
        et_numberOfParticipants.addTextChangedListener(textWatchter);

        // Only events with a positive id are prefilled. findFirst returns null when no recipe has
        // that id, which leaves the recipe field empty.
        if (cookingEvent.getEventId() > 0) {
            RealmQuery<Recipe> recipeQuery = KonsoleDataManager.getInstance().getRealm()
                    .where(Recipe.class);
            recipeQuery.equalTo("id", cookingEvent.getRecipeId());
            selectedRecipe = recipeQuery.findFirst();


            if (selectedRecipe != null) {
                et_recipeName.setText(selectedRecipe.getTxt());
            }

            if (cookingEvent.getUserCnt() != null) {
                et_numberOfParticipants.setText(String.valueOf(cookingEvent.getUserCnt()));
            }
        }

        // setText calls above already fired the watcher, but they returned false until this flag
        // is set; the call below re-checks with the final state.
        initialized = true;
        ((CookingEventFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());
    }

    public void setSelectedParticipantCount(int count) {
        et_numberOfParticipants.setText(String.valueOf(count));
        ((CookingEventFormFragment)getParentFragment()).setNextEnabled(areInputFieldsValidated());
    }

    public void setSelectedRecipe(Recipe selectedRecipe) {
        // A null recipe is ignored and the previous selection stays.
        if (selectedRecipe != null) {
            this.selectedRecipe = selectedRecipe;
            et_recipeName.setText(selectedRecipe.getTxt());

            ((CookingEventFormFragment) getParentFragment()).setNextEnabled(areInputFieldsValidated());
        }
    }

    @Override
    public void updateData() {
        if (selectedRecipe != null) {
            cookingEvent.setRecipeId(selectedRecipe.getId());
        }

        if (StringUtils.isNotEmpty(et_numberOfParticipants.getText().toString())) {
            // Only the first space-separated token is parsed, so "4 Personen" gives 4.
            // Integer.valueOf throws NumberFormatException if that token is not a number.
            String[] split = et_numberOfParticipants.getText().toString().split(" ");
            cookingEvent.setUserCnt(Integer.valueOf(split[0]));
        }
    }
}
