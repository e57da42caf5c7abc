/*
 * Shows one filter Flag as a row with a tick and keeps a pending selection apart from the stored
 * one. The pending value starts from the flag and is changed by toggle or setSelected. It is
 * written back to the flag inside a Realm transaction only when updateDB is called. getView also
 * shows a section header above positions 0 and 2, with a local and a server filter title.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.location.Flag;

import io.realm.Realm;

public class FilterCheckboxListitem implements listkit.ui.list.base.item.ListItem {

    private static final String TAG = FilterCheckboxListitem.class.getSimpleName();
    private final LayoutInflater inflater;
    private Flag flag;
    private ViewHolder viewHolder;
    /**
     * Pending selection; it can differ from flag.isSelected() until updateDB runs.
     */
    private boolean isSelected;


    public FilterCheckboxListitem(Flag flag, LayoutInflater inflater) {
        this.inflater = inflater;
        this.flag = flag;
        this.isSelected = flag.isSelected();
    }

    public Flag getFlag() {
        return flag;
    }

    @Override
    public View getView(View convertView, int position) {
        if (convertView != null && convertView.getTag().getClass() == ViewHolder.class) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_select_filter, null);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) convertView.findViewById(R.id.listitem_filter_text);
            viewHolder.tick = (ImageView) convertView.findViewById(R.id.listitem_filter_tick);

            viewHolder.headerContainer = (LinearLayout) convertView.findViewById(R.id.listitem_filter_header);
            viewHolder.headerTitle = (TextView) convertView.findViewById(R.id.listitem_filter_header_title);
            convertView.setTag(viewHolder);
        }
        // The tick shows the pending state, so a rebind after toggle and before updateDB keeps
        // the user's choice.
        viewHolder.tick.setSelected(isSelected);
        viewHolder.text.setText(flag.getName());

        // Position 0 opens the local section and position 2 the server section. Every other row
        // hides the header explicitly, since a recycled view may still have it visible.
        if (position == 0) {
            viewHolder.headerTitle.setText(R.string.reporter_local_filter_header);
            viewHolder.headerContainer.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            viewHolder.headerTitle.setText(R.string.reporter_server_filter_header);
            viewHolder.headerContainer.setVisibility(View.VISIBLE);
        } else {
            viewHolder.headerContainer.setVisibility(View.GONE);
        }
        return convertView;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public boolean toggle() {
        isSelected = !isSelected;
        // Writes to the holder cached by the last getView, so the row must have been bound first;
        // the tick changes at once without a list refresh.
        viewHolder.tick.setSelected(isSelected);
        return flag.isSelected();
    }

    public void updateDB() {
        KonsoleDataManager kdm = KonsoleDataManager.getInstance();
        // The flag is changed inside executeTransaction, which Realm requires for writes to
        // managed objects; the transaction runs synchronously on the calling thread.
        kdm.getRealm().executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                flag.setSelected(isSelected);
            }
        });
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    private static class ViewHolder {
        TextView text;
        ImageView tick;
        String id;
        LinearLayout headerContainer;
        TextView headerTitle;
    }
}
