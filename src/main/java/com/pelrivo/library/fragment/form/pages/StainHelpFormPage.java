/*
 * Shows one step of a stain-help wizard hosted by StainHelpFormFragment. Pages 0 to 2 list
 * StainSource, StainMaterial or StainColor records from Realm, sorted by name. Tapping a row
 * stores its position and asks the parent to go to the next step. The result page (3) fills its
 * list in onShowPage from a StainAid query built from the ids the parent reports for the three
 * earlier pages. The page id is kept in the arguments Bundle, and loadData runs in onCreateView so
 * that onViewCreated can wrap the filled list in an adapter.
 */
package com.pelrivo.library.fragment.form.pages;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.StainAid;
import com.pelrivo.library.data.v2.StainColor;
import com.pelrivo.library.data.v2.StainMaterial;
import com.pelrivo.library.data.v2.StainSource;
import com.pelrivo.library.fragment.form.StainHelpFormFragment;
import com.pelrivo.library.listitem.ListItemType;
import com.pelrivo.library.listitem.StainHelpListItem;
import com.pelrivo.library.listitem.StainHelpResultItem;

import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

import org.apache.commons.lang3.StringUtils;

//a page in StainHelpFormFragment
public class StainHelpFormPage extends Fragment {
	/**
	 * Page ids for the four steps; they are also passed to the parent's getSelectedID to pick
	 * which step's selection to read.
	 */
	public static final int PAGE_ID_SOURCES = 0;
	public static final int PAGE_ID_MATERIALS = 1;
	public static final int PAGE_ID_COLORS = 2;
	public static final int PAGE_ID_RESULT = 3;
	
	/**
	 * Set directly by getInstance and also saved in the arguments, because a fragment the system
	 * recreates loses this field and onCreateView restores it from the Bundle.
	 */
	private int pageID;
	/**
	 * Stays null until loadData runs; the adapters wrap this same list instance.
	 */
	private List<ListItem> listItems = null;
	/**
	 * Position of the tapped row, or -1 when none is selected; onShowPage resets it to -1.
	 */
	public int currentSelectedItem = -1;
	
	public static StainHelpFormPage getInstance(int pageID) {
		StainHelpFormPage fragment = new StainHelpFormPage();
		fragment.pageID = pageID;
		Bundle args = new Bundle();
		args.putInt("pageID", pageID);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	/**
	 * Returns the id of the selected row, or 0 when no row is selected or the position is out of
	 * range: group id for sources and materials, color id for colors; for example, -1 gives 0.
	 */
	public long getSelectedItemID() {
		if (currentSelectedItem >= 0 && currentSelectedItem < listItems.size())
			return ((StainHelpListItem)listItems.get(currentSelectedItem)).getId();
		return 0;
	}

    @SuppressWarnings("unchecked")
	public void loadData() {
		// The result page matches no branch below, so it starts with an empty list that onShowPage
		// fills later.
		listItems = new ArrayList<>();
		if (pageID == PAGE_ID_SOURCES) {
			RealmResults<StainSource> sources = KonsoleDataManager.getInstance().getRealm().where(StainSource.class).findAll().sort("name");
			if (sources != null) {
				for (StainSource source : sources) {
					// Sources and materials use getGroupID as the row id while colors use
					// getColorID; this is the value getSelectedItemID later returns.
					listItems.add(new StainHelpListItem((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), source.getGroupID(), source.getName()));
				}
			}
		}
		else if (pageID == PAGE_ID_MATERIALS) {
			RealmResults<StainMaterial> mats = KonsoleDataManager.getInstance().getRealm().where(StainMaterial.class).findAll().sort("name");
			if (mats != null) {
				for (StainMaterial mat : mats) {
					listItems.add(new StainHelpListItem((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), mat.getGroupID(), mat.getName()));
				}
			}
		}
		else if (pageID == PAGE_ID_COLORS) {
			RealmResults<StainColor> colors = KonsoleDataManager.getInstance().getRealm().where(StainColor.class).findAll().sort("name");
			if (colors != null) {
				for (StainColor color : colors) {
					listItems.add(new StainHelpListItem((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE), color.getColorID(), color.getName()));
				}
			}
		}
	}
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		// When the page leaves inside a parent fragment with no animation given, an alpha 1 to 1
		// animation keeps it fully visible for 200 ms during the transition.
		if (!enter && getParentFragment() != null && nextAnim == 0)
		{
			Animation anim = new AlphaAnimation(1, 1);
			anim.setDuration(200);
			return anim;
		}
		else
			return super.onCreateAnimation(transit, enter, nextAnim);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.stain_help_form_page, container, false);
		if (getArguments() != null)
			pageID = getArguments().getInt("pageID", pageID);
		
