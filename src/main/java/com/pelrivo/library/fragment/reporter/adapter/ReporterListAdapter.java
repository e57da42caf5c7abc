/*
 * Fills reporter overview rows from a list of Location objects, one row per item, and reuses
 * recycled rows through a view holder stored in each row's tag.
 */
package com.pelrivo.library.fragment.reporter.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.server.Location;

import java.util.List;

public class ReporterListAdapter extends ArrayAdapter<Location> {

    private final static String TAG = ReporterListAdapter.class.getSimpleName();

    // CONSTRUCTOR
    public ReporterListAdapter(Context context, int resource, List<Location> locations) {
        super(context, resource, locations);
    }

    /**
     * Looks up the five row views once per inflated row, so a recycled row skips these
     * findViewById calls.
     */
    private ViewHolder initializeViewHolder(View convertView) {
        ViewHolder item_views = new ViewHolder();
        item_views.tv_author =(TextView)   convertView.findViewById(R.id.tv_author);
        item_views.tv_date   =(TextView)   convertView.findViewById(R.id.tv_date);
        item_views.tv_title  =(TextView)   convertView.findViewById(R.id.tv_title);
        item_views.iv_preview=(ImageView)  convertView.findViewById(R.id.iv_preview);
        item_views.iv_video  =(ImageView)  convertView.findViewById(R.id.iv_video);
        return item_views;
    }

    // METHODS
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Location location = this.getItem(position);
        ViewHolder item_views;

        // A row is inflated only when none is offered for recycling; a recycled row already
        // carries the holder that was tagged onto it when it was first built.
        if (convertView == null) {
            convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.listitem_reporter_overview, parent, false);
            item_views = this.initializeViewHolder(convertView);
        } else {
            item_views = (ViewHolder) convertView.getTag();
        }
        // For a new row this is where the holder gets attached; on a recycled row it stores the
        // same holder again.
        convertView.setTag(item_views);

        // A null item leaves the row's views as they are.
        if (location != null) {
            item_views.tv_author.setText(location.getUser_name());
            item_views.tv_title.setText(location.getTitle());
            item_views.tv_date.setText(location.getDateTime());
            // The location's image URL and the list placeholder are handed to the application's
            // image loader together with the preview view.
            Application.getInstance().glideInImage(
                    this.getContext(),
                    location.getImageURL(),
                    Application.getResourceHelper().getListPlaceholder(this.getContext()),
                    item_views.iv_preview);
            // INVISIBLE rather than GONE keeps the badge's space, so rows with and without video
            // share the same layout.
            item_views.iv_video.setVisibility((location.hasVideo()) ? View.VISIBLE : View.INVISIBLE);
        }
        return convertView;
    }

    // INNER CLASSES
    private static class ViewHolder {

        public TextView tv_author;
        public TextView tv_date;
        public TextView tv_title;
        public ImageView iv_preview;
        public ImageView iv_video;
    }
}
