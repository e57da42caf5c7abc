/*
 * Base fragment for a multi-page form. It hosts one child fragment per page in a shared container
 * and moves between pages with back and next buttons, a page indicator and an animated header
 * subtitle. Subclasses supply the page count, page creation, visible buttons, subtitles, and the
 * next and unsaved-data checks. updateView rebuilds the form from page 0 once the view exists, and
 * showFragment hides the previous page, shows or lazily adds the current one and refreshes the
 * buttons. A second container holds an overlay fragment that slides in from the bottom, and
 * closing the form is handed to MainActivityBase.
 */
package com.pelrivo.library.fragment.form;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.widget.HeaderPageIndicator;
import com.pelrivo.tools.library.widgets.IFragmentState;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * FormFragment as base class for nested multy-pages form
 *
 */
@SuppressWarnings("ConstantConditions")
abstract class FormFragment extends Fragment implements View.OnClickListener, OnBackPressedListener, IFragmentState {
	private final static String TAG = FormFragment.class.getSimpleName();
    /**
     * Gates stepping to a previous page from both the back button and a back press; when false, a
     * back press falls through to the close path instead.
     */
    private boolean backEnabled = true;
	/**
	 * True only between onViewCreated and onDestroyView; updateView does nothing while false, so
	 * calls made before the views are looked up are ignored.
	 */
	private boolean viewCreated;

	/**
	 * Zero-based index of the shown page and also the index into pages: showFragment appends a
	 * page whenever currentPage is not yet in the list, and navigation here moves one step at a
	 * time, so index i holds page i.
	 */
	protected int currentPage;
	protected List<Fragment> pages;
	protected RelativeLayout dialog;

	/**
	 * Loaded by showFullscreenOverlayFragment; closeFullscreenOverlayFragment plays it on the
	 * overlay container and removes the overlay when it ends.
	 */
	private Animation animation_closeFullscreenOverlay;