		// Runs before onViewCreated so the adapter created there gets the loaded rows.
		loadData();
		
		return view;
	}
	
	//called every time, the page gets shown
	public void onShowPage() {
		// Clears any selection left from an earlier visit each time the page is shown.
		currentSelectedItem = -1;
		
		if (pageID == PAGE_ID_RESULT) {
			// Clears rather than replaces, since existing adapters hold this list instance.
			listItems.clear();

			//load the result
            RealmQuery<StainAid> query = KonsoleDataManager.getInstance().getRealm().where(StainAid.class);
            // sourceID must equal the chosen source, while each group below also accepts a null
            // material or color, so an aid with no material or color set matches any choice; for
            // example, source 3, material 5 and color 2 match sourceID 3 with materialID 5 or null
            // and colorID 2 or null.
            query.equalTo("sourceID", ((StainHelpFormFragment)getParentFragment()).getSelectedID(PAGE_ID_SOURCES));
            query.beginGroup();
            query.equalTo("materialID", ((StainHelpFormFragment)getParentFragment()).getSelectedID(PAGE_ID_MATERIALS));
            query.or();
            query.isNull("materialID");
            query.endGroup();
            query.beginGroup();
            query.equalTo("colorID", ((StainHelpFormFragment)getParentFragment()).getSelectedID(PAGE_ID_COLORS));
            query.or();
            query.isNull("colorID");
            query.endGroup();
            StainAid aid = query.findFirst();

			// Each non-empty text adds one row, so the result has zero to three rows; isNotEmpty
			// treats null and "" alike.
			if (aid != null) {
				//add first aid
				if (StringUtils.isNotEmpty(aid.getFirst_aid()))
					listItems.add(new StainHelpResultItem((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
						getString(R.string.stain_help_form_result_item_title_first_aid), aid.getFirst_aid()));
				//add second aid
				if (StringUtils.isNotEmpty(aid.getSec_aid()))
					listItems.add(new StainHelpResultItem((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
						getString(R.string.stain_help_form_result_item_title_sec_aid), aid.getSec_aid()));
				//add intense care tip
				if (StringUtils.isNotEmpty(aid.getIntensiv()))
					listItems.add(new StainHelpResultItem((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE),
						getString(R.string.stain_help_form_result_item_title_intensely), aid.getIntensiv()));
			}
			// The adapter's first argument is the number of ListItemType constants; if the view
			// does not exist yet, onViewCreated later wraps the same filled list.
			if (getView() != null)
				((ListView)getView().findViewById(R.id.stain_help_form_page_list)).setAdapter(
					new ListItemAdapter(ListItemType.STAIN_HELP_LIST.values().length, listItems));
		}
	}
	
	//item click listener
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is stored before goNext so it is already set when the parent moves on.
			currentSelectedItem = position;
			
			//call the page next method
			((StainHelpFormFragment)getParentFragment()).goNext();
		}
	};
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		//create the adapter and set it to list
		ListItemAdapter adapter = new ListItemAdapter(ListItemType.STAIN_HELP_LIST.values().length, listItems);
		((ListView)view.findViewById(R.id.stain_help_form_page_list)).setAdapter(adapter);
		((ListView)view.findViewById(R.id.stain_help_form_page_list)).setDivider(null);
		
		// Rows on the result page stay unclickable.
		if (pageID != PAGE_ID_RESULT)
			((ListView)view.findViewById(R.id.stain_help_form_page_list)).setOnItemClickListener(itemClickListener);
	}
}
