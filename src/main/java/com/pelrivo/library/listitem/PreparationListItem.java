/*
 * Builds a standalone view for one preparation step, showing its number, its HTML-formatted text
 * and a tick that each tap on the row toggles. Rows with even counters get a shaded background.
 * This class is not a ListItem and inflates a fresh view on every call.
 */
package com.pelrivo.library.listitem;

import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.recipe.Step;

public class PreparationListItem {

    private ImageView tick;
    private Step step;
    private int counter;

    public PreparationListItem(int counter, Step step) {
        this.step = step;
        this.counter = counter;
    }

    public View getPreparationListItemView(LayoutInflater inflater){
        View convertView = inflater.inflate(R.layout.listitem_preparation, null);
        TextView counterTV = (TextView) convertView.findViewById(R.id.tv_counter_preparation_fragment_recipe);
        // The dot is appended only for numeric step numbers, so step 3 shows "3." while a
        // non-numeric label shows as is.
        counterTV.setText(step.getNr() + (step.isNumeric() ? "." : ""));
        TextView descriptionTV = (TextView) convertView.findViewById(R.id.tv_description_preparation_fragment_recipe);
        descriptionTV.setText(Html.fromHtml(step.getTxt()));
        tick = (ImageView) convertView.findViewById(R.id.iv_indicator_preparation_fragment_recipe);
        // Counters 0, 2, 4 get the white-smoke background, giving alternating row shading; odd
        // counters keep the layout's default.
        if (counter % 2 == 0) {
            convertView.setBackgroundColor(ContextCompat.getColor(inflater.getContext(), R.color.ARD_Buffet_color_white_smoke));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tick state lives only in the view and is lost when the view is built again.
                tick.setSelected(tick.isSelected() ? false : true);
            }
        });
        return convertView;
    }
}
