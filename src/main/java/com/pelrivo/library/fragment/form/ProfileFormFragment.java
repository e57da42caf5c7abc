/*
 * Runs a seven-page profile form. createPage builds each page from a layout and its index, while
 * getHeaderSubtitle and getPageButtons choose that page's title and buttons. canGoNext asks the
 * current page whether its inputs are validated. On each accepted next click, the page's entries
 * move into one shared map, which getInputFieldsFromAllPages returns.
 */
package com.pelrivo.library.fragment.form;

import androidx.fragment.app.Fragment;

import com.pelrivo.library.R;
import com.pelrivo.library.fragment.form.pages.ProfileFormPage;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProfileFormFragment extends FormFragment implements OnBackPressedListener
{
	private static final String TAG = ProfileFormFragment.class.getSimpleName();
	
	/**
	 * Gathers the entries of every page; a key given again by a later page overwrites the earlier
	 * value.
	 */
	private HashMap<String, String> inputFields = new HashMap<>();
	
	
	public static ProfileFormFragment getInstance()
	{
		return new ProfileFormFragment();
	}
	
	@Override
	protected boolean canGoNext(int pageNo)
	{
		return ((ProfileFormPage) getPage(pageNo)).areInputFieldsValidated();
	}
	
	@Override
	protected Fragment createPage(int page)
	{
		// Pages 0, 1, 3 and 4 share the text-input layout, 2 uses the category layout, 5 the send
		// layout and 6 the end layout; any other index returns null.
		if (page == 0)
			return ProfileFormPage.getInstance(R.layout.profile_form_page_text_input, page);
		else if (page == 1)
			return ProfileFormPage.getInstance(R.layout.profile_form_page_text_input, page);
		else if (page == 2)
			return ProfileFormPage.getInstance(R.layout.profile_form_page_category, page);
		else if (page == 3)
			return ProfileFormPage.getInstance(R.layout.profile_form_page_text_input, page);
		else if (page == 4)
			return ProfileFormPage.getInstance(R.layout.profile_form_page_text_input, page);
		else if (page == 5)
			return ProfileFormPage.getInstance(R.layout.upload_form_send, page);
		else if (page == 6)
			return ProfileFormPage.getInstance(R.layout.profile_form_page_end, page);
		return null;
	}
	
	@Override
	protected int getHeaderSubtitle(int page)
	{
		switch (page)
		{
			case 0:
				return R.string.profile_page_name;
			case 1:
				return R.string.profile_page_location;
			case 2:
				return R.string.profile_page_category;
            case 3:
                return R.string.profile_page_email;
            case 4:
                return R.string.profile_password;
			case 5:
				return R.string.upload_form_send_button;
			case 6:
				return R.string.profile_done;
		}
		// Reached only for an index outside 0 to 6.
		return 0;
	}
	
	public HashMap<String, String> getInputFieldsFromAllPages()
	{
		return inputFields;
	}
	
	@Override
	protected List<Integer> getPageButtons(int currentPage)
	{
		List<Integer> buttons = new ArrayList<>();
		// Page 6 matches no branch and gets an empty list, so the end page shows none of these
		// buttons.
		if (currentPage == 0)
		{
            buttons.add(R.id.form_cancel_btn);
            buttons.add(R.id.form_next_btn);
		}
		else if (currentPage < 5) // General pages
		{
            buttons.add(R.id.form_back_btn);
            buttons.add(R.id.form_cancel_btn);
			buttons.add(R.id.form_next_btn);
		}
		else if (currentPage == 5) // Send page
		{
            buttons.add(R.id.form_cancel_btn);
            buttons.add(R.id.form_back_btn);
		}
		return buttons;
	}
	
	@Override
	protected int getPageCount()
	{
		return 7;
	}
	
	@Override
	protected boolean hasUnsavedData(int pageNo)
	{
		// Any page after the first counts as unsaved; the || short-circuits, so for pageNo 3 the
		// page is never asked.
		return pageNo > 0
		        || ((ProfileFormPage) getPage(pageNo)).hasUnsavedData();
	}
	
	@Override
	protected void performCustomActionOnNextClick(int currentPage)
	{
		// On failed validation the dialog is shown and nothing is copied.
		if (!canGoNext(currentPage))
			((ProfileFormPage) getPage(currentPage)).showMissingInputDialog();
		else
		{
			// Each entry is copied and then dropped through the iterator, which lets entries be
			// removed while iterating without a ConcurrentModificationException.
			for (Iterator<Map.Entry<String, String>> it = ((ProfileFormPage) getPage(currentPage)).getInputFields().entrySet().iterator(); it.hasNext();)
			{
				Map.Entry<String, String> entry = it.next();
				inputFields.put(entry.getKey(), entry.getValue());
				it.remove();
			}
		}
	}
	
	@Override
	protected void setHeaderInformation()
	{
		iv_header_image.setImageResource(R.drawable.ic_profile);
		tv_title_header.setText(getString(R.string.drawer_title_profile));
	}
}
