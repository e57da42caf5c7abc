/*
 * Backs an expandable contact picker: a sorted map of keys to contact lists becomes groups headed
 * by their key, and each child row shows a contact's name, email and a selection icon. Group and
 * child positions index into a key array captured when the adapter is built, so group order
 * follows the map's ascending key order. Tapping a child row flips its icon and the contact's
 * isSelected flag, and adds the contact to or removes it from a running list of chosen contacts.
 * New picks are refused once ten are chosen, or when a chosen contact already has the same email.
 * Callers read results back through copies from getContactData and getPreselectedContacts.
 */
package com.pelrivo.library.widget.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.library.R;
import com.pelrivo.library.fragment.form.pages.CookingEventFormPage2.Contact;

import java.util.ArrayList;
import java.util.TreeMap;

public class ContactsListAdapter extends BaseExpandableListAdapter implements SectionIndexer {

    private static final String TAG = ContactsListAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    /**
     * Replaced in the constructor by a copy of the passed map; the lists inside stay the caller's
     * own objects, so click toggles write through to them.
     */
    private TreeMap<String, ArrayList<Contact>> data = new TreeMap<>();
    private Context context;
    /**
     * Group keys in ascending order, captured once; e.g. keys "B" and "A" give ["A","B"], so group
     * 0 is "A".
     */
    private String[] mKeys;
    /**
     * Contacts currently chosen; its size drives the ten-contact cap and its emails block picking
     * a contact twice.
     */
    private ArrayList<Contact> preselectedContacts;

    /**
     * Both the map and the preselected list must be non-null, since the TreeMap and ArrayList copy
     * constructors throw on null.
     */
    public ContactsListAdapter(Context context, TreeMap<String, ArrayList<Contact>> datas, ArrayList<Contact> preSelectedContact) {
        this.context = context;
        this.data = new TreeMap<>(datas);
        this.mKeys = data.keySet().toArray(new String[data.size()]);
        this.inflater = LayoutInflater.from(context);
        this.preselectedContacts = new ArrayList<>(preSelectedContact);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Looks the key up by position in mKeys, then indexes that group's list; out-of-range
        // positions throw.
        return data.get(mKeys[groupPosition]).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are only the child index, so they repeat across groups; hasStableIds reports false.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View rootView;
        final String key = mKeys[groupPosition];
        final Contact contact = data.get(key).get(childPosition);
        ViewHolder mHolder;
        // A fresh row is inflated with the parent for layout params but not attached, and its
        // holder records the child position it was built for.
        if (convertView == null) {
            // your final rootView
            rootView = inflater.inflate(R.layout.listitem_cooking_event_contact, parent, false);
            // bind the  "tag" object property of the view to this  "viewHolder"
            mHolder = initializeViewHolder(rootView,childPosition);
            rootView.setTag(mHolder);
        } else {
            // our entry point for a recycled view
            rootView = convertView;
            // extract the viewHolder from cache
            mHolder = (ViewHolder) rootView.getTag();

            // A recycled row is reused only when its holder was built for the same child index, in
            // any group; e.g. a row built for index 2 is discarded and re-inflated when index 5 is
            // bound.
            if (mHolder.id != childPosition){
                // your final rootView
                rootView = inflater.inflate(R.layout.listitem_cooking_event_contact, parent, false);
                // bind the  "tag" object property of the view to this  "viewHolder"
                mHolder = initializeViewHolder(rootView,childPosition);
                // and we must set our tag for recycling back to new extracted "viewHolder"
                rootView.setTag(mHolder);
            }
        }



        // Text and icon are rebound on every call, so a reused row does not keep a previous
        // contact's data.
        mHolder.tv_email.setText(contact.email);
        mHolder.tv_name.setText(contact.name);

        // The icon's selected state mirrors the contact's isSelected flag, which the click handler
        // below keeps in step.
        mHolder.iv_action.setSelected(contact.isSelected);


        // A new listener replaces the previous one on each bind, capturing this call's group and
        // child positions.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ViewHolder holderTag = (ViewHolder) v.getTag();

                ArrayList<Contact> con = (ArrayList<Contact>) getGroup(groupPosition);
                Contact clickedContact = con.get(childPosition);


                // Checks run only when selecting; deselecting a selected contact skips them and
                // always goes through.
                if (!holderTag.iv_action.isSelected()){
                    // With ten contacts already chosen, an eleventh pick shows an alert and
                    // changes nothing.
                    if (preselectedContacts.size() >= 10){
                        AlertDialogHelper.showAlert(context, context.getString(R.string.alert_title_hint), context.getString(R.string.dialog_cooking_event_maximum_guests, 10));
                        return;
                    }

                    // adding new Contact to selected contacts
                    for (Contact preselected : preselectedContacts) {
                        // Matching is by email, so a contact already in the chosen list, or any
                        // entry sharing its email, cannot be picked here; a toast is shown
                        // instead.
                        if (preselected.email.equals(clickedContact.email)) {
                            Toast.makeText(context, "Der Kontakt kann nicht entfernt oder hinzugef\u00fcgt werden.", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                }


                // Flips the icon first, then copies its new state into the contact so both agree.
                holderTag.iv_action.setSelected(!holderTag.iv_action.isSelected());
                clickedContact.isSelected = holderTag.iv_action.isSelected();
                // Writes the contact back at the same index and re-puts the list under its key,
                // keeping data in step with the edit.
                con.remove(childPosition);
                con.add(childPosition,clickedContact);
                data.put(mKeys[groupPosition], con);

                // checking whether contact should be added to list of selected contacts
                if (holderTag.iv_action.isSelected() && !preselectedContacts.contains(clickedContact)){
                    // add new contact
                    preselectedContacts.add(clickedContact);

                }else{
                    // remove contact from preselected list
                    preselectedContacts.remove(clickedContact);
                }
            }
        });



        return rootView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key with no list in data would throw here.
        return data.get(mKeys[groupPosition]).size();
    }

