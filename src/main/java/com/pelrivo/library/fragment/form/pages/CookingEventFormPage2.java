/*
 * Lets the user build the guest list for a cooking event, either by typing a name and email
 * address or by picking from the device's contacts, and writes that list back into the event's
 * participants. selectedContacts is shared by the list adapter, the manual-entry dialog, the
 * contact picker overlay and updateData. contactsMap caches the device contacts grouped by first
 * letter, so the contacts query runs only while that map is empty. The picker receives copies of
 * both structures and its result comes back through setSelectedContacts, which replaces them.
 * After every change the parent form is told again whether Next may be enabled.
 */
package com.pelrivo.library.fragment.form.pages;

import android.Manifest;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.Logger;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.fragment.cookingevent.CookingEventContactlistFragment;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.server.EventParticipant;
import com.pelrivo.library.widget.util.SelectedContactListAdapter;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class CookingEventFormPage2 extends FormPage {
    public static final String TAG = CookingEventFormPage2.class.getSimpleName();

    public static final String INPUT_FIELD_SELECTED_CONTACTS = "SELECTED_CONTACTS";

    /**
     * Guests shown in the list. The adapter is built on this same list object, so each edit is
     * followed by swapItems. updateData turns its removable entries into participants.
     */
    private ArrayList<Contact> selectedContacts = new ArrayList<>();
    private ListView listView_selectedContacts;
    private EditText et_name;
    private EditText et_email;

    private SelectedContactListAdapter contactsAdapter;

    /**
     * Device contacts keyed by the upper-cased first letter of the name; being a TreeMap, the keys
     * iterate in letter order. It is filled by convertListToHashMap or replaced by
     * setSelectedContacts.
     */
    private TreeMap<String, ArrayList<Contact>> contactsMap = new TreeMap<>();
    /**
     * Set true only at the end of onViewCreated; until then areInputFieldsValidated returns false.
     */
    boolean initialized = false;
    private CookingEvent cookingEvent = null;

    /**
     * Only stores the event reference; updateData later writes into that same object.
     */
    public static CookingEventFormPage2 getInstance(CookingEvent cookingEvent) {
        CookingEventFormPage2 page2 = new CookingEventFormPage2();
        page2.cookingEvent = cookingEvent;
        return page2;
    }

    private AlertDialog inputDialog;

    /**
     * Once selectedContacts holds this many entries, tapping the add area shows an alert instead
     * of the chooser.
     */
    public static final int MAX_GUEST_COUNT = 10;
    /**
     * Request code that onRequestPermissionsResult matches to open the picker after the user
     * answers.
     */
    private static final int PERMISSIONS_REQUEST_READ_CONTACTS = 100;

    //Dialog Variante 1: Wahl zwischen Dialog aus der Emailadresse und dem Öffnen der Kontaktliste
    private void showContactChooserDialog() {

        // Index 0 opens the manual-entry dialog; any other index opens the contact picker.
        final CharSequence[] items = {"Email Adresse eingeben", "Aus Kontakten auswählen"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Teilnehmer hinzufügen");

        // Inside the anonymous listener, this would mean the listener, so the fragment is captured
        // here to call requestPermissions on it. The answer then reaches this fragment's
        // onRequestPermissionsResult.
        final CookingEventFormPage2 currentInstance = this;

        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    showInputDialog();
                } else {
                    // Contacts are queried only while the cache is empty; otherwise the cached map
                    // is handed over.
                    if (contactsMap.isEmpty()) {
                        // Runtime permission checks exist only from API 23; below that the
                        // contacts are read straight away. When permission is still missing, the
                        // picker is opened later from onRequestPermissionsResult.
                        if (Build.VERSION.SDK_INT >= 23
                                && getContext().checkSelfPermission(Manifest.permission.READ_CONTACTS)
                                    != PackageManager.PERMISSION_GRANTED) {

                            currentInstance.requestPermissions(
                                    new String[]{Manifest.permission.READ_CONTACTS}
                                    , PERMISSIONS_REQUEST_READ_CONTACTS);
                        } else {
                            // convertListToHashMap rebuilds contactsMap and returns it. The
                            // overlay receives a new TreeMap and a new ArrayList, but these are
                            // shallow copies: the per-letter lists and the Contact objects inside
                            // are still shared with this page.
                            final ArrayList<Contact> contacts = getNameEmailDetails();
                            Logger.d(TAG, "contacts " + contacts.size());
                            ((CookingEventFormFragment) getParentFragment()).showFullscreenOverlayFragment(CookingEventContactlistFragment
                                    .getInstance(new TreeMap<>(convertListToHashMap(contacts))
                                            , new ArrayList<>(selectedContacts)), "contactpicker");
                        }
                    } else {
                        ((CookingEventFormFragment) getParentFragment())
                                .showFullscreenOverlayFragment(CookingEventContactlistFragment
                                        .getInstance(new TreeMap<>(contactsMap)
                                                , new ArrayList<>(selectedContacts)), "contactpicker");
                    }
                }

                // Closes the chooser after either choice.
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Stores the inflated fields and the dialog in members so that the positive-button listener
     * can read them later.
     */
    private void showInputDialog() {
        LayoutInflater li = LayoutInflater.from(getContext());
        View view = li.inflate(R.layout.dialog_add_contact, null);

        // Create build for AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(view);

        et_name = (EditText) view.findViewById(R.id.et_name_fragment_cookevent_location_and_time);
        et_email = (EditText) view.findViewById(R.id.et_mail_fragment_cookevent_location_and_time);

        builder.setTitle("Teilnehmer hinzufügen");
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.button_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // we will overwrite this to prevent dismissal on invalid input
                    }
                });
        builder.setNegativeButton(getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        inputDialog = builder.create();
        inputDialog.show();

        // getButton only returns the button after show(), so the listener is replaced here. This
        // dialog is closed only by inputDialog.cancel in the valid branch.
        inputDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepts input only when both fields are non-empty and the email matches
                // Patterns.EMAIL_ADDRESS.
                if (!TextUtils.isEmpty(et_email.getText())
                        && !TextUtils.isEmpty(et_name.getText())
                        && Patterns.EMAIL_ADDRESS.matcher(et_email.getText()).matches()) {
                    for (Contact contact : selectedContacts
                            ) {
                        if (contact.email.equalsIgnoreCase(et_email.getText().toString())) {
                            Toast.makeText(getContext(),
                                    "Der Kontakt kann nicht hinzugefügt werden.",
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // The three-argument constructor marks the entry as not from contacts but
                    // removable, so removing it later leaves contactsMap untouched.
                    selectedContacts.add(new Contact(et_name.getText().toString(), et_email.getText().toString(), false));
                    contactsAdapter.swapItems(selectedContacts);

                    inputDialog.cancel();

                    ((CookingEventFormFragment) getParentFragment()).setNextEnabled(areInputFieldsValidated());
                } else {
                    Toast.makeText(getContext(),
                            "Bitte gib eine Email-Adresse und einen Namen ein",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Relies on contacts being sorted by name: it groups consecutive runs that share the
     * upper-cased first character. For example, Anna, anton, Bea gives "A"→[Anna, anton] and
     * "B"→[Bea]. If a letter appeared again after another letter, put would replace the earlier
     * group. Every name needs at least one character for substring(0, 1). Returns the cleared and
     * refilled field itself.
     */
    private TreeMap<String, ArrayList<Contact>> convertListToHashMap(ArrayList<Contact> contacts) {
        contactsMap.clear();
        String currLetter = "";
        ArrayList<Contact> contactList = new ArrayList<>();

        // The first contact starts the first group, which is why the loop below starts at index 1.
        if (contacts.size() > 0) {
            Contact firstContact = contacts.get(0);
            currLetter = firstContact.name.substring(0, 1).toUpperCase();
            contactList.add(firstContact);
        }
        for (int i = 1; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            String currentNameLetter = contact.name.substring(0, 1).toUpperCase();
            if (currentNameLetter.equals(currLetter)) {
                contactList.add(contact);
            } else {
                // The letter changed, so the finished group is stored and a new list is started
                // for the new letter.
                contactsMap.put(currLetter, contactList);
                contactList = new ArrayList<>();

                currLetter = contact.name.substring(0, 1).toUpperCase();
                contactList.add(contact);
            }
        }
        //falls die Liste nicht leer war, wird die letzte Gruppe in die Map eingetragen
        if (StringUtils.isNotEmpty(currLetter)) {
            contactsMap.put(currLetter, contactList);
        }
        return contactsMap;
    }

    @Override
    public boolean areInputFieldsValidated() {
        // Next is allowed only after view setup and with at least one guest.
        return initialized && selectedContacts != null && selectedContacts.size() > 0;
    }

    @Override
    public String getMissingInputText() {
        // Yields the members title plus a newline when the list is empty, and an empty string
        // otherwise.
        return (selectedContacts == null || selectedContacts.size() == 0)
                ? getString(R.string.fragment_cookevent_title_members) + "\n" : "";
    }

    // reads name and email of all contacts with an email address, one entry per address, sorted by name
    public ArrayList<Contact> getNameEmailDetails() {
        ArrayList<Contact> contacts = new ArrayList<>();
        // Despite its name, this set holds lower-cased email addresses, so each address is kept
        // once regardless of case.
        HashSet<String> nameSet = new HashSet<>();

        String name, email = "";
        ContentResolver cr = getActivity().getContentResolver();
        String[] projection = {
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Email.PHOTO_ID,
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID };

        // Rows with an empty address are excluded. The sort puts rows whose display name contains
        // no '@' first, then orders by name and by address without case. Because the first row for
        // an address wins in the dedup below, a real name is kept ahead of a display name that is
        // just an address.
        Cursor cursor = cr.query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                projection,
                ContactsContract.CommonDataKinds.Email.DATA + " <> ''",
                null,
                "CASE WHEN " + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME
                        + " NOT LIKE '%@%' THEN 1 ELSE 2 END, "
                        + ContactsContract.CommonDataKinds.Email.DISPLAY_NAME + ", "
                        + ContactsContract.CommonDataKinds.Email.DATA + " COLLATE NOCASE"
        );

        // Column indexes 1 and 3 follow the projection order: DISPLAY_NAME and DATA.
        if (cursor.moveToFirst()) {
            do {
                name = cursor.getString(1);
                email = cursor.getString(3);
                Logger.d(TAG, "name: " + name + " - emlAddr: " + email);
                // HashSet.add returns false for an address already seen, which skips the duplicate
                // row.
                if (nameSet.add(email.toLowerCase())) {
                    contacts.add(new Contact(name, email));
                }
            } while (cursor.moveToNext()); //Move to next row
        }
        cursor.close();
        // Re-sorts by name alone. The query's '@' grouping would otherwise split the same-letter
        // runs that convertListToHashMap needs.
        java.util.Collections.sort(contacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                return o1.name.compareToIgnoreCase(o2.name);
            }
        });
        return contacts;
    }

    //<editor-fold default-state="collapsed" desc="First Contactchoose Request">

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cooking_event_form_page_members, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSIONS_REQUEST_READ_CONTACTS: {
                // On grant, the contacts are read at once. The picker is opened from a Runnable
                // posted with a 100 ms delay on a Handler bound to the calling thread's looper.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    final ArrayList<Contact> contacts = getNameEmailDetails();
                    Logger.d(TAG, "contacts " + contacts.size());
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((CookingEventFormFragment) getParentFragment()).showFullscreenOverlayFragment(CookingEventContactlistFragment
                                    .getInstance(new TreeMap<>(convertListToHashMap(contacts)), new ArrayList<>(selectedContacts)), "contactpicker");

                        }
                    }, 100);
                } else {
                    // Also reached when grantResults is empty, which the platform uses for an
                    // interrupted request.
                    Toast.makeText(getContext(), "Um Ihre Kontakte anzeigen zu können, benötigen wir Ihre Erlaubnis!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
    //</editor-fold>

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(TAG, "onViewCreated");
        // Cleared because onViewCreated can run again on the same instance; otherwise participants
        // would be appended twice.
        selectedContacts.clear();

        // Only saved events (eventId != 0) are preloaded. The participant whose email equals the
        // profile email is skipped. An entry is removable only when its participant state is
        // empty, and loaded entries count as not from contacts.
        if (cookingEvent.getEventId() != 0 && cookingEvent.getParticipants() != null && cookingEvent.getParticipants().size() > 0) {
            for (EventParticipant participant : cookingEvent.getParticipants()) {
                if (! participant.getEmail().equals(Application.getProfileHelper().getProfileEmail())) {
                    selectedContacts.add(new Contact(participant.getName(), participant.getEmail(), false, StringUtils.isEmpty(participant.getState())));
                }
            }
        }

        // The adapter wraps the same list object that the listeners below modify.
        contactsAdapter = new SelectedContactListAdapter(getContext(), 0, selectedContacts);
        listView_selectedContacts = (ListView) view.findViewById(R.id.listview_fragment_cookingevent_members);
        listView_selectedContacts.setAdapter(contactsAdapter);


        listView_selectedContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This list can be null if contactsMap has no such letter. It is only dereferenced
                // in the isFromContacts branch.
                String key = selectedContacts.get(position).name.substring(0, 1).toUpperCase();
                ArrayList<Contact> list = contactsMap.get(key);
                Logger.d(TAG, "" + position);

                Contact selectedContact = selectedContacts.get(position);
                // Taps on entries that cannot be removed, such as participants with a state, are
                // ignored.
                if (selectedContact.canBeRemoved) {
                    // For picker contacts, the map entry with the same email (compared
                    // case-sensitively) is replaced by this instance with isSelected cleared, so
                    // the shared map reflects the deselection.
                    if (selectedContact.isFromContacts) {
                        selectedContact.isSelected = false;
                        for (int i = 0; i < list.size(); i++) {
                            if (list.get(i).email.equals(selectedContact.email)) {
                                list.remove(i);
                                list.add(i, selectedContact);
                                break;
                            }
                        }
                        // Re-stores the same list object under its key; the map already held this
                        // reference.
                        contactsMap.put(key, list);
                    }
                    selectedContacts.remove(position);
                    contactsAdapter.swapItems(selectedContacts);
                    ((CookingEventFormFragment) getParentFragment()).setNextEnabled(areInputFieldsValidated());
                }
            }
        });

        View addMemberContainer = view.findViewById(R.id.container_add_member_fragment_cookevent_location_and_time);
        addMemberContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Counts only the current list at tap time, before the chooser opens.
                if (selectedContacts.size() >= MAX_GUEST_COUNT) {
                    AlertDialogHelper.showAlert(getActivity(), getString(R.string.alert_title_hint), getString(R.string.dialog_cooking_event_maximum_guests, MAX_GUEST_COUNT));
                } else {
                    showContactChooserDialog();
                }
            }
        });

        // Refreshes the list after the preloaded participants were added.
        contactsAdapter.swapItems(selectedContacts);

        initialized = true;
        ((CookingEventFormFragment) getParentFragment()).setNextEnabled(areInputFieldsValidated());
    }

    /**
     * Receives the picker's result and adopts both objects by reference, sorting the passed list
     * in place by name without case. A new adapter is needed because the old one wraps the
     * replaced list. It requires the view and activity to exist, because listView_selectedContacts
     * and getActivity() are dereferenced.
     */
    public void setSelectedContacts(TreeMap<String, ArrayList<Contact>> contactsMap, ArrayList<Contact> selectedContacts) {

        this.contactsMap = contactsMap;

        java.util.Collections.sort(selectedContacts, new Comparator<Contact>() {
            @Override
            public int compare(Contact o1, Contact o2) {
                return o1.name.compareToIgnoreCase(o2.name);
            }
        });
        this.selectedContacts = selectedContacts;
        //Reset adapter and rebuild a new adapter due to the synchron with the map
        contactsAdapter = new SelectedContactListAdapter(getContext(), 0, this.selectedContacts);
        // runOnUiThread runs at once when already on the UI thread and posts otherwise.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code here will run in UI thread
                listView_selectedContacts.setAdapter(contactsAdapter);
                ((CookingEventFormFragment) getParentFragment()).setNextEnabled(areInputFieldsValidated());
            }
        });
    }

    @Override
    public void updateData() {
        // First removes every participant whose state is empty, then adds one for each removable
        // contact. Participants with a state stay as they are, and their non-removable list
        // entries are not added again, so nothing is duplicated. For example, P1 with state "x",
        // P2 with empty state, and new guest C give P1 kept, plus P2 and C added fresh.
        if (selectedContacts != null) {
            if (cookingEvent.getParticipants() == null) {
                // Creates the list when absent so the adds below have a target.
                cookingEvent.setParticipants(new RealmList<EventParticipant>());
            }

            // Removing through the iterator avoids ConcurrentModificationException while looping.
            Iterator<EventParticipant> iterator = cookingEvent.getParticipants().iterator();
            while (iterator.hasNext()) {
                if (StringUtils.isEmpty(iterator.next().getState())) {
                    iterator.remove();
                }
            }

            for ( Contact contact : selectedContacts ) {
                if (contact.canBeRemoved) {
                    EventParticipant participant = new EventParticipant();
                    participant.setName(contact.name);
                    participant.setEmail(contact.email);
                    cookingEvent.getParticipants().add(participant);
                }
            }

        }
    }

    /**
     * Holds one guest row. Device contacts come through the two-argument constructor and are
     * marked as from contacts. Manual entries and loaded participants are not. canBeRemoved is
     * false only when the four-argument constructor passes false, and isSelected is cleared when a
     * picker contact is removed from the list.
     */
    public static class Contact {
        boolean isFromContacts = true;
        public boolean canBeRemoved = true;
        public boolean isSelected = false;
        public String name;
        public String email;

        Contact(String name, String email) {
            this(name, email, true);
        }

        Contact(String name, String email, boolean isFromContacts) {
            this(name, email, isFromContacts, true);
        }

        @Override
        public String toString() {
            return "{ name: \"" + name + "\", email: \"" + email + "\"}";
        }

        Contact(String name, String email, boolean isFromContacts, boolean canBeRemoved) {
            this.name = name;
            this.email = email;
            this.isFromContacts = isFromContacts;
            this.canBeRemoved = canBeRemoved;
        }
    }
}
