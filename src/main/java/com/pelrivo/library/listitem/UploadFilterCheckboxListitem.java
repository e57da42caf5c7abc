/*
 * Presents one location Flag as a selectable upload filter row and keeps its own selection state.
 * getView binds the flag's name and the tick, and marks the holder with this item as its owner.
 * toggle later updates that tick only while the holder's owner is still this item. setSelected
 * changes only the stored state, which appears on screen at the next getView.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.location.Flag;

import listkit.ui.list.base.item.ListItem;

public class UploadFilterCheckboxListitem implements ListItem {

    private static final String TAG = UploadFilterCheckboxListitem.class.getSimpleName();
    private LayoutInflater inflater;
    private Flag flag;
    private ViewHolder viewHolder;
    private boolean isSelected;

    public UploadFilterCheckboxListitem(Flag flag, final LayoutInflater inflater) {
        this.inflater = inflater;
        this.flag = flag;
        // The selection is copied from the flag once, here; toggle and setSelected do not write
        // back to flag.
        isSelected = flag.isSelected();
    }

    @Override
    public boolean isEnabled() {
        return (true);
    }

    @Override
    public int getViewType() {
        return (0);
    }

    /**
     * @return the flag
     */
    public Flag getFlag() {
        return flag;
    }

    @Override
    public View getView(View convertView, int p) {
        final ViewHolder holder;

        if (convertView != null && convertView.getTag().getClass() == ViewHolder.class) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(R.layout.listitem_select_filter_upload, null);
            holder = new ViewHolder();
            holder.text = convertView.findViewById(R.id.listitem_filter_text);
            holder.tick = convertView.findViewById(R.id.listitem_filter_tick);
            convertView.setTag(holder);
        }

        viewHolder = holder;
        // Recording the owner lets toggle tell whether the row it last bound has since been
        // rebound to another item.
        viewHolder.owner = this;
        viewHolder.tick.setSelected(isSelected);
        viewHolder.text.setText(flag.getName());

        return convertView;
    }

    /**
     * @return the isSelected
     */
    public boolean isSelected() {
        return isSelected;
    }

    /**
     * @param isSelected the isSelected to set
     */
    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    /**
     * Flips the stored state and the tick of the last bound row while that row still shows this
     * item, so getView must have run first.
     */
    public boolean toggle() {
        isSelected = !isSelected;
        // For example, after the row is reused by item B, A.toggle still flips A's stored state
        // but leaves B's tick untouched.
        if (viewHolder.owner == this) {
            viewHolder.tick.setSelected(isSelected);
        }
        return (isSelected);
    }

    private static class ViewHolder {

        TextView text;
        ImageView tick;
        LinearLayout headerContainer;
        TextView headerTitle;

        String id;
        UploadFilterCheckboxListitem owner;
    }
}
