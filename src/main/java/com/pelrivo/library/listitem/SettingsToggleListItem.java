/*
 * Binds a settings row's title, optional description and switch to a boolean preference, saving
 * every change of the switch at once. On each getView the switch is reloaded from
 * PreferencesHelper, defaulting to true when the key holds no value. A tap anywhere on the row
 * flips the switch, which in turn fires the listener that saves the value.
 */
package com.pelrivo.library.listitem;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.library.R;

import listkit.ui.list.base.item.ListItem;

import org.apache.commons.lang3.StringUtils;

/**
 * Settings row whose switch is bound to a boolean preference stored under settingsKey. When
 * StringUtils.isNotEmpty(settingsKey) does not hold, the switch is hidden and a click shows a work-in-progress toast.
 */
public class SettingsToggleListItem implements ListItem {

    private ViewHolder viewHolder;
    private LayoutInflater inflater;
    private String title, description;
    private String settingsKey;

    public SettingsToggleListItem(final LayoutInflater inflater, String settingsKey, String title, String description) {
        this.inflater = inflater;
        this.title = title;
        this.settingsKey = settingsKey;
        this.description = description;
    }

    @Override
    public View getView(View convertView, int p) {
        ViewHolder holder;

        if ((convertView) == null) { // new view
            convertView = inflater.inflate(R.layout.listitem_settings_toggle, null);
            holder = new ViewHolder();
            holder.tv_title = convertView.findViewById(R.id.tv_title);
            holder.tv_desc = convertView.findViewById(R.id.tv_description);
            holder.toggleButton = convertView.findViewById(R.id.toggleButton);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        viewHolder = holder;

        holder.tv_title.setText(title);
        holder.tv_desc.setText(description);

        holder.tv_desc.setVisibility(StringUtils.isEmpty(description) ? View.GONE : View.VISIBLE);

        if(StringUtils.isNotEmpty(settingsKey)) {
            holder.toggleButton.setVisibility(View.VISIBLE);
            // The old listener is removed before setChecked. Without this, loading the stored
            // value into a reused switch would fire a previous binding's listener and write the
            // value under another key.
            holder.toggleButton.setOnCheckedChangeListener(null);
            // For example, with nothing stored under settingsKey the switch starts checked,
            // because Boolean.TRUE is the default.
            holder.toggleButton.setChecked(PreferencesHelper.getBoolean(inflater.getContext(), settingsKey, Boolean.TRUE));
            holder.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    PreferencesHelper.set(inflater.getContext(), settingsKey, isChecked);
                }
            });
        } else {
            holder.toggleButton.setVisibility(View.GONE);
        }

        // A row tap calls toggle on the switch of the holder this item bound last. The switch's
        // change listener then saves the new value, so the row tap and the switch stay in step.
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(StringUtils.isNotEmpty(settingsKey)) {
                    viewHolder.toggleButton.toggle();
                } else {
                    Toast.makeText(inflater.getContext(), R.string.work_in_progress, Toast.LENGTH_SHORT).show();
                }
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
        // Not enabled for the list; all interaction runs through the listeners set here.
        return false;
    }

    private static class ViewHolder {

        public TextView tv_title;
        public TextView tv_desc;
        public Switch toggleButton;
    }
}
