/*
 * Runs a fixed four-step stain help wizard, where page index n is a StainHelpFormPage created with
 * index n. Next is allowed only when the current page has a selection, and getSelectedID reads
 * those selections back. The isOverlay flag, set through onSetData, decides which cancel and OK
 * buttons appear and whether close goes ahead. Each time a page is shown, a tracking event is sent
 * and the page's onShowPage is called.
 */
package com.pelrivo.library.fragment.form;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.fragment.form.pages.StainHelpFormPage;
import com.pelrivo.tools.library.widgets.IFragmentData;

import java.util.ArrayList;
import java.util.List;

public class StainHelpFormFragment extends FormFragment implements IFragmentData {

    private static final String TAG = StainHelpFormFragment.class.getSimpleName();

    /**
     * Set by onSetData and cleared by close.
     */
    private boolean isOverlay = false;


    /**
     * returns a new instance of this fragment
     */
    public static StainHelpFormFragment getInstance() {
        Log.i(TAG, "getInstance");
        StainHelpFormFragment fragment = new StainHelpFormFragment();
        return fragment;
    }


    @Override
    protected boolean canGoNext(int currentPagePosition) {
        // A negative currentSelectedItem means nothing is selected and blocks Next.
        return ((StainHelpFormPage) getPage(currentPagePosition)).currentSelectedItem >= 0;
    }

    @Override
    protected boolean close() {
        // The flag is cleared before the base close runs, so a second close returns false until
        // onSetData sets it again.
        if (isOverlay) {
            isOverlay = false;
            return super.close();
        }

        return false;
    }

    @Override
    protected Fragment createPage(int position) {

        // Positions 0 to 3 map to the page index of the same number; any other position returns
        // null.
        if (position == 0) {
            return StainHelpFormPage.getInstance(0);
        } else if (position == 1) {
            return StainHelpFormPage.getInstance(1);
        } else if (position == 2) {
            return StainHelpFormPage.getInstance(2);
        } else if (position == 3) {
            return StainHelpFormPage.getInstance(3);
        }

        return null;
    }

    @Override
    protected int getHeaderSubtitle(int pageIndex) {

        switch (pageIndex) {
            case 0:
                return R.string.stain_help_form_sources_sub_title;
            case 1:
                return R.string.stain_help_form_materials_sub_title;
            case 2:
                return R.string.stain_help_form_colors_sub_title;
            case 3:
                return R.string.stain_help_form_result_sub_title;
        }

        return 0;
    }

    @Override
    protected List<Integer> getPageButtons(int position) {
        List<Integer> overlays = new ArrayList<Integer>();

        // Outside overlay mode, page 0 has no buttons and the other pages show only back. In
        // overlay mode, pages 0 to 2 add cancel and page 3 adds OK.
        if (position == 0 && isOverlay) {
            overlays.add(R.id.form_cancel_btn);
        } else if (position == 1 || position == 2) {
            overlays.add(R.id.form_back_btn);
            if (isOverlay) {
                overlays.add(R.id.form_cancel_btn);
            }
        } else if (position == 3) {
            overlays.add(R.id.form_back_btn);
            if (isOverlay) {
                overlays.add(R.id.form_ok_btn);
            }
        }

        return overlays;
    }

    @Override
    protected int getPageCount() {
        return 4;
    }

    public long getSelectedID(int position) {
        // Returns 0 when no page exists at that position.
        long id = 0;

        if ((StainHelpFormPage) getPage(position) != null) {
            id = ((StainHelpFormPage) getPage(position)).getSelectedItemID();
        }

        return id;
    }

    @Override
    protected boolean hasUnsavedData(int pageIndex) {
        // Leaving the wizard is never treated as losing unsaved data.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.v(TAG, "enter onCreate(" + savedInstanceState + ")");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSetData(Object... objects) {
        // Only a Boolean first object changes isOverlay; any other input keeps the previous value.
        if (objects != null && objects.length > 0 && objects[0] instanceof Boolean) {
            isOverlay = (Boolean) objects[0];
        }
    }

    /**
     * Next triggers no action here beyond what the base class does.
     */
    @Override
    protected void performCustomActionOnNextClick(int currentPagePosition) {

    }

    @Override
    protected void onShowFragment(int pagePosition) {
        // Pages 0 to 2 are tracked as filter numbers 1 to 3 (pagePosition + 1), and page 3 is
        // tracked as the tip page.
        if(pagePosition < 3) {
            Application.getTrackingHelper().track("Flecken-Nothilfe", "Flecken-Nothilfe_Auswahlfilter Nr " + (pagePosition +1), "Sonstiges");
        } else {
            Application.getTrackingHelper().track("Flecken-Nothilfe", "Flecken-Nothilfe_Tipp", "Sonstiges");
        }

       ((StainHelpFormPage) getPage(pagePosition)).onShowPage();
    }

    @Override
    protected void setHeaderInformation() {
        tv_title_header.setText(getString(R.string.stain_help_form_title));
        iv_header_image.setImageResource(R.drawable.ic_stain_help);
    }
}
