/*
 * Shows one recipe as a sheet that slides over a background image, and handles every action
 * offered on it. The recipe arrives through onSetData, either as an object or as an id looked up
 * in Realm. onViewCreated binds the views. Both paths call updateView, which draws only once a
 * view and a valid recipe both exist, so whichever arrives last fills the screen. After the first
 * layout, updateView slides the sheet in and then builds the ingredient and step rows on a delay.
 * The portion count lives only as text in tv_portions; getMinPortion reads it back to scale
 * amounts on screen, in the printout and for the shopping list. Scroll callbacks drive the expand
 * button's alpha, the top header bar and the bottom function bar, and server calls fill the cooked
 * and comment counters.
 */
package com.pelrivo.library.fragment.recipe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.print.PrintJob;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.android.library.util.ShareHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.FullscreenVideoPlayerActivity;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.common.Video;
import com.pelrivo.library.data.v2.recipe.Ingredient;
import com.pelrivo.library.data.v2.recipe.Ingredients;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.data.v2.recipe.Step;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.fragment.form.NoteFormFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.fragment.form.StainHelpFormFragment;
import com.pelrivo.library.listitem.PreparationListItem;
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.server.GetRecipeCookedResponse;
import com.pelrivo.library.server.GetRecipeWallResponse;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.server.ServerResponse;
import com.pelrivo.library.util.ATInternetHelper;
import com.pelrivo.library.util.PrintHelper;
import com.pelrivo.library.util.ProfileHelper;
import com.pelrivo.library.util.ShowHelper;
import com.pelrivo.library.widget.KonsoleScrollView;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.IFragmentState;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for every button and counter, and as the scroll listener of the
 * content sheet. onSetData comes from IFragmentData and onVisibilityChange from IFragmentState.
 */
public class RecipeFragment extends Fragment implements IFragmentData, View.OnClickListener, KonsoleScrollView.ScrollViewListener, IFragmentState {

    private static final String TAG = RecipeFragment.class.getSimpleName();

    /**
     * Request code that onActivityResult accepts together with RESULT_OK; RECIPE_EXTRA is the
     * intent key under which the serialized Recipe comes back.
     */
    public static final int RECIPE_NOTE_REQUEST = 999;
    public static final String RECIPE_EXTRA = "recipe";
    /**
     * Upper limit for the increase button, raised to the recipe's base count when that is larger:
     * base 12 allows up to 12, base 4 allows up to 10.
     */
    public static final int RECIPE_MAX_PORTIONS = 10;

    /**
     * Kept from onCreateView so rows can be inflated later; its context is also cast to
     * MainActivityBase for window flags and form tabs.
     */
    private LayoutInflater inflater;
    /**
     * Set only at the end of onViewCreated and cleared in onDestroyView; updateView returns early
     * while it is null.
     */
    private View view;
    /**
     * Computed in the first global layout pass of updateView. It positions the preview header and
     * is the scroll threshold for the expand button's alpha; it is 0 until that layout runs.
     */
    private int marginTop;

    private RelativeLayout headerBox;
    private TextView tv_header;

    private LinearLayout container_dishes;
    private RelativeLayout container_information;
    private LinearLayout container_functions;
    private LinearLayout container_preparationSteps;
    // The delayed dish and step rows are posted here, so a repeated display can take back the
    // rows still pending.
    private final Handler dishesHandler = new Handler(), stepsHandler = new Handler();
    private ImageView btn_expand;
    private TextView btn_cooked;
    private TextView counter_cooked;
    private TextView counter_comments;
    private TextView tv_portions;
    private LinearLayout helpVideoContainer;
    private KonsoleScrollView scrollView;
    private Recipe recipe;
    private ImageView background_image;
    /**
     * Taken from the server in updateCookedCounter; sendRecipeCooked refuses to post again while
     * it is true.
     */
    private boolean isCooked;
    private RelativeLayout container;
    private ArrayList<PrintJob> mPrintJobs;
    /**
     * Set in onSetData when an unmanaged recipe has no stored copy with the same id; updateView
     * then hides the share button and its divider.
     */
    private boolean disableShareButton = false;

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Ties the keep-screen-on flag to visibility, so it is cleared when the fragment is hidden
        // and set again when it is shown, matching onPause and onResume.
        if (hidden) {
            resetScreenSettings();
        } else {
            keepScreenOn();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        resetScreenSettings();
    }

    @Override
    public void onResume() {
        super.onResume();
        keepScreenOn();
    }

