/*
 * Shows a list of contacts, each row with a name, an email and a discard icon that is dimmed when
 * the contact cannot be removed. getView inflates a row layout only when no recycled row is given
 * and keeps its child views in a ViewHolder stored as the row's tag, so later binds skip the
 * lookups. swapItems replaces the contents and tells the list to redraw.
 */
package com.pelrivo.library.widget.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelrivo.library.R;
import com.pelrivo.library.fragment.form.pages.CookingEventFormPage2;

import java.util.List;

public class SelectedContactListAdapter extends ArrayAdapter<CookingEventFormPage2.Contact> {

	/**
	 * Kept so swapItems can tell whether the caller passed the same list the base adapter already
	 * holds.
	 */
	private List<CookingEventFormPage2.Contact> objects;

	private LayoutInflater inflater;

	public SelectedContactListAdapter(Context context, int resource, List<CookingEventFormPage2.Contact> objects) {
		super(context, resource, objects);
		this.objects = objects;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Looks up each child view of a newly inflated row once. The stored position is the one the
	 * row was first built for and is not updated when the row is reused.
	 */
	private ViewHolder initializeViewHolder(View view, int position) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tv_name           = (TextView) view.findViewById(R.id.tv_name_listitem_contact);
		viewHolder.tv_email          = (TextView) view.findViewById(R.id.tv_email_listitem_contact);
		viewHolder.tv_header         = (TextView) view.findViewById(R.id.tv_header_listitem_contact);
		viewHolder.iv_action         = (ImageView) view.findViewById(R.id.iv_action_listitem_contact);
		viewHolder.container_contact = (LinearLayout) view.findViewById(R.id.container_contact_listitem_contact);
		viewHolder.container_header  = (RelativeLayout) view.findViewById(R.id.container_header_listitem_contact);
		viewHolder.id                = position;
		return viewHolder;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CookingEventFormPage2.Contact contact = getItem(position);
		ViewHolder viewHolder;

		// A null convertView means there is no recycled row, so a new one is inflated with
		// attachToRoot false because the list adds it itself. Otherwise the holder set as the tag
		// earlier is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_cooking_event_contact, parent, false);
			viewHolder = initializeViewHolder(convertView, position);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Bind the data
		viewHolder.tv_email.setText(contact.email);
		viewHolder.tv_name.setText(contact.name);

		// The icon and alpha are set on every bind because a reused row may still show another
		// contact's values. Removable contacts get full opacity and the others get 0.4.
		viewHolder.iv_action.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_discard_black));
		viewHolder.iv_action.setAlpha((float) (contact.canBeRemoved ? 1.0f : 0.4f));

		return convertView;
	}

	/**
	 * The base adapter reads the list it was built on, so a different list is copied into that one.
	 */
	public void swapItems(List<CookingEventFormPage2.Contact> objects) {
		// Clearing and then refilling from the same list would empty it before addAll reads it, so
		// that step is skipped. The notify still runs in both cases, so changes made in place to
		// the held list get shown.
		if (objects != this.objects) {
			clear();
			addAll(objects);
		}
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		public int id;
		public TextView tv_name;
		public TextView tv_email;
		public TextView tv_header;
		public ImageView iv_action;
		public LinearLayout container_contact;
		public RelativeLayout container_header;
	}
}
