/*
 * Displays a settings row with a title and an optional description, and attaches the caller's
 * click listener directly to the row view. getView inflates the layout once, then rebinds the
 * text, the description's visibility and the listener on every reused view.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;

import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.library.R;

import listkit.ui.list.base.item.ListItem;

import org.apache.commons.lang3.StringUtils;

public class SettingsClickListItem implements ListItem {

    private ViewHolder viewHolder;
    private LayoutInflater inflater;
    private String title, description;
    private View.OnClickListener listener;

    public SettingsClickListItem(final LayoutInflater inflater, String title, String description, View.OnClickListener listener) {
        this.inflater = inflater;
        this.title = title;
        this.description = description;
        this.listener = listener;
    }

    @Override
    public View getView(View convertView, int p) {
        ViewHolder holder;

        // Any non-null convertView is taken to come from this layout, since its tag is cast to
        // ViewHolder without a type check.
        if ((convertView) == null) { // new view
            convertView = inflater.inflate(R.layout.listitem_settings_click, null);
            holder = new ViewHolder();
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_desc = convertView.findViewById(R.id.tv_description);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        viewHolder = holder;

        holder.tv_title.setText(title);
        holder.tv_desc.setText(description);

        holder.tv_desc.setVisibility(StringUtils.isEmpty(description) ? View.GONE : View.VISIBLE);
        if (listener != null) {
            convertView.setOnClickListener(listener);
        } else {
            // setOnClickListener marks a view clickable even when given null, so a reused row that
            // once had a listener is made non-clickable explicitly.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }

        return convertView;
    }

    @Override
    public int getViewType() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        // Reports itself as not enabled to the list, so clicks come only from the listener set on
        // the row view itself.
        return false;
    }

    private static class ViewHolder {
        private TextView tv_title;
        private TextView tv_desc;
    }
}
