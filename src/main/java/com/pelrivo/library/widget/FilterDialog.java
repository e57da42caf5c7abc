/*
 * Runs a slide-up filter panel that shows location flags as checkboxes. The constructor builds the
 * flag list: two fixed flags with ids -2 and -1, both preselected, followed by the Flags stored in
 * Realm. It wraps each flag in a FilterCheckboxListitem. Tapping a row toggles it, except that the
 * two fixed rows cannot both be turned off. The done button writes each item's state with updateDB
 * and passes the flag list to the listener. The done button, the cancel button and a tap on the
 * backdrop all close the panel with an animation.
 */
package com.pelrivo.library.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.location.Flag;
import com.pelrivo.library.listitem.FilterCheckboxListitem;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.adapter.ListItemAdapter;
import listkit.ui.list.base.item.ListItem;

public class FilterDialog implements View.OnClickListener {

	private final static String TAG = FilterDialog.class.getSimpleName();
	private ListView lv_filter = null;
	private View container_main = null;
	private LinearLayout container_content = null;
	private Context context = null;
	private List<ListItem> filterCheckboxListitemList = null;
	private LocationFilterListener listener;

	private List<Flag> flags = null;
	private LayoutInflater inflater;

	public FilterDialog(View dialogBox, LocationFilterListener listener) {
		this.listener = listener;
		container_main = dialogBox;
		context = dialogBox.getContext();
		container_content = (LinearLayout) dialogBox.findViewById(R.id.container_dialog_filter_box);

		lv_filter = (ListView) dialogBox.findViewById(R.id.lv_dialog_filter_box);
		filterCheckboxListitemList = new ArrayList<>();
		inflater = LayoutInflater.from(dialogBox.getContext());
		Flag flag = new Flag();
		flag.setSelected(true);
		flag.setId(-1L);
		flag.setName("Ausflugtipps der Community anzeigen");
		Flag flag1 = new Flag();
		flag1.setSelected(true);
		flag1.setId(-2L);
		flag1.setName("Ausflugtipps der Redaktion anzeigen");
		flags = new ArrayList<>();
		// Index 0 gets the -2 flag and index 1 the -1 flag; the click handler depends on these two
		// positions.
		flags.add(0, flag1);
		flags.add(1, flag);
		// Stored flags follow from index 2, in the order the Realm query returns them.
		flags.addAll(KonsoleDataManager.getInstance().getRealm().where(Flag.class).findAll());
		for (Flag f : flags) {
			filterCheckboxListitemList.add(new FilterCheckboxListitem(f, inflater));
		}
		lv_filter.setAdapter(new ListItemAdapter(1, filterCheckboxListitemList));
		lv_filter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// && binds tighter than ||. If the other fixed row is already off, tapping row 0
				// or row 1 shows the toast instead of toggling. Example: row 1 is unchecked, so
				// tapping row 0 is refused and row 0 stays checked.
				if (i == 0 && !((FilterCheckboxListitem) filterCheckboxListitemList.get(1)).isSelected() || i == 1 && !((FilterCheckboxListitem) filterCheckboxListitemList.get(0)).isSelected()) {
					Toast.makeText(inflater.getContext(), "Mindestens 1 Ausflugstipps Kategorie muss ausgewählt sein", Toast.LENGTH_SHORT).show();
				} else {
					((FilterCheckboxListitem) filterCheckboxListitemList.get(i)).toggle();

				}
			}
		});

		// Register Listener
		container_main.setOnClickListener(this);
		dialogBox.findViewById(R.id.btn_cancel_dialog_filter_box).setOnClickListener(this);
		dialogBox.findViewById(R.id.btn_done_dialog_filter_box).setOnClickListener(this);
	}

	private void hide() {
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				// Visibility becomes GONE only after the slide-out ends, so the panel stays on
				// screen while it animates.
				container_main.setVisibility(View.GONE);
			}
		});
		container_content.startAnimation(anim);
	}

	/**
	 * Returns the live list, with the two fixed flags at the front.
	 */
	public List<Flag> getFilterList() {
		return flags;
	}

	@Override
	public void onClick(View view) {
		// Only the done button saves the item states and notifies the listener; the cancel button
		// and the backdrop only hide the panel.
		if (view.getId() == R.id.btn_done_dialog_filter_box) {
			for (ListItem f : filterCheckboxListitemList) {
				((FilterCheckboxListitem) f).updateDB();
			}
			listener.onFilterSelected(flags);
		}
		hide();
	}

	public void show() {
		// A new adapter is set on each show, so the list binds again to the current items.
		lv_filter.setAdapter(new ListItemAdapter(1, filterCheckboxListitemList));
		container_main.setVisibility(View.VISIBLE);
		Animation anim = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
		container_content.startAnimation(anim);
	}

	public void toggleVisibility() {
		// hide sets GONE only when its animation ends, so a second toggle during the slide-out
		// runs hide again.
		if (container_main.getVisibility() == View.VISIBLE) {
			hide();
		} else {
			show();
		}
	}

	public interface LocationFilterListener {

		void onFilterSelected(List<Flag> flags);
	}

}