    /**
     * Returns a new map so callers cannot add or remove the adapter's groups; the contact lists
     * inside are shared.
     */
    public TreeMap<String, ArrayList<Contact>> getContactData() {
        return new TreeMap<>(data);
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the group's list itself, not a copy; the click handler edits it in place.
        return data.get(mKeys[groupPosition]);
    }

    @Override
    public int getGroupCount() {
        return data.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Group rows reuse the contact row layout, showing the header part with the key and hiding the
     * contact part, then expand the group on every bind; the parent must be an ExpandableListView
     * or the cast throws.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        final View rootView;
        final String key = mKeys[groupPosition];

        final ViewHolder mHolder;
        if (convertView == null) {
            // your final rootView
            rootView = inflater.inflate(R.layout.listitem_cooking_event_contact, parent, false);
            mHolder = initializeViewHolder(rootView,groupPosition);
            // bind the  "tag" object property of the view to this  "viewHolder"
            rootView.setTag(mHolder);
        } else {
            // our entry point for a recycled view
            rootView = convertView;
            // extract the viewHolder from cache
            mHolder = (ViewHolder) rootView.getTag();
        }


        // Both containers are set on each bind because one layout serves headers and contacts.
        mHolder.container_header.setVisibility(View.VISIBLE);
        mHolder.container_contact.setVisibility(View.GONE);
        mHolder.tv_header.setText(key);

        ((ExpandableListView) parent).expandGroup(groupPosition);

        return rootView;
    }

    /**
     * Returns a copy, so later clicks do not change a list the caller already holds.
     */
    public ArrayList<Contact> getPreselectedContacts() {
        return new ArrayList<Contact>(preselectedContacts);
    }

    /**
     * Looks up the row's child views once per inflated row and stamps the position it was built
     * for, which getChildView compares when recycling.
     */
    private ViewHolder initializeViewHolder(View rootView, int viewPosition) {

        ViewHolder initializedViewHolder = new ViewHolder();

        initializedViewHolder.tv_name = (TextView) rootView.findViewById(R.id.tv_name_listitem_contact);
        initializedViewHolder.tv_email = (TextView) rootView.findViewById(R.id.tv_email_listitem_contact);
        initializedViewHolder.tv_header = (TextView) rootView.findViewById(R.id.tv_header_listitem_contact);
        initializedViewHolder.iv_action = (ImageView) rootView.findViewById(R.id.iv_action_listitem_contact);

        initializedViewHolder.container_contact = (LinearLayout) rootView.findViewById(R.id.container_contact_listitem_contact);
        initializedViewHolder.container_header = (RelativeLayout) rootView.findViewById(R.id.container_header_listitem_contact);
        initializedViewHolder.id = viewPosition;

        return initializedViewHolder;
    }

    // static to avoid holding a reference to the outer class
    private static class ViewHolder {
        public TextView tv_header;
        public TextView tv_name;
        public TextView tv_email;
        public ImageView iv_action;
        public int id; // used to check for view recycling

        public LinearLayout container_contact;
        public RelativeLayout container_header;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * Children report not selectable; taps are handled by the row click listener set in
     * getChildView.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Section indexing is declared but empty: there are no sections and every lookup maps to 0.
     */
    @Override
    public Object[] getSections() {
        return new Object[0];
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }
}
