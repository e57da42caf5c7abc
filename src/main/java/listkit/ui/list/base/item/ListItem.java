package listkit.ui.list.base.item;

import android.view.View;

/**
 * One row of a list shown through {@link listkit.ui.list.base.adapter.ListItemAdapter}. The row
 * builds (or rebinds) its own view and tells the adapter its view type and whether it can be
 * clicked.
 */
public interface ListItem {

    /**
     * Returns the view of this row.
     *
     * @param convertView a recycled view of the same view type to rebind, or null
     * @param position the row's position in the list
     * @return the row view to show
     */
    View getView(View convertView, int position);

    /**
     * Returns the view type of this row: 0 up to the adapter's view-type count minus one. Rows of
     * one type share recycled views.
     *
     * @return the view type
     */
    int getViewType();

    /**
     * Tells whether the row can be selected and clicked.
     *
     * @return true if the row is enabled
     */
    boolean isEnabled();
}
