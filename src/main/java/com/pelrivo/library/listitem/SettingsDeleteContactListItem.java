/*
 * Renders a settings row that, when tapped, asks for confirmation and then erases the stored
 * contact details. getView inflates or reuses the row, sets the button label to the given title
 * and installs a fresh click listener on each bind. Confirming writes empty strings to the
 * user_name, user_email and user_phone preferences through PreferencesHelper, then shows a fixed
 * confirmation message with an empty title.
 */
package com.pelrivo.library.listitem;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.library.R;

import listkit.ui.list.base.item.ListItem;

public class SettingsDeleteContactListItem implements ListItem {

    private ViewHolder viewHolder;
    private LayoutInflater inflater;
    private String title;

    public SettingsDeleteContactListItem(final LayoutInflater inflater, String title) {
        this.inflater = inflater;
        this.title = title;
    }

    @Override
    public View getView(View convertView, int p) {
        ViewHolder holder;

        // Reuse casts the tag without checking its class, so only views made by this class may be
        // passed back in.
        if ((convertView) == null) { // new view
            convertView = inflater.inflate(R.layout.listitem_settings_delete_contact_data, null);
            holder = new ViewHolder();
            holder.btn_delete = convertView.findViewById(R.id.btn_deleteContactData);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        viewHolder = holder;

        holder.btn_delete.setText(title);

        // The listener is replaced on every bind, and its dialog is built from the inflater's
        // context each time the row is tapped.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert;

                alert = new AlertDialog.Builder(inflater.getContext());
                alert.setTitle(inflater.getContext().getString(R.string.settings_item_delete_contact_data));
                alert.setMessage(inflater.getContext().getString(R.string.dialog_message_settings_delete_contact_data));

                alert.setPositiveButton(R.string.dialog_option_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Each of the three contact keys is overwritten with an empty string, and
                        // the confirmation message shows only after all three writes.
                        PreferencesHelper.set(inflater.getContext(), "user_name", "");
                        PreferencesHelper.set(inflater.getContext(), "user_email", "");
                        PreferencesHelper.set(inflater.getContext(), "user_phone", "");

                        AlertDialogHelper.showMessage(inflater.getContext(), "", "Kontaktdaten wurden gelöscht!");
                    }
                });
                // The cancel handler does nothing itself; the dialog closes through AlertDialog's
                // default dismissal on a button press.
                alert.setNegativeButton(R.string.alert_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Canceled.
                    }
                });
                alert.create().show();
            }
        });

        return convertView;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        // Reported as not enabled, so taps reach only the row's own listener.
        return false;
    }

    private static class ViewHolder {
        public TextView btn_delete;

        public Switch toggleButton;
    }
}
