/*
 * Runs a multi-page upload form on top of FormFragment, in one of two flows: four pages when a
 * recipe or an upload title is set, six pages when neither is. onSetData clears and then fills
 * recipe and upload_title from the first passed object, and those two fields then drive
 * getPageCount, createPage, isHierIstEsSchoen and the header text. On Next,
 * performCustomActionOnNextClick checks the current page with canGoNext. It then either shows the
 * page's missing-input dialog or copies the page's entries into inputFields, which
 * getInputFieldsFromAllPages returns. finishRecipeSearch and setLocationPickerResult deliver
 * results from the additional container or the full-screen overlay to the page shown in
 * form_container.
 */
package com.pelrivo.library.fragment.form;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.model.LatLng;
import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.form.pages.ReporterUploadFormPage;
import com.pelrivo.library.fragment.recipe.RecipeSearchResultsFragment;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ReporterUploadFormFragment extends FormFragment implements IFragmentData, OnBackPressedListener {

    public static final String TAG = ReporterUploadFormFragment.class.getSimpleName();

    /**
     * Page counts for the two flows. createUgcPage builds positions 0 to 3 and createHiesPage
     * builds positions 0 to 5.
     */
    public static final int NUM_PAGES_UGC = 4;
    public static final int NUM_PAGES_HIER_IST_ES_SCHOEN = 6;

    /**
     * A deep-link value that onSetData accepts without turning it into a title, so the six-page
     * flow stays selected.
     */
    private static final String REPORTER_DEEPLINK_TYPE_HIES = "hies";

    // input collected from the pages already passed
    private HashMap<String, String> inputFields = new HashMap<>();

    /**
     * When recipe and upload_title are both null, the form uses the six-page flow.
     */
    private Recipe recipe = null;
    private String upload_title = null;

    /**
     * returns a new instance of this fragment
     */
    public static ReporterUploadFormFragment getInstance(Recipe recipe) {
        Log.i(TAG, "getInstance");

        ReporterUploadFormFragment fragment = new ReporterUploadFormFragment();
        // This is set directly on the new instance, but onSetData resets recipe to null, so any
        // later onSetData call replaces it.
        fragment.recipe = recipe;
        return fragment;
    }


    /**
     * tests if the string is a valid long
     *
     * @param input - input string to convert to long
     * @return true - if input is a valid long --- otherwise false
     */
    private boolean testForLong(final String input) {
        // Long.valueOf throws for null, empty, non-numeric or out-of-range input. So "42" and "-5"
        // give true, while "12a" and "9223372036854775808" give false.
        boolean isValid = false;

        try {
            Long.valueOf(input);
            isValid = true;
        } catch (Exception e) {
            // nothing to do here
        }

        return isValid;
    }


    /*********************
     * OVERRIDDEN METHODS
     ********************/
    @Override
    protected boolean canGoNext(int currentPagePosition) {
        boolean canGoNext = true;

        // the last page is not validated
        if (currentPagePosition != getPageCount() - 1) {
            // Every page is cast to ReporterUploadFormPage; both page builders create only that
            // type.
            ReporterUploadFormPage reporterPage = (ReporterUploadFormPage) getPage(currentPagePosition);
            canGoNext = reporterPage.areInputFieldsValidated();
        }

        return canGoNext;
    }

    @Override
    protected Fragment createPage(int position) {
        // getPageCount returns only 4 or 6, so any count other than 4 builds the six-page flow.
        if (getPageCount() == NUM_PAGES_UGC) {
            return createUgcPage(position);
        } else {
            return createHiesPage(position);
        }
    }

    public void finishRecipeSearch(Recipe recipe) {

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The search results fragment in the additional container is removed before the chosen
        // recipe goes to the page.
        transaction.remove(getChildFragmentManager().findFragmentById(R.id.form_additional_container));
        transaction.commit();

        Fragment reporterFragment = getChildFragmentManager().findFragmentById(R.id.form_container);
        // Only a ReporterUploadFormPage currently in form_container receives the recipe; otherwise
        // the recipe is dropped.
        if (reporterFragment instanceof ReporterUploadFormPage) {
            ReporterUploadFormPage reporterPage = (ReporterUploadFormPage) reporterFragment;
            reporterPage.setSelectedRecipe(recipe);
        }
    }

    @Override
    public int getCurrentPageIndex() {
        return super.getCurrentPageIndex();
    }

    @Override
    protected int getHeaderSubtitle(int pageIndex) {
        int subtitle = 0;
        // A pageIndex outside the built pages returns 0, meaning no subtitle resource.
        if (pageIndex >= 0 && pageIndex < pages.size()) {
            ReporterUploadFormPage reporterPage = (ReporterUploadFormPage) pages.get(pageIndex);
            subtitle = reporterPage.getSubtitleID();
        }

        return subtitle;
    }

    public HashMap<String, String> getInputFieldsFromAllPages() {
        return inputFields;
    }

    @Override
    protected List<Integer> getPageButtons(int position) {
        List<Integer> overlays = new ArrayList<Integer>();

        // With 4 pages, position 0 gets cancel and next, positions 1 and 2 get back, cancel and
        // next, and position 3 gets back and cancel. Any other position gets an empty list.
        if (position == 0) {
            overlays.add(R.id.form_cancel_btn);
            overlays.add(R.id.form_next_btn);
        } else if (position > 0 && position < getPageCount() - 1) {
            overlays.add(R.id.form_back_btn);
            overlays.add(R.id.form_cancel_btn);
            overlays.add(R.id.form_next_btn);
        } else if (position == getPageCount() - 1) {
            overlays.add(R.id.form_back_btn);
            overlays.add(R.id.form_cancel_btn);
        }

        return overlays;
    }

    @Override
    protected int getPageCount() {

        // For example, onSetData("Summer") sets upload_title and gives 4 pages; onSetData("hies")
        // leaves both fields null and gives 6.
        int numPages = NUM_PAGES_UGC;
        if (recipe == null && upload_title == null) {
            numPages = NUM_PAGES_HIER_IST_ES_SCHOEN;
        }

        return numPages;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public RecipeSearchResultsFragment getRecipeSearchFragment() {

        return (RecipeSearchResultsFragment) getChildFragmentManager().findFragmentById(R.id.form_additional_container);
    }

    public ReporterUploadFormPage.SelectedFileType getSelectedFileType() {

        // Position 0 is the photo/video page in both flows, so the selected file type is always
        // read from there.
        ReporterUploadFormPage page = (ReporterUploadFormPage) getPage(0);
        return page.getSelectedFileType();
    }

    public String getTitle() {
        return upload_title;
    }

    @Override
    protected boolean hasUnsavedData(int pageIndex) {
        // Any page after the first counts as unsaved without asking it; only the first page
        // decides for itself.
        boolean hasUnsavedData = pageIndex > 0;
        if (!hasUnsavedData) {
            ReporterUploadFormPage reporterPage = (ReporterUploadFormPage) getPage(pageIndex);
            hasUnsavedData = reporterPage.hasUnsavedData();
        }

        return hasUnsavedData;
    }

    public boolean isHierIstEsSchoen() {

        return (recipe == null && upload_title == null);
    }

    @Override
    public void onSetData(Object... objects) {
        Log.i(TAG, "setData");
        // The tab manager keeps one instance: each show starts from its own data only.
        recipe = null;
        upload_title = null;

        // Only the first object is read; null or an empty array leaves both fields null and
        // selects the six-page flow.
        if (objects != null && objects.length > 0) {

            if (objects[0] instanceof Recipe) {
                recipe = (Recipe) objects[0];
            } else if (objects[0] instanceof String) {
                String input = (String) objects[0];

                // A numeric string is treated as a recipe id and looked up in Realm. If no recipe
                // matches, findFirst leaves recipe null and the six-page flow follows.
                if (testForLong(input)) {
                    Long id = Long.valueOf(input);
                    RealmQuery<Recipe> q = KonsoleDataManager.getInstance().getRealm().where(Recipe.class);
                    q.equalTo("id", id);
                    recipe = q.findFirst();
                } else {
                    // Any other string becomes the upload title unless StringUtils.equals returns true for it
                    // against REPORTER_DEEPLINK_TYPE_HIES; then neither field is set here.
                    if(!StringUtils.equals(input, REPORTER_DEEPLINK_TYPE_HIES)) {
                        upload_title = (String) objects[0];
                    }
                }
            }
        }
    }

    @Override
    protected void performCustomActionOnNextClick(int currentPagePosition) {
        // When validation fails, nothing is copied and inputFields keeps its earlier values.
        if (!canGoNext(currentPagePosition)) {
            ReporterUploadFormPage reporterPage = (ReporterUploadFormPage) getPage(currentPagePosition);
            showMissingInputDialog(reporterPage.getMissingInputText());
        } else {
            ReporterUploadFormPage reporterPage = (ReporterUploadFormPage) getPage(currentPagePosition);
            HashMap<String, String> input = reporterPage.getInputFields();
            // Each entry is removed from the returned map after it is copied. A key that a later
            // page also supplies overwrites the earlier value in inputFields.
            Iterator<Map.Entry<String, String>> iterator = input.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                inputFields.put(entry.getKey(), entry.getValue());
                iterator.remove();
            }
        }
    }

    @Override
    protected void setHeaderInformation() {
        // The header shows the upload form title when a recipe is set; otherwise the upload title;
        // otherwise the reporter overview string.
        tv_title_header.setText(recipe != null ? getString(R.string.upload_form_title) : (upload_title != null ? upload_title : getString(R.string.drawer_title_reporter_overview)));
        iv_header_image.setImageResource(R.drawable.ic_upload);
    }

    public void setLocationPickerResult(LatLng location, String description) {
        // The overlay is closed before the location and description are passed to the page in
        // form_container.
        closeFullscreenOverlayFragment();

        Fragment reporterFragment = getChildFragmentManager().findFragmentById(R.id.form_container);
        if (reporterFragment instanceof ReporterUploadFormPage) {
            ReporterUploadFormPage reporterPage = (ReporterUploadFormPage) reporterFragment;
            reporterPage.setSelectedLocationInformation(location, description);
        }
    }

    /******************
     * PRIVATE METHODS
     *****************/
    private Fragment createHiesPage(int position) {

        // Six-page flow: photo/video (tablet layout on large screens), two message pages and a
        // list page, each with a prefilled string, then contact data and send. Positions outside 0
        // to 5 return null.
        switch (position) {
            case 0:
                return ReporterUploadFormPage.getInstance(DisplayHelper.isLargeScreen(getContext()) ? R.layout.upload_form_photo_video_tablet : R.layout.upload_form_photo_video, R.string.upload_form_photo_video_sub_title);
            case 1:
                return ReporterUploadFormPage.getInstance(R.layout.upload_form_message, R.string.upload_form_subtitle_hier_ist_es_schoen_weil, getString(R.string.upload_form_hier_ist_es_schoen_weil));
            case 2:
                return ReporterUploadFormPage.getInstance(R.layout.upload_form_list, R.string.upload_form_subtitle_hier_ist_es_schoen_wann, getString(R.string.upload_form_hier_ist_es_schoen_wann));
            case 3:
                return ReporterUploadFormPage.getInstance(R.layout.upload_form_message, R.string.upload_form_subtitle_hier_ist_es_schoen_wegbeschreibung, getString(R.string.upload_form_hier_ist_es_schoen_wegbeschreibung));
            case 4:
                return ReporterUploadFormPage.getInstance(R.layout.upload_form_contact_data, R.string.upload_form_contact_data_sub_title);
            case 5:
                return ReporterUploadFormPage.getInstance(R.layout.upload_form_send, R.string.upload_form_send_sub_title);
            default:
                return null;
        }
    }

    private Fragment createUgcPage(int position) {

        // Four-page flow: photo/video, contact data, message, send. Positions outside 0 to 3
        // return null.
        switch (position) {
            case 0:
                return ReporterUploadFormPage.getInstance(DisplayHelper.isLargeScreen(getContext()) ? R.layout.upload_form_photo_video_tablet : R.layout.upload_form_photo_video, R.string.upload_form_photo_video_sub_title);
            case 1:
                return ReporterUploadFormPage.getInstance(R.layout.upload_form_contact_data, R.string.upload_form_contact_data_sub_title);
            case 2:
                return ReporterUploadFormPage.getInstance(R.layout.upload_form_message, R.string.upload_form_message_sub_title);
            case 3:
                return ReporterUploadFormPage.getInstance(R.layout.upload_form_send, R.string.upload_form_send_sub_title);
            default:
                return null;
        }
    }
}
