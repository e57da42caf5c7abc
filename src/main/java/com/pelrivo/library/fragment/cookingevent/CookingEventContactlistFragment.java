/*
 * Full-screen contact picker shown as an overlay over CookingEventFormFragment. The caller's
 * section map and list of already chosen contacts are stored by reference, so changes to each
 * contact's isSelected flag reach the caller's objects. ContactsListAdapter shows the map in an
 * ExpandableListView. The finish button passes the adapter's results to the parent's
 * setContactPickerResult, while both back routes first reset every flag from selectedContacts and
 * then ask the parent to close the overlay. When the system recreates the fragment without those
 * collections, onCreate removes it and onCreateView returns no view.
 */
package com.pelrivo.library.fragment.cookingevent;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.library.R;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.fragment.form.pages.CookingEventFormPage2;
import com.pelrivo.library.widget.util.ContactsListAdapter;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

public class CookingEventContactlistFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnBackPressedListener {

    public final static String TAG = CookingEventContactlistFragment.class.getSimpleName();
    /**
     * Maps each section key to its contacts; the TreeMap keeps sections in ascending key order.
     */
    private TreeMap<String, ArrayList<CookingEventFormPage2.Contact>> data;
    /**
     * Reference list for revertSelectionChanges: a contact counts as selected exactly when this
     * list contains it.
     */
    private ArrayList<CookingEventFormPage2.Contact> selectedContacts;


    private ContactsListAdapter contactsListAdapter;

    /**
     * The collections go into fields, not arguments, which is why onCreate and onCreateView check
     * them for null.
     */
    public static CookingEventContactlistFragment getInstance(TreeMap<String, ArrayList<CookingEventFormPage2.Contact>> data, ArrayList<CookingEventFormPage2.Contact> contacts) {
        Log.i(TAG, "getInstance");
        CookingEventContactlistFragment fragment = new CookingEventContactlistFragment();
        fragment.selectedContacts = contacts;
        fragment.data = data;
        return fragment;
    }

    /**
     * Undoes ticks made in the list by resetting each flag to selectedContacts.contains(contact),
     * which goes through Contact.equals. With A in the list and B not, A becomes selected and B
     * unselected, whatever the user tapped.
     */
    private void revertSelectionChanges() {

        for(Map.Entry<String, ArrayList<CookingEventFormPage2.Contact>> section : data.entrySet()) {
            for(CookingEventFormPage2.Contact contact : section.getValue()) {
                if(selectedContacts.contains(contact)) {
                    contact.isSelected = true;
                    Log.i(TAG, "onclick MAP: remove " + contact.name);
                }
                else {
                    contact.isSelected = false;
                }
            }
        }
        // This second pass only logs the contacts left selected.
        for(Map.Entry<String, ArrayList<CookingEventFormPage2.Contact>> section : data.entrySet()) {
            for(CookingEventFormPage2.Contact contact: section.getValue()) {
                if(contact.isSelected) {
                    Log.i(TAG, "onclick MAP: " + contact.name + " isSelected = " + contact.isSelected);
                }
            }
        }
    }

    public boolean onBackPressed() {

        contactsListAdapter = null;
        Fragment parentFragement = getParentFragment();

        revertSelectionChanges();

        // Under any other parent nothing is closed, though the selection is still reverted and
        // true is returned.
        if (parentFragement instanceof CookingEventFormFragment) {
            ((CookingEventFormFragment)parentFragement).closeFullscreenOverlayFragment();
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (data == null) {
            // Recreated by the system without the caller's collections: remove the overlay.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when either collection is missing; onCreate has already queued the
        // removal when data is null.
        if (data == null || selectedContacts == null) {
            return null;
        }
        View rootView = inflater.inflate(R.layout.dialog_contact_picker, container, false);
        ExpandableListView expandableListView = (ExpandableListView) rootView.findViewById(R.id.listview_contacts_dialog_activity_form);


        // These two loops only log the incoming selection state.
        for(Map.Entry<String, ArrayList<CookingEventFormPage2.Contact>> section : data.entrySet()) {
            for(CookingEventFormPage2.Contact contact : section.getValue()) {
                if(contact.isSelected) {
                    Log.i(TAG, "MAP: " + contact.name + " isSelected = " + contact.isSelected);
                }
            }
        }

        for(CookingEventFormPage2.Contact contact : selectedContacts) {
            Log.i(TAG, "LIST: " + contact.name + " isSelected = " + contact.isSelected);
        }

        contactsListAdapter = new ContactsListAdapter(getContext(), data, selectedContacts);
        expandableListView.setAdapter(contactsListAdapter);


        // Counts sections only, so a map holding one section with an empty list hides the
        // empty-state text.
        if (data.size() == 0)
            rootView.findViewById(R.id.tv_empty_list).setVisibility(View.VISIBLE);
        else
            rootView.findViewById(R.id.tv_empty_list).setVisibility(View.GONE);


        View bottom_box_back_button = rootView.findViewById(R.id.form_btn_back_dialog_bottom_box);
        bottom_box_back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(TAG, "openContactDialog: onClick ");
                // Same path as a hardware back press, including the selection revert.
                onBackPressed();
            }
        });
        rootView.findViewById(R.id.form_btn_finish_dialog_bottom_box).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Fragment parentFragment = getParentFragment();

                // No revert runs on this path, so ticks made in the list stay on the shared
                // contact objects; under any other parent the tap does nothing.
                if (parentFragment instanceof CookingEventFormFragment) {
                    Log.i(TAG, "overlay Fragment Parent: CookingEventFormFragment");
                    ((CookingEventFormFragment) parentFragment).setContactPickerResult(contactsListAdapter.getContactData(), contactsListAdapter.getPreselectedContacts());
                }
            }
        });



        return rootView;
    }


    @Override
    public void onClick(View v) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
