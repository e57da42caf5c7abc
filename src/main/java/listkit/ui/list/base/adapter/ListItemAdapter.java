package listkit.ui.list.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import listkit.ui.list.base.item.ListItem;

/**
 * The list adapter for {@link ListItem} rows: every row draws itself, the adapter only hands the
 * calls of the ListView to the row at the position. The list is kept by reference, so a caller
 * that changes its list calls {@link #notifyDataSetChanged()} afterwards.
 */
public class ListItemAdapter extends BaseAdapter {

    private static final String TAG = ListItemAdapter.class.getSimpleName();

    private final int viewTypeCount;
    private final List<? extends ListItem> items;

    /**
     * Creates the adapter.
     *
     * @param viewTypeCount how many view types the rows report (see {@link ListItem#getViewType()})
     * @param items the rows, shown in list order
     */
    public ListItemAdapter(int viewTypeCount, List<? extends ListItem> items) {
        this.viewTypeCount = viewTypeCount;
        this.items = items;
    }

    /**
     * Returns the number of rows.
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Returns the row at the position.
     */
    @Override
    public ListItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the position as the row id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the view-type count given to the constructor.
     */
    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    /**
     * Returns the view type the row at the position reports.
     */
    @Override
    public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    /**
     * Rows decide one by one whether they are enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Tells whether the row at the position is enabled.
     */
    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    /**
     * Returns the view the row at the position builds.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItem(position).getView(convertView, position);
    }
}