    private void keepScreenOn() {
        // Sets the window flag only when the "keep_screen_on" preference is true (default false).
        // The host activity must be a MainActivityBase or the cast fails.
        if (inflater != null && inflater.getContext() != null && PreferencesHelper.getBoolean(inflater.getContext(), "keep_screen_on", Boolean.FALSE)) {
            ((MainActivityBase) inflater.getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void resetScreenSettings() {
        // Clears the flag without checking the preference, so hiding or pausing always drops it
        // even if another screen set it.
        if (inflater != null && inflater.getContext() != null) {
            ((MainActivityBase) inflater.getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * fill the dishes container with the ingredient lists, delayed
     */
    @SuppressLint("InflateParams")
    private void displayDishes() {

        // Removes existing rows and any dish runnables still queued, so a repeated call does not
        // append a second copy of the list.
        container_dishes.removeAllViews();
        dishesHandler.removeCallbacksAndMessages(null);

        // Every group is posted with the same 50 ms delay, so all groups appear together rather
        // than staggered like the steps.
        for (final Ingredients part : recipe.getIngredients()) {
            dishesHandler.postDelayed(new Runnable() {
                @SuppressLint({"SetTextI18n", "InflateParams"})
                @Override
                public void run() {

                    View rowView = inflater.inflate(R.layout.listitem_dish, null);
                    ((TextView) rowView.findViewById(R.id.tv_dish_title_ingredients_recipe_fragment)).setText(part.getTxt());

                    // Ingredient rows go through rowView's own queue, not dishesHandler, and each
                    // adds itself to the group row after that row is in the container.
                    for (final Ingredient ingredient : (RealmList<Ingredient>) part.getItems()) {
                        rowView.postDelayed(new Runnable() {
                            @SuppressLint("SetTextI18n")
                            @Override
                            public void run() {
                                View ingredientView = inflater.inflate(R.layout.listitem_ingredient, null);
                                // Needed because the view was inflated without a parent, which
                                // leaves it with no layout params.
                                ingredientView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                ((TextView) ingredientView.findViewById(R.id.tv_amount_ingredients_listitem)).setMinHeight(DisplayHelper.dpToPx(inflater.getContext(), 40));
                                ((TextView) ingredientView.findViewById(R.id.tv_amount_ingredients_listitem)).setText(ingredient.getAmount() + " " + ingredient.getUnit());
                                ((TextView) ingredientView.findViewById(R.id.tv_name_ingredients_listitem)).setText(ingredient.getTxt());
                                ((LinearLayout) rowView).addView(ingredientView);
                                ingredientView.invalidate();
                            }
                        }, 50);
                    }

                    // The group row is added right after its ingredient runnables are queued, so
                    // the title appears first and the ingredients fill in about 50 ms later.
                    container_dishes.addView(rowView);
                    container_dishes.invalidate();
                }
            }, 50);
        }
    }

    private void displayPreparationSteps() {
        // Clearing both the container and the handler queue keeps a repeated call from producing
        // duplicate or interleaved steps.
        container_preparationSteps.removeAllViews();
        stepsHandler.removeCallbacksAndMessages(null);

        // Nothing is drawn for a Realm object that is no longer valid, for example one that was
        // deleted or whose Realm was closed.
        if (RealmObject.isValid(recipe)) {
            int steps = recipe.getSteps().size();

            if (steps > 0) {
                // Staggers the steps by 50 ms each: step 0 at 0 ms, step 3 at 150 ms. Later steps
                // therefore slide in after earlier ones.
                for (int i = 0; i < steps; i++) {
                    final int finalI = i;

                    stepsHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // The shown number is the 1-based position in the list, not
                            // step.getNr() as in the printout. The step is read from the recipe
                            // field when the runnable runs, not when it was queued.
                            PreparationListItem item = new PreparationListItem((finalI + 1), recipe.getSteps().get(finalI));
                            View preparationListItemView = item.getPreparationListItemView(inflater);

                            container_preparationSteps.addView(preparationListItemView);
                            container_preparationSteps.invalidate();
                        }
                    }, (i * 50));
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // extract result from note form activity
        if (resultCode == Activity.RESULT_OK && requestCode == RECIPE_NOTE_REQUEST) {
            // Replaces the recipe with the copy returned by the note form. This object is
            // deserialized, so it is unmanaged; nothing is redrawn here.
            recipe = (Recipe) data.getSerializableExtra(RECIPE_EXTRA);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Every click is ignored unless the recipe is a valid Realm object.
        if (!RealmObject.isValid(recipe)) {
            return;
        }

        if (id == R.id.iv_back_button_fragment_recipe) {
            getActivity().onBackPressed();
        } else if (id == R.id.iv_expand_fragment_recipe) {
            Log.i("RecipeFragment", "onClick - " + btn_expand.getImageAlpha());

            // Acts only while the button is fairly opaque, i.e. near the top of the sheet where
            // getInvertedAlphaforActionBar returns more than 50. Further down the button is faded
            // and ignores taps.
            if (btn_expand.getImageAlpha() > 50) {
                Application.getTrackingHelper().track("Rezepte::" + recipe.getTxt(), recipe.getTxt() + "_Foto aufdecken", "Sonstiges", "_DID_" + recipe.getId());

                if (scrollView.getVisibility() == View.VISIBLE) {
                    // Forces full opacity while the sheet is hidden, so the button keeps passing
                    // the alpha check and can bring the sheet back. Its selected state marks the
                    // hidden sheet.
                    btn_expand.setImageAlpha(255);
                    hideBottomFunctionBar();

                    // animation to hide recipe content sheet
                    Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_recipe);
                    scrollView.startAnimation(slide);
                    scrollView.setVisibility(View.INVISIBLE);
                    btn_expand.setSelected(true);
                } else {

                    // animation to show recipe content sheet
                    Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_recipe);
                    scrollView.startAnimation(slide);
                    // The sheet reappears scrolled to the top, where the alpha ramp starts over.
                    scrollView.scrollTo(0, 0);
                    scrollView.setVisibility(View.VISIBLE);
                    btn_expand.setSelected(false);
                }
            }
        } else if (id == R.id.btn_decrease_portions_fragment_recipe) {
            int currentPortions = getMinPortion();
            // Keeps at least one portion: 2 becomes 1, and 1 stays 1.
            if ((currentPortions - 1) > 0) {
                currentPortions--;
                updatePortions(currentPortions);
                tv_portions.setText("" + currentPortions);
            }
        } else if (id == R.id.btn_increase_portions_fragment_recipe) {
            int currentPortions = getMinPortion();
            // Against a limit of at least RECIPE_MAX_PORTIONS: with base 4, 10 stays 10; with base
            // 12, 11 becomes 12.
            if (currentPortions < Math.max(RECIPE_MAX_PORTIONS, recipe.getPersonCntBase())) {
                currentPortions++;
                updatePortions(currentPortions);
                tv_portions.setText("" + currentPortions);
            }
        } else if (id == R.id.save_to_shopping_list_button) {
            Application.getTrackingHelper().track("Rezepte::" + recipe.getTxt(), recipe.getTxt() + "_Einkaufsliste", "Sonstiges", "_DID_" + recipe.getId());

            // Here view is the clicked button, and View.findViewById returns the view itself when
            // the id matches. The button's selected state therefore records whether the recipe is
            // on the list.
            if (!view.findViewById(R.id.save_to_shopping_list_button).isSelected()) {
                int selectedPortions = getMinPortion();

                // Scales by selected portions over base: 6 portions on a base of 4 saves a factor
                // of 1.5. Math.max keeps a base of 0 from dividing by zero.
                recipe.saveToShoppingList((double) selectedPortions / (double) Math.max(1, recipe.getPersonCntBase()));
                Toast.makeText(getActivity(), getActivity().getString(R.string.save_to_shopping_list_text), Toast.LENGTH_SHORT).show();
                view.findViewById(R.id.save_to_shopping_list_button).setSelected(true);

            } else {
                // Removes the recipe no matter which portion count was saved.
                recipe.deleteFromShoppingList();
                view.findViewById(R.id.save_to_shopping_list_button).setSelected(false);
            }

        } else if (id == R.id.save_to_cook_book_button) {
            Application.getTrackingHelper().track("Rezepte::" + recipe.getTxt(), recipe.getTxt() + "_Rezeptbuch", "Sonstiges", "_DID_" + recipe.getId());

            if (!view.findViewById(R.id.save_to_cook_book_button).isSelected()) {
                // The user store is synced after both saving and removing, so the server follows
                // either change.
                recipe.saveToCookBook();
                view.findViewById(R.id.save_to_cook_book_button).setSelected(true);
                ((MainActivityBase) getActivity()).putUserStoreSync();
            } else {
                recipe.deleteFromCookBook();
                view.findViewById(R.id.save_to_cook_book_button).setSelected(false);
                ((MainActivityBase) getActivity()).putUserStoreSync();
            }

        } else if (id == R.id.share_button) {
            ShareHelper.ShareContent sc = new ShareHelper.ShareContent(
                    String.format(getString(R.string.fragment_recipe_share_subject)),
                    getString(R.string.fragment_recipe_share_message) + recipe.getShareUrl());
            ShareHelper.shareText(getActivity(), sc);

        } else if (id == R.id.print_button || id == R.id.print_button_bottom) {
            printRecipe();
        } else if (id == R.id.tv_notice_fragment_recipe) {
            Application.getTrackingHelper().track("Rezepte::" + recipe.getTxt(), recipe.getTxt() + "_Notiz", "Sonstiges", "_DID_" + recipe.getId());

            ((MainActivityBase) getActivity()).openFullscreenFormTab(NoteFormFragment.class, recipe);
        } else if (id == R.id.recipe_fragment_stain_help_button) {
            ((MainActivityBase) getActivity()).openFullscreenFormTab(StainHelpFormFragment.class, true);
        } else if (id == R.id.tv_video_counter_fragment_recipe) {
            if (this.recipe.hasCookingVideo()) {
                playRecipeVideo(recipe.getVideo_cook());
            }
        } else if (id == R.id.tv_tipps_counter_fragment_recipe) {
            if (this.recipe.hasHelpVideos()) {
                if (helpVideoContainer != null) {
                    // Scrolls by the help video container's local visible top minus the header
                    // bar's height, so the target lands below the bar rather than behind it.
                    Rect v = new Rect();
                    helpVideoContainer.getLocalVisibleRect(v);
                    int top = v.top;
                    int headerHeight = headerBox.getHeight();
                    scrollView.smoothScrollBy(0, top - headerHeight);
                }
            }
        } else if (id == R.id.write_comment_button || id == R.id.tv_comments_counter_fragment_recipe) {
            Application.getTrackingHelper().track("Rezepte::" + recipe.getTxt(), recipe.getTxt() + "_Kommentar", "Sonstiges", "_DID_" + recipe.getId());

            ((MainActivityBase) getActivity()).getTabManager().show(RecipeWallFragment.class).setData(recipe).commit();
        } else if (id == R.id.upload_button) {
            Application.getTrackingHelper().track("Rezepte::" + recipe.getTxt(), recipe.getTxt() + "_Upload", "Sonstiges", "_DID_" + recipe.getId());

            ((MainActivityBase) getActivity()).openFullscreenFormTab(ReporterUploadFormFragment.class, recipe);
        } else if (id == R.id.create_event_button) {
            // The suffix records the login state at the moment of the tap. The event is tracked
            // before any login dialog has finished.
            String trackingSuffix;
            if (Application.getProfileHelper().isLoggedIn()) {
                trackingSuffix = "angemeldet";
                openCookingEventForm();
            } else {
                trackingSuffix = "unangemeldet";
                // After login the form opens only if onLoginDone reports success; a cancelled
                // login opens nothing.
                Application.getProfileHelper().showLoginRegisterChooserDialog(new ProfileHelper.SuccessListener() {
                    @Override
                    public void onLoginDone(boolean isLogin) {
                        if (isLogin) {
                            openCookingEventForm();
                        }
                    }
                });
            }
            Application.getTrackingHelper().track("Rezepte::" + recipe.getTxt(),
                    recipe.getTxt() + "_Koch-Event_" + trackingSuffix, "Sonstiges",
                    "_DID_" + recipe.getId());
        } else if (id == R.id.cooked_button || id == R.id.tv_cooked_counter_fragment_recipe) {
            Application.getTrackingHelper().track("Rezepte::" + recipe.getTxt(), recipe.getTxt() + "_Zubereitet", "Sonstiges", "_DID_" + recipe.getId());

            if (!Application.getProfileHelper().isLoggedIn()) {
                // After a successful login the cooked state is reloaded for the new user before
                // the cooked post is sent.
                Application.getProfileHelper().showLoginRegisterChooserDialog(new ProfileHelper.SuccessListener() {
                    @Override
                    public void onLoginDone(boolean isLogin) {
                        if (isLogin) {
                            updateCookedCounter();
                            sendRecipeCooked();
                        }
                    }
                });
            } else {
                sendRecipeCooked();
            }

        }
    }

    private void openCookingEventForm() {
        // Builds a CookingEvent with event id -1 and this recipe's id and opens it in the event
        // form.
        CookingEvent event = new CookingEvent();
        event.setEventId(-1L);
        event.setRecipeId(recipe.getId());
        ((MainActivityBase) inflater.getContext()).openFullscreenFormTab(CookingEventFormFragment.class, event);
    }

    /**
     * Reads the portion count from the text field; this field is the only place the count is
     * stored. Non-numeric text is logged and gives 1, and values below 1 are raised to 1: "abc"→1,
     * "0"→1, "7"→7.
     */
    private int getMinPortion() {
        int currentPortions = 1;
        try {
            currentPortions = Integer.parseInt(tv_portions.getText().toString());
            currentPortions = Math.max(1, currentPortions);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        return currentPortions;
    }

    private String getIngredientAmount(Ingredient ingredient) {
        // Factor is current portions over base: 2 portions on a base of 4 gives 0.5. A base of 0
        // is treated as 1.
        double factor = getMinPortion() / (double) Math.max(1, recipe.getPersonCntBase());

        String amount = ingredient.getAmount();
        // Only amounts that parse as numbers are scaled. Empty text or fractions such as "1/2" are
        // returned unchanged.
        if (StringUtils.isNotEmpty(amount) && org.apache.commons.lang3.math.NumberUtils.isCreatable(amount)) {
            double calculatedAmount = Double.parseDouble(amount) * factor;
            // Whole results drop the decimals: "250" × 0.5 = 125.0 gives "125". Others keep one
            // decimal: "1" × 1.5 gives "1.5" or "1,5" depending on the current locale.
            if (calculatedAmount % 1 == 0) {
                amount = String.valueOf((int) calculatedAmount);
            } else {
                amount = String.format(getCurrentLocale(), "%.1f", calculatedAmount);
            }
        }

        return amount;
    }

    private void printRecipe() {
        // Builds the printout as one HTML string in a fixed order: logo, name, title, duration,
        // persons, difficulty, categories, ingredient table, steps and nutrition. Each section
        // appears only when its value is present.
        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        html.append("<br>");

        int width = 168;
        // The logo's width depends on ShowHelper.isARDBuffet(); its height stays at 71.
        if (ShowHelper.isARDBuffet()) {
            width = 250;
        }
        html.append("<img align=\"right\" width=\"" + width + "\" height=\"71\" src=\"print_logo.png\"/>");

        html.append("<br><br><br>");

        if (StringUtils.isNotEmpty(recipe.getCookName())) {
            html.append("<b>" + recipe.getCookName() + "</b>");
        }

        if (StringUtils.isNotEmpty(recipe.getTxt())) {
            html.append("<br>");
            html.append("<b>" + recipe.getTxt() + "</b>");
        }

        html.append("<br>");
        if (StringUtils.isNotEmpty(recipe.getDurationName())) {
            html.append("<br>");
            html.append("<b>" + "Dauer:" + recipe.getDurationName() + "</b>");
        }

        // Prints the current portion count, not the base, and does so only when the recipe has a
        // base count above 0.
        if (recipe.getPersonCntBase() != null && recipe.getPersonCntBase() > 0) {
            html.append("<br>");
            html.append("<b>" + "Für " + getMinPortion() + (getMinPortion() > 1 ? " Personen" : " Person") + "</b>");
        }

        if (StringUtils.isNotEmpty(recipe.getDifficultyText())) {
            html.append("<br>");
            html.append("<b>" + "Schwierigkeitsgrad:" + recipe.getDifficultyText() + "</b>");
        }

        if (StringUtils.isNotEmpty(recipe.getCategoriesString())) {
            html.append("<br>");
            html.append("<b>" + recipe.getCategoriesString() + "</b>");
        }

        html.append("<br>");

        // Ingredients from all groups go into one table without group titles. Amounts are scaled
        // to the current portions by getIngredientAmount.
        if (recipe.getIngredients() != null && recipe.getIngredients().size() > 0) {
            html.append("<br>");
            html.append("<b>" + "Zutaten:" + "</b>");
            html.append("<br><br>");
            html.append("<table style=\"width:100%\">");

            for (Ingredients item : recipe.getIngredients()) {
                RealmList<Ingredient> items = item.getItems();

                for (Ingredient ingredient : items) {
                    html.append("<tr>");
                    // The unit and its leading space are added only when the unit is non-empty.
                    // The on-screen list always appends a space and the unit.
                    html.append("<td>" + getIngredientAmount(ingredient) + (StringUtils.isNotEmpty(ingredient.getUnit()) ? " " + ingredient.getUnit() : "") + "</td><td>" + ingredient.getTxt() + "</td>");
                    html.append("</tr>");
                }
            }

            html.append("</table>\n");
        }

        html.append("<br>");

        if (recipe.getSteps() != null && recipe.getSteps().size() > 0) {

            html.append("<br><br>");
            html.append("<b>" + "Zubereitung" + "</b>");
            html.append("<br><br>");

            for (Step step : recipe.getSteps()) {
                // Uses each step's own number from getNr, unlike the on-screen list, which numbers
                // by position.
                html.append(step.getNr() + " " + step.getTxt() + "<br>");
            }
        }

        if (StringUtils.isNotEmpty(recipe.getNutritionalInfo())) {
            html.append("<br><br>");
            html.append("" + recipe.getNutritionalInfo());
        }

        html.append("</body></html>");

        PrintHelper printer = PrintHelper.getInstance(getContext());
        // Everything is sent to PrintHelper as one string; the print_logo.png source is resolved
        // there.
        printer.printString(html.toString());
    }

    private Locale getCurrentLocale() {
        // API 24 and above read the first entry of the configuration's locale list; older versions
        // use the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return getResources().getConfiguration().getLocales().get(0);
        } else {
            return getResources().getConfiguration().locale;
        }
    }

    private void updatePortions(int currentPortions) {
        // Rebuilds every dish row at once with the new factor. Going from base 4 to 5 portions
        // turns "200" into "250", and "1" into "1.3" (1.25 formatted to one decimal).
        double factor = (double) currentPortions / (double) Math.max(1, recipe.getPersonCntBase());

        container_dishes.removeAllViews();

        for (Ingredients part : recipe.getIngredients()) {
            View rowView = inflater.inflate(R.layout.listitem_dish, null);
            ((TextView) rowView.findViewById(R.id.tv_dish_title_ingredients_recipe_fragment)).setText(part.getTxt());

            for (Ingredient ingredient : (RealmList<Ingredient>) part.getItems()) {

                View ingredientView = inflater.inflate(R.layout.listitem_ingredient, null);
                ((TextView) ingredientView.findViewById(R.id.tv_amount_ingredients_listitem)).setMinHeight(DisplayHelper.dpToPx(inflater.getContext(), 40));
                ingredientView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                String amount = ingredient.getAmount();
                if (StringUtils.isNotEmpty(amount) && org.apache.commons.lang3.math.NumberUtils.isCreatable(amount)) {
                    double calculatedAmount = Double.parseDouble(amount) * factor;
                    if (calculatedAmount % 1 == 0) {
                        amount = String.valueOf((int) calculatedAmount);
                    } else {
                        // Formats with the default locale, while getIngredientAmount uses the
                        // configuration's locale.
                        amount = String.format("%.1f", calculatedAmount);
                    }
                }
                ((TextView) ingredientView.findViewById(R.id.tv_amount_ingredients_listitem)).setText(amount + " " + ingredient.getUnit());
                ((TextView) ingredientView.findViewById(R.id.tv_name_ingredients_listitem)).setText(ingredient.getTxt());

                ((LinearLayout) rowView).addView(ingredientView);
                ingredientView.invalidate();
            }

            container_dishes.addView(rowView);
            container_dishes.invalidate();
        }
    }

    @Override
    public void onSetData(Object... objects) {
        // The first argument is either a Recipe or a Long id; any other type leaves the current
        // recipe in place.
        if (objects != null) {
            disableShareButton = false;
            if (objects[0] instanceof Recipe) {
                recipe = (Recipe) objects[0];
                // For an unmanaged recipe, Realm is checked for a stored recipe with the same id.
                // If none exists the share button is disabled; the unmanaged object itself is
                // still shown.
                if (!recipe.isManaged()) {
                    Recipe r = (Recipe) KonsoleDataManager.getInstance().getRealm().where(Recipe.class).equalTo("id", recipe.getId()).findFirst();
                    if (r == null) {
                        disableShareButton = true;
                    }
                }
            } else if (objects[0] instanceof Long) {
                Long id = (Long) objects[0];
                // The recipe becomes whatever Realm returns for the id, which is null when none is
                // stored.
                Recipe r = (Recipe) KonsoleDataManager.getInstance().getRealm().where(Recipe.class).equalTo("id", id).findFirst();
                recipe = r;
            }
        }

        // With no recipe, the fragment asks the activity to go back.
        if (recipe == null && getActivity() != null) {
            getActivity().onBackPressed();
        }

        // Redraws now if the view already exists; otherwise onViewCreated draws once the view is
        // ready.
        updateView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // Only the scroll view is looked up here. The rest of the layout is added into it in
        // onViewCreated before its child views are bound.
        View view = inflater.inflate(R.layout.fragment_recipe, container, false);

        scrollView = view.findViewById(R.id.scrollview_fragment_recipe);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The tablet and phone inner layouts must both contain every id bound below, since the
        // lookups run unconditionally.
        if (DisplayHelper.isLargeScreen(getContext())) {
            // inflate recipe layout
            View innerView = inflater.inflate(R.layout.fragment_recipe_inner_tablet, scrollView, false);
            scrollView.addView(innerView);
        } else {
            // inflate recipe layout
            View innerView = inflater.inflate(R.layout.fragment_recipe_inner_phone, scrollView, false);
            scrollView.addView(innerView);
        }

        headerBox = view.findViewById(R.id.header_box_fragment_recipe);
        tv_header = view.findViewById(R.id.fragment_recipe_preview_header);

        container_information = view.findViewById(R.id.container_information_recipe_fragment);
        container_functions = view.findViewById(R.id.container_functions_fragment_recipe);
        container_dishes = view.findViewById(R.id.container_dish_fragment_recipe);
        container_preparationSteps = view.findViewById(R.id.container_preparation_steps_fragment_recipe);
        tv_portions = view.findViewById(R.id.tv_portions_fragment_recipe);
        btn_expand = view.findViewById(R.id.iv_expand_fragment_recipe);
        counter_cooked = view.findViewById(R.id.tv_cooked_counter_fragment_recipe);
        btn_cooked = view.findViewById(R.id.cooked_button);
        background_image = view.findViewById(R.id.iv_preview_fragment_recipe);

        // Every button and counter routes to onClick, which tells them apart by view id.
        view.findViewById(R.id.iv_back_button_fragment_recipe).setOnClickListener(this);
        btn_expand.setOnClickListener(this);
        view.findViewById(R.id.btn_increase_portions_fragment_recipe).setOnClickListener(this);
        view.findViewById(R.id.btn_decrease_portions_fragment_recipe).setOnClickListener(this);
        view.findViewById(R.id.tv_notice_fragment_recipe).setOnClickListener(this);
        view.findViewById(R.id.recipe_fragment_stain_help_button).setOnClickListener(this);
        view.findViewById(R.id.write_comment_button).setOnClickListener(this);
        view.findViewById(R.id.create_event_button).setOnClickListener(this);
        view.findViewById(R.id.upload_button).setOnClickListener(this);
        btn_cooked.setOnClickListener(this);
        scrollView.setScrollViewListener(this);
        view.findViewById(R.id.save_to_shopping_list_button).setOnClickListener(this);
        view.findViewById(R.id.save_to_cook_book_button).setOnClickListener(this);
        view.findViewById(R.id.share_button).setOnClickListener(this);
        view.findViewById(R.id.print_button).setOnClickListener(this);
        view.findViewById(R.id.print_button_bottom).setOnClickListener(this);
        view.findViewById(R.id.tv_cooked_counter_fragment_recipe).setOnClickListener(this);
        view.findViewById(R.id.tv_comments_counter_fragment_recipe).setOnClickListener(this);
        view.findViewById(R.id.tv_video_counter_fragment_recipe).setOnClickListener(this);
        view.findViewById(R.id.tv_tipps_counter_fragment_recipe).setOnClickListener(this);

        // The view is stored only after all fields are bound, so updateView, which checks it,
        // never runs against unbound fields.
        this.view = view;
        updateView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view makes later updateView calls, such as from onSetData, return without
        // touching the old views.
        view = null;
    }


    public void updateView() {
        // Also exits for an invalid recipe, so onSetData with a deleted or missing recipe draws
        // nothing.
        if (view == null || !RealmObject.isValid(recipe)) {
            return;
        }

        final String header = recipe.getHeader();
        // With no header text the view becomes INVISIBLE, not GONE, so it still takes up its space
        // in the layout.
        if (StringUtils.isNotEmpty(header)) {
            tv_header.setVisibility(View.VISIBLE);
            tv_header.setText(header);
        } else {
            tv_header.setVisibility(View.INVISIBLE);
        }

        ((TextView) view.findViewById(R.id.tv_title_header_fragment_recipe)).setText(recipe.getTxt());

        ((TextView) view.findViewById(R.id.tv_title_fragment_recipe)).setText(recipe.getTxt());

        ((TextView) view.findViewById(R.id.tv_author_fragment_recipe)).setText(recipe.getCookName());

        if (disableShareButton) {
            view.findViewById(R.id.share_button).setVisibility(View.GONE);
            view.findViewById(R.id.recipeShareBtnDivider).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.share_button).setVisibility(View.VISIBLE);
            // The divider is looked up again before it is shown; the visibility change runs only
            // if the layout contains it.
            if (view.findViewById(R.id.recipeShareBtnDivider) != null) {
                view.findViewById(R.id.recipeShareBtnDivider).setVisibility(View.VISIBLE);
            }
        }

        // The cooking video preview shows the video image cropped, with a fallback cover, and
        // plays the video on tap.
        if (recipe.hasCookingVideo()) {
            view.findViewById(R.id.container_cooking_videos_recipe_fragment).setVisibility(View.VISIBLE);

            Application.getInstance().glideInImageCropped(getActivity(), recipe.getVideo_cook().getImg(), Application.getResourceHelper().getVideoFallbackCover(getActivity()), (ImageView) view.findViewById(R.id.container_cooking_video_image_recipe_fragment));
            view.findViewById(R.id.container_cooking_videos_recipe_fragment).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    playRecipeVideo(recipe.getVideo_cook());
                }
            });

        } else {
            view.findViewById(R.id.container_cooking_videos_recipe_fragment).setVisibility(View.GONE);
        }


        // Without an image URL the background shows the placeholder drawable directly.
        if (StringUtils.isNotEmpty(recipe.getImageUrl())) {
            Application.getInstance().glideInImage(getActivity(), recipe.getImageUrl(), Application.getResourceHelper().getRecipeBackgroundPlaceHolder(getActivity()), background_image);
        } else {
            background_image.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), Application.getResourceHelper().getRecipeBackgroundPlaceHolder(inflater.getContext())));
        }

        // Portion controls are hidden for a base count below 1, though the field is still set
        // below.
        if (recipe.getPersonCntBase() < 1) {
            view.findViewById(R.id.container_portions_fragment_recipe).setVisibility(View.GONE);
        } else {
            view.findViewById(R.id.container_portions_fragment_recipe).setVisibility(View.VISIBLE);
        }

        // Resets portions to the base count on every redraw, so any change the user made is lost
        // and the dish rows built later match it.
        tv_portions.setText(String.valueOf(recipe.getPersonCntBase()));

        LinearLayout cookingVideos = view.findViewById(R.id.cooking_videos);
        LinearLayout cookingVideosList = view.findViewById(R.id.cooking_videos_list);
        // Both video lists are emptied first so a redraw does not append duplicate items.
        cookingVideosList.removeAllViews();

        helpVideoContainer = view.findViewById(R.id.help_videos);
        LinearLayout helpVideosList = view.findViewById(R.id.help_videos_list);
        helpVideosList.removeAllViews();

        if (recipe.hasHelpVideos()) {
            helpVideoContainer.setVisibility(View.VISIBLE);
            view.findViewById(R.id.help_videos_divider).setVisibility(View.VISIBLE);
            // One row per help video, each built by getRecipeVideoItem.
            for (Video video : recipe.getVideo_help()) {
                helpVideosList.addView(getRecipeVideoItem(video, helpVideosList));
            }
        } else {
            helpVideoContainer.setVisibility(View.GONE);
        }

        ((TextView) view.findViewById(R.id.tv_difficulty_fragment_recipe)).setText(recipe.getDifficultyText());
        ((TextView) view.findViewById(R.id.tv_category_fragment_recipe)).setText(recipe.getCategoriesString());
        ((TextView) view.findViewById(R.id.tv_duration_fragment_recipe)).setText(recipe.getDurationName());
        ((TextView) view.findViewById(R.id.tv_nutrition_fragment_recipe)).setText(recipe.getNutritionalInfo());

        ((TextView) view.findViewById(R.id.tv_video_counter_fragment_recipe)).setText(String.valueOf(recipe.getVideoCookCount()));

        // Both counters are fetched from the server on each redraw and filled in when the
        // responses arrive.
        updateCookedCounter();

        counter_comments = view.findViewById(R.id.tv_comments_counter_fragment_recipe);
        updateCommentsCounter();

        ((TextView) view.findViewById(R.id.tv_tipps_counter_fragment_recipe)).setText(String.valueOf(recipe.getVideoHelpCount()));

        // Button selected states mirror the stored cook book and shopping list flags, and onClick
        // toggles them from there.
        view.findViewById(R.id.save_to_cook_book_button).setSelected(recipe.isSavedInCookBook());
        view.findViewById(R.id.save_to_shopping_list_button).setSelected(recipe.isSavedInShoppingList());

        // The listener removes itself on its first call, so each updateView does its placement and
        // animation once, after layout, when heights are known.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // remove listener
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // Places the preview header 27 dp above the divider, measured from the bottom of
                // the scroll view: height 1200 px, divider top 400 px, 27 dp = 81 px gives 719.
                // The same value is the alpha threshold.
                marginTop = scrollView.getHeight() - view.findViewById(R.id.fragment_recipe_preview_divider).getTop() - DisplayHelper.dpToPx(getContext(), 27);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(DisplayHelper.dpToPx(getContext(), 40), marginTop, 0, 0);

                tv_header.setLayoutParams(params);

                // show recipe content delayed
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_recipe);
                        scrollView.startAnimation(slide);
                        scrollView.scrollTo(0, 0);
                        scrollView.setVisibility(View.VISIBLE);
                        scrollView.refreshDrawableState();
                    }
                }, 10);

                // Rows are built 500 ms after layout, so the sheet is already sliding in when
                // steps and dishes start to appear.
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayPreparationSteps();
                        displayDishes();
                    }
                }, 500);
            }
        });
    }

    public View getRecipeVideoItem(final Video video, ViewGroup parent) {
        View rowView = inflater.inflate(R.layout.listitem_recipe_video, parent, false);

        // Uses the video's image if it has one, otherwise the recipe image, with the video
        // fallback cover in both cases.
        if (video.getImg() != null) {
            Application.getInstance().glideInImage(getActivity(), video.getImg(), Application.getResourceHelper().getVideoFallbackCover(getActivity()), (ImageView) rowView.findViewById(R.id.recipe_help_video_img));
        } else {
            Application.getInstance().glideInImage(getActivity(), recipe.getImageUrl(), Application.getResourceHelper().getVideoFallbackCover(getActivity()), (ImageView) rowView.findViewById(R.id.recipe_help_video_img));
        }

        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playRecipeVideo(video);
            }
        });

        return rowView;
    }

    public void playRecipeVideo(final Video video) {
        // The first play of a video marks it as played inside a Realm transaction and sends
        // tracking. Later plays skip both and only open the player.
        if (!video.isPlayedBefore()) {
            KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    video.setPlayedBefore(true);
                }
            });

            Application.getTrackingHelper().track("Rezepte::" + recipe.getTxt(), recipe.getTxt() + "_Video-Start", "Video", "_DID_" + recipe.getId(), ATInternetHelper.formatTimestamp(String.valueOf(recipe.getAiredTime())));
        }

        // The player receives the stream URL, the title and the recipe id as extras.
        Intent in = new Intent(getActivity(), FullscreenVideoPlayerActivity.class);
        in.putExtra("streamURL", video.realmGet$url());
        in.putExtra("title", video.realmGet$txt());
        in.putExtra("did", recipe.getId());

        startActivity(in);
    }

    private void sendRecipeCooked() {
        // Blocks a second cooked post while the server reports this user as having cooked it; the
        // user sees a notice instead.
        if (isCooked) {
            Toast.makeText(getActivity(), getString(R.string.recipe_already_cooked), Toast.LENGTH_SHORT).show();
        } else {
            // send cook event to server
            ServerAPIManager.getInstance(getContext()).postOnRecipeCooked(Application.getProfileHelper().getAuthKey(), recipe.getId(), new retrofit2.Callback<ServerResponse>() {
                @Override
                public void onResponse(Call<ServerResponse> call, @NonNull Response<ServerResponse> response) {
                    // Responses that arrive after the fragment is detached are dropped, since
                    // getActivity and getString need an attached fragment.
                    if (!isAdded()) return;
                    ServerResponse body = response.body();
                    // The counter is refreshed only on a body with error 0. A missing body or a
                    // nonzero error shows the request error notice.
                    if (body != null && body.error == 0) {
                        updateCookedCounter();
                    } else {
                        Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<ServerResponse> call, Throwable t) {
                    if (!isAdded()) return;
                    Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    private void updateCookedCounter() {
        // The auth key is read from preferences under "authkey", while sendRecipeCooked takes it
        // from the profile helper.
        String authKey = PreferencesHelper.getString(getContext(), "authkey");

        // get cooked event count for given recipe
        ServerAPIManager.getInstance(getContext()).getRecipeCooked(authKey, recipe.getId(), new Callback<GetRecipeCookedResponse>() {
            @Override
            public void onResponse(Call<GetRecipeCookedResponse> call, @NonNull retrofit2.Response<GetRecipeCookedResponse> response) {
                GetRecipeCookedResponse cookedResponse = response.body();

                // On success, shows the count and copies the cooked flag to the counter, the
                // button and isCooked. On error or failure only "0" is shown and isCooked keeps
                // its old value.
                if (cookedResponse != null && cookedResponse.error == 0) {
                    counter_cooked.setText(String.valueOf(cookedResponse.cnt));

                    isCooked = cookedResponse.cooked();
                    counter_cooked.setSelected(isCooked);
                    btn_cooked.setSelected(isCooked);
                } else {
                    counter_cooked.setText("0");
                }
            }

            @Override
            public void onFailure(Call<GetRecipeCookedResponse> call, Throwable t) {
                counter_cooked.setText("0");
            }
        });
    }

    /**
     * Comment count is the length of the wall's data array. An error or failed call shows "0".
     */
    private void updateCommentsCounter() {
        // get wall comment count for given recipe
        if (recipe != null) {
            ServerAPIManager.getInstance(getContext()).getRecipeWall(recipe.getId(), new retrofit2.Callback<GetRecipeWallResponse>() {
                @Override
                public void onResponse(Call<GetRecipeWallResponse> call, @NonNull retrofit2.Response<GetRecipeWallResponse> response) {

                    GetRecipeWallResponse r = response.body();
                    if (r != null && r.error == 0) {
                        counter_comments.setText(String.valueOf(r.data.length));
                    } else {
                        counter_comments.setText("0");
                    }
                }

                @Override
                public void onFailure(Call<GetRecipeWallResponse> call, Throwable t) {
                    counter_comments.setText("0");
                }
            });
        }
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        // Tracks a view of the recipe each time the fragment becomes visible with a recipe set.
        if (isVisible && recipe != null) {
            Application.getTrackingHelper().track("Rezepte::" + recipe.getTxt(), recipe.getTxt(), "Artikel", "_DID_" + recipe.getId(), ATInternetHelper.formatTimestamp(String.valueOf(recipe.getAiredTime())));
        }
    }

    @Override
    public void onScrollChanged(KonsoleScrollView scrollView, int x, int y, int oldx, int oldy) {
        // change alpha of expand button
        int alpha = getInvertedAlphaforActionBar(y);
        this.btn_expand.setImageAlpha(alpha);

        // The top header bar shows once the scroll offset exceeds one viewport height.
        if (y > scrollView.getHeight()) {
            showHeader();
        } else {
            hideHeader();
        }

        // show or hide bottom function bar depending on scroll position
        boolean bottom = y > scrollView.getChildAt(0).getMeasuredHeight() - scrollView.getMeasuredHeight() - 100;
        boolean up = y < oldy && y > 300;

        // The bottom bar is visible near the end or while scrolling up; any other scroll hides it.
        if (!bottom && !up) {
            hideBottomFunctionBar();
        } else {
            showBottomFunctionBar();
        }
    }

    /**
     * Maps scroll offset to alpha with threshold T = marginTop. Offsets above T give 0 and offsets
     * below T/2 give 255. In between, the result is 255 − 255·y/T: with T 700, y 500 gives 255 −
     * 182 = 73, so alpha drops from 255 to about 128 at T/2. Before layout T is 0; then y 0 still
     * gives 255 (NaN casts to 0), and any positive y gives 0.
     */
    private int getInvertedAlphaforActionBar(int scrollY) {

        int scrollThreshold = this.marginTop;
        int scrollThreshHoldStart = scrollThreshold / 2;

        if (scrollY > scrollThreshold) {
            return 0;
        } else if (scrollY < scrollThreshHoldStart) {
            return 255;
        }

        return (255 - (int) ((255 / (double) scrollThreshold) * (double) scrollY));
    }

    private void hideHeader() {
        // The visibility check keeps the slide animation from restarting on every scroll event
        // while the bar is already hidden.
        if (headerBox.getVisibility() == View.VISIBLE) {
            Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_top);
            headerBox.startAnimation(slide);
            headerBox.setVisibility(View.INVISIBLE);
        }
    }

    private void showHeader() {

        // Only an INVISIBLE bar is animated in, matching the state hideHeader leaves it in.
        if (headerBox.getVisibility() == View.INVISIBLE) {
            Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
            headerBox.startAnimation(slide);
            headerBox.setVisibility(View.VISIBLE);
        }
    }

    private void showBottomFunctionBar() {
        // The bottom bar's hidden state is GONE, so it takes no space, and only that state
        // triggers the slide-in.
        if (container_functions.getVisibility() == View.GONE) {
            Log.i(TAG, "showBottomFunctionBar");
            Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
            container_functions.startAnimation(slide);
            container_functions.setVisibility(View.VISIBLE);
        }
    }

    private void hideBottomFunctionBar() {
        // Also called when the sheet is collapsed from onClick; it has no effect if the bar is
        // already gone.
        if (container_functions.getVisibility() == View.VISIBLE) {
            Animation slide = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
            container_functions.startAnimation(slide);
            container_functions.setVisibility(View.GONE);
        }
    }
}