	//activity_form ui:
	protected TextSwitcher ts_subtitle_header;
	protected TextView tv_title_header;
	protected ImageView iv_header_image;
	private HeaderPageIndicator pageIndicator;
	private FrameLayout container;
	private RelativeLayout btn_back, btn_cancel, btn_save, btn_next, btn_ok, btn_note;
	private ImageView iv_btnBackArrow, iv_btnNextArrow;
	private TextView tv_btnBack, tv_btnNext;
	private FrameLayout containerFullScreenOverlay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Created here so getPage and showFragment have a list before updateView replaces it.
		pages = new ArrayList<Fragment>();
		return inflater.inflate(R.layout.activity_form, container, false);
	}

	@Override
	public void onDestroyView() {
		Log.v(TAG, "onDestroyView");
		super.onDestroyView();
		viewCreated = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		iv_header_image = view.findViewById(R.id.form_header_image);
		tv_title_header = view.findViewById(R.id.form_header_title_tv);
		ts_subtitle_header = view.findViewById(R.id.form_header_sub_title_tv);
		pageIndicator = view.findViewById(R.id.form_header_page_indicator);
		btn_back = view.findViewById(R.id.form_back_btn);
		btn_next = view.findViewById(R.id.form_next_btn);
		btn_cancel = view.findViewById(R.id.form_cancel_btn);
		btn_save = view.findViewById(R.id.form_save_btn);
		btn_ok = view.findViewById(R.id.form_ok_btn);
		btn_note = view.findViewById(R.id.form_note_btn);
		iv_btnBackArrow = view.findViewById(R.id.form_back_btn_arrow);
		iv_btnNextArrow = view.findViewById(R.id.form_next_btn_arrow);
		tv_btnBack = view.findViewById(R.id.form_back_btn_text);
		tv_btnNext = view.findViewById(R.id.form_next_btn_text);
        dialog = view.findViewById(R.id.container_dialog_activity_form);
		view.findViewById(R.id.form_back_btn).setOnClickListener(this);
		view.findViewById(R.id.form_cancel_btn).setOnClickListener(this);
		view.findViewById(R.id.form_save_btn).setOnClickListener(this);
		view.findViewById(R.id.form_next_btn).setOnClickListener(this);
		view.findViewById(R.id.form_ok_btn).setOnClickListener(this);
		Log.v(TAG, "exit onCreate()");

		//activity_form - show container
        container = view.findViewById(R.id.form_container);
        containerFullScreenOverlay = view.findViewById(R.id.form_additional_container);
		// The flag must be set before updateView, which returns early while it is false and needs
		// every view looked up above.
		viewCreated = true;
		updateView();
	}

    @Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// For entering transitions, the listener raises this view to translation Z 100 for the
		// animation's duration so it draws above the outgoing view, then restores the old value;
		// with no animation resource, null is returned and the default applies.
		if (nextAnim != 0) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                private float mOldTranslationZ;

                @Override
                public void onAnimationStart(Animation animation) {
                    if (getView() != null && enter) {
                        mOldTranslationZ = ViewCompat.getTranslationZ(getView());
                        ViewCompat.setTranslationZ(getView(), 100f);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (getView() != null && enter) {
                        ViewCompat.setTranslationZ(getView(), mOldTranslationZ);
                    }
                }
                @Override public void onAnimationRepeat(Animation animation) { }

            });
			return animation;
		} else {
			return null;
		}
	}

    /**
     * swipeLeftToRight marks forward navigation: the page to hide is currentPage - 1, otherwise
     * currentPage + 1. Example: moving from page 1 to 2 with true hides pages[1]; moving from 2
     * back to 1 with false hides pages[2].
     */
    private void showFragment(boolean animated, boolean swipeLeftToRight) {
        Log.v(TAG, "showFragment");

        pageIndicator.select(currentPage);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (animated) {
            if (swipeLeftToRight) {
                //Show animation intro left-to-right
                ts_subtitle_header.setInAnimation(getContext(), R.anim.slide_in_right);
                ts_subtitle_header.setOutAnimation(getContext(), R.anim.slide_out_left);
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            } else {
                //Show animation intro right-to-left
                ts_subtitle_header.setInAnimation(getContext(), R.anim.slide_in_left);
                ts_subtitle_header.setOutAnimation(getContext(), R.anim.slide_out_right);
                transaction.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
            }
        }

        //Hide previously visible form[s]
        int prevPageId;
        if (swipeLeftToRight) {
            prevPageId = currentPage - 1;
        } else {
            prevPageId = currentPage + 1;
        }
        // The bounds check skips hiding when there is no such neighbour, e.g. the first call from
        // updateView at page 0 gives prevPageId -1.
        if (prevPageId >= 0 && prevPageId < pages.size()) {
            transaction.hide(pages.get(prevPageId));
        }

        //Show target details fragment
        if (currentPage >= 0 && currentPage < pages.size() ) {
            Log.v(TAG, "showFragment - show old page");
            transaction.show(pages.get(currentPage));
        } else {
            Log.v(TAG, "showFragment - add new page");
            pages.add(createPage(currentPage));
            transaction.add(R.id.form_container, pages.get(currentPage));
        }

        ts_subtitle_header.setText(getString(getHeaderSubtitle(currentPage)));
        transaction.commit();

        // Runs the transaction now so the page is attached before onShowFragment and canGoNext are
        // called for it.
        getChildFragmentManager().executePendingTransactions();

        onShowFragment(currentPage);

        // Each button is shown only if its id is in the subclass list; next is also dimmed when
        // canGoNext is false, but stays clickable because goNext checks canGoNext again.
        List<Integer> buttons = getPageButtons(currentPage);
        btn_back.setVisibility(buttons.contains(R.id.form_back_btn) ? View.VISIBLE : View.GONE);
        btn_cancel.setVisibility(buttons.contains(R.id.form_cancel_btn) ? View.VISIBLE : View.GONE);
        btn_save.setVisibility(buttons.contains(R.id.form_save_btn) ? View.VISIBLE : View.GONE);

        if(buttons.contains(R.id.form_next_btn)) {
            btn_next.setVisibility(View.VISIBLE);
            setNextEnabled(canGoNext(currentPage));
        } else {
            btn_next.setVisibility(View.GONE);
        }
        btn_ok.setVisibility(buttons.contains(R.id.form_ok_btn) ? View.VISIBLE : View.GONE);
    }

	/**
	 * Removes all pages, resets the page indicator and shows the first page again
	 */

	protected void updateView(){
		Log.v(TAG, "updateView - viewCreated: "+viewCreated);
		if (viewCreated) {
			if (pages != null) {
				// Each old page is removed in its own transaction, then both containers lose their
				// views and a new empty list means showFragment adds page 0 afresh.
				for (Fragment fragment : pages) {
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.remove(fragment);
					transaction.commit();
				}
			}

            container.removeAllViews();
            containerFullScreenOverlay.removeAllViews();

            pages = new ArrayList<Fragment>();

            pageIndicator.removeAllViews();
            // The indicator is rebuilt for getPageCount pages; showFragment then runs without
            // animation in the forward direction, so at page 0 there is nothing to hide.
            pageIndicator.setup(getPageCount());
            currentPage = 0;
            showFragment(false, true);

            setHeaderInformation();
		}
	}

    /**
     * Called by showFragment when currentPage has no page yet; the result is appended to pages and
     * added to the form container.
     */
    abstract protected Fragment createPage(int pageId);

    /**
	 * Update header information using title and subtitle call back for all pages
	 */

	abstract protected void setHeaderInformation();

	/**
	 * Returns a list of buttons to be visible on the current page (pageId)
     * Refer to resource id of the button using enum R.id.i.e:
     * <ul>
     *          <li>R.id.form_back_btn </li>
     *          <li>R.id.form_cancel_btn </li>
     *          <li>R.id.form_save_btn </li>
     *          <li>R.id.form_next_btn </li>
     *          <li>R.id.form_ok_btn </li>
     * </ul>
     * @param pageId
	 * @return  list of button's ids to be shown
	 */
	abstract protected List<Integer> getPageButtons(int pageId);

    /**
     * Returns text resource id for header subtitle
     * @param pageId
     * @return string resource id
     */
    abstract protected int getHeaderSubtitle(int pageId);

    /**
	 * Whether the given page allows going to the next page
     * @param pageId
	 * @return  true to enable; false to disable
	 */
	abstract protected boolean canGoNext(int pageId);

	/**
	 * Checks whether the given page holds unsaved data, so the user is asked before the form is closed
	 *
	 * @param pageId
	 * @return true if it has unsaved data otherwise false
	 */
	abstract protected boolean hasUnsavedData(int pageId);


	/**
	 * Hides the current page, committing even after state is saved, then asks MainActivityBase to
	 * close the fullscreen form; always returns true, so back handling treats the event as
	 * consumed.
	 */
	protected boolean close() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.hide(pages.get(currentPage));
        transaction.commitAllowingStateLoss();
        getChildFragmentManager().executePendingTransactions();
        ((MainActivityBase)getActivity()).closeFullscreenFormFragment();
        return true;
    }

	/**
	 * A StainHelpFormFragment closes at once; other forms ask for confirmation, dismiss the dialog
	 * on any button and close only on the positive one.
	 */
	private void tryClose() {
		if (this instanceof StainHelpFormFragment) {
			close();
		} else {
			AlertDialogHelper.showConfirmDialog(
					getContext(),
					getString(R.string.alert_title_warn),
					getString(R.string.alert_message_close_form),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							if (which == DialogInterface.BUTTON_POSITIVE)
								close();
						}
					}
			);
		}
	}

    /**
     * Called by goNext with the page being left before the move check, so it runs even when next
     * is blocked or on the last page.
     */
    protected abstract void performCustomActionOnNextClick(int pageId);

    /**
     * Hook called by onBackPressed before currentPage is decremented; empty by default.
     */
    protected void performCustomActionOnBackClick(int pageId) {
    }

    /**
     * Hook called by showFragment after the page transaction has run and before the buttons are
     * updated; empty by default.
     */
    protected void onShowFragment(int pageId) {
    }

    public int getCurrentPageIndex() {
        return currentPage;
    }

    public Fragment getPage(int index) {
        // Returns null for pages not yet created or out of range instead of throwing.
        if (index >= 0 && index < pages.size()) {
            return pages.get(index);
        } else {
            return null;
        }
    }

    protected abstract int getPageCount();

    public void goNext() {
        performCustomActionOnNextClick(currentPage);

        // Advances only when a further page exists and the current one allows it; e.g. with 3
        // pages at index 2, 2 + 1 < 3 fails and nothing changes.
        if (currentPage + 1 < getPageCount() && canGoNext(currentPage)) {

            currentPage++;

            //Redo loading form with new fragment
            showFragment(true, true);
        }
	}

    @Override
    public boolean onBackPressed() {
        ((MainActivityBase)getActivity()).hideKeyBoard();
        //Check if child fragment is an instance of OnBackPressedListener
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.form_additional_container);
        // The dangling else below binds to the next if, so page navigation is reached only when no
        // back-listening overlay is present.
        if(fragment != null && fragment instanceof OnBackPressedListener) {
            //If yes, let it handle back press event
            ((OnBackPressedListener) fragment).onBackPressed();
        } else
            //If no, handle back press event here
        if (currentPage > 0 && backEnabled) {

            performCustomActionOnBackClick(currentPage);

            currentPage--;

            //Redo loading form with new fragment
            showFragment(true, false);
        } else if (hasUnsavedData(currentPage) && !(this instanceof StainHelpFormFragment)) {
            tryClose();
        } else {
            return close();
        }

        return true;
    }

	/**
	 * Only dims the back arrow; the gating itself is done where onBackPressed and onClick read
	 * backEnabled.
	 */
	public void setBackEnabled(boolean active) {
		backEnabled = active;
		if (backEnabled)
            iv_btnBackArrow.setAlpha(1f);
		else
            iv_btnBackArrow.setAlpha(0.5f);
	}

	/**
	 * Only changes alpha; it does not block goNext.
	 */
	public void setNextEnabled(boolean active) {
	    if (active) {
            tv_btnNext.setAlpha(1f);
            iv_btnNextArrow.setAlpha(1f);
        } else {
            tv_btnNext.setAlpha(0.5f);
            iv_btnNextArrow.setAlpha(0.5f);
        }
    }

	/**
	 * Shows a cancelable alert with a fixed title and the given message; its OK button just
	 * cancels it.
	 */
	public void showMissingInputDialog(String message) {
		String title = getString(R.string.alert_title_reporter_missing_input);

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title);
		builder.setMessage(message);
        builder.setPositiveButton(R.string.alert_button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * Handler for the save button; does nothing unless overridden.
	 */
	public void saveData() {}

	/**
	 * Replaces whatever is in the overlay container, runs the transaction at once and loads a
	 * fresh close animation; this must happen before closeFullscreenOverlayFragment, which reads
	 * that field.
	 */
	public void showFullscreenOverlayFragment(Fragment fragment, String tag) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.slide_out_bottom);
        transaction.replace(R.id.form_additional_container, fragment, tag);
        transaction.commit();
        getChildFragmentManager().executePendingTransactions();

        animation_closeFullscreenOverlay = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
	}

	public void closeFullscreenOverlayFragment() {
		// hasStarted stops the close from being started twice; repeat calls are ignored until a
		// new overlay loads a new animation.
		if (!animation_closeFullscreenOverlay.hasStarted()) {
			animation_closeFullscreenOverlay.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				// Removal waits for the animation's end so the overlay stays visible while it
				// slides out; the container's views are then cleared.
				@Override
				public void onAnimationEnd(Animation animation) {
					FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
					transaction.remove(getChildFragmentManager().findFragmentById(R.id.form_additional_container));
					transaction.commit();
					getChildFragmentManager().executePendingTransactions();
					containerFullScreenOverlay.removeAllViews();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});
            containerFullScreenOverlay.startAnimation(animation_closeFullscreenOverlay);
		}
	}

	public void forwardPermissionRequestToOverlayFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.form_additional_container);
        // Instanceof is false for null or any other overlay, so only a
        // ReporterPickLocationFragment is marked.
        if (fragment instanceof ReporterPickLocationFragment) {
			((ReporterPickLocationFragment) fragment).setIsPermissionRequested();
		}
	}

    @Override
    public void onClick(View v) {
        ((MainActivityBase)getActivity()).hideKeyBoard();
        // Back defers to the activity's back handling only when a previous page is reachable;
        // cancel confirms only when the page has unsaved data; OK always closes; save calls
        // saveData; next calls goNext.
        if (v.getId() == R.id.form_back_btn) {
            if (currentPage > 0 && backEnabled) {
                getActivity().onBackPressed();
            }
        } else if (v.getId() == R.id.form_cancel_btn) {
            if (hasUnsavedData(currentPage)) {
                tryClose();
            } else {
                close();
            }
        } else if (v.getId() == R.id.form_ok_btn) {
            close();
        } else if (v.getId() == R.id.form_save_btn) {
            saveData();
        } else if (v.getId() == R.id.form_next_btn) {
            goNext();
        }
    }

    @Override
    public void onVisibilityChange(boolean isBecomingVisible) {
        // Each time the form becomes visible it is rebuilt from page 0, dropping page state; this
        // has no effect until the view exists.
        if (isBecomingVisible) {
            updateView();
        }
    }
}
