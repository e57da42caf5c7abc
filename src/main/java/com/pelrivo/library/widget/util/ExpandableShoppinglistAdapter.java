/*
 * Shows shopping list entries grouped under string keys in an expandable list, and each group row
 * has a tick that shows selected only when every entry in it is checked. Group positions are
 * indexes into the map's key iteration order, and child positions index that key's list. Ticking a
 * child or a whole group forwards the new checked state to the owning fragment through setChecked.
 * The adapter stores no checked state of its own and reads every tick from isChecked.
 * getSelectedIngredient gathers the checked entries across all groups.
 */
package com.pelrivo.library.widget.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.fragment.ShoppingListFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExpandableShoppinglistAdapter extends BaseExpandableListAdapter {

    private static final String TAG = ExpandableShoppinglistAdapter.class.getSimpleName();
    private final LayoutInflater inflater;
    /**
     * Receives every checked-state change; the adapter itself only reads isChecked.
     */
    private ShoppingListFragment parentFragment;
    /**
     * Group key to entries; updateRecipeMap replaces it as a whole.
     */
    private Map<String, List<ShoppingList>> shoppingListMap;


    public ExpandableShoppinglistAdapter(ShoppingListFragment fragment, Map<String, List<ShoppingList>> shoppingListMap) {
        inflater = LayoutInflater.from(fragment.getContext());
        this.parentFragment = fragment;
        this.shoppingListMap = shoppingListMap;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the group key first, so each child lookup also pays for the key array copy in
        // getGroup.
        return this.shoppingListMap.get(this.getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final ShoppingList shoppingList = (ShoppingList) this.getChild(groupPosition,childPosition);
        View rowView;
        ChildItemViewHolder viewHolder;

        // Inflating with a null parent drops the root's XML layout params; the holder stores the
        // child index it was built for.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.listitem_shopping_list_ingredient, null);
            ChildItemViewHolder childItemViewHolder = new ChildItemViewHolder();
            childItemViewHolder.name = (TextView) rowView.findViewById(R.id.listitem_shopping_list_ingredient_name);
            childItemViewHolder.amount = (TextView) rowView.findViewById(R.id.listitem_shopping_list_ingredient_amount);
            childItemViewHolder.tick = (ImageView) rowView.findViewById(R.id.listitem_shopping_list_ingredient_tick);
            childItemViewHolder.id = childPosition;
            rowView.setTag(childItemViewHolder);

            viewHolder = childItemViewHolder;
        } else {
            rowView = convertView;
            ChildItemViewHolder childItemViewHolder = (ChildItemViewHolder) rowView.getTag();
            // A recycled row is kept only when it was built for the same child index; e.g. a row
            // built for index 0 is replaced by a new row and holder when index 3 is bound.
            if (childItemViewHolder.id != childPosition) {
                rowView = inflater.inflate(R.layout.listitem_shopping_list_ingredient, null);
                childItemViewHolder = new ChildItemViewHolder();
                childItemViewHolder.name = (TextView) rowView.findViewById(R.id.listitem_shopping_list_ingredient_name);
                childItemViewHolder.amount = (TextView) rowView.findViewById(R.id.listitem_shopping_list_ingredient_amount);
                childItemViewHolder.tick = (ImageView) rowView.findViewById(R.id.listitem_shopping_list_ingredient_tick);
                childItemViewHolder.id = childPosition;
                rowView.setTag(childItemViewHolder);
            }
            // Reads the tag again so viewHolder is whichever holder now belongs to rowView, old or
            // new.
            viewHolder = (ChildItemViewHolder) rowView.getTag();
        }

        viewHolder.name.setText(shoppingList.getIngredientName());
        viewHolder.tick.setSelected(shoppingList.isChecked());
        // Amount and unit are joined with one space, e.g. 200 and "g" give "200 g".
        viewHolder.amount.setText(shoppingList.getAmount() + " " + shoppingList.getUnit());

        final ChildItemViewHolder childItemViewHolder = viewHolder;
        // The listener captures the entry bound in this call, and a new one is set on each bind.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lines read isChecked before the fragment changes it, so an unchecked entry
                // gets a selected tick and setChecked(entry, true).
                childItemViewHolder.tick.setSelected(!shoppingList.isChecked());
                // toggle the checked state of the shoppinglist entry
                parentFragment.setChecked(shoppingList, !shoppingList.isChecked());
            }
        });

        return rowView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key with no list in the map would throw here.
        return this.shoppingListMap.get(this.getGroup(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Copies the key set to an array on every call; positions stay consistent only while the
        // map's iteration order does.
        return this.shoppingListMap.keySet().toArray()[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return this.shoppingListMap.keySet().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String group = (String) this.getGroup(groupPosition);
        View rowView;
        GroupItemViewHolder viewHolder;

        // Group rows are reused without the position check that child rows use, since every field
        // is rebound below.
        if (convertView == null) {
            rowView = inflater.inflate(R.layout.listitem_shoppinglist_recipe_group, null);
            GroupItemViewHolder groupItemViewHolder = new GroupItemViewHolder();
            groupItemViewHolder.name = (TextView) rowView.findViewById(R.id.listitem_shoppinglist_group_name);
            groupItemViewHolder.tick = (ImageView) rowView.findViewById(R.id.listitem_shoppinglist_group_tick);
            groupItemViewHolder.indicator = (ImageView) rowView.findViewById(R.id.iv_indicator_listitem_shoppinglist_recipe_group);
            groupItemViewHolder.id = groupPosition;

            rowView.setTag(groupItemViewHolder);
            viewHolder = groupItemViewHolder;
        } else {
            rowView = convertView;
            viewHolder = (GroupItemViewHolder) rowView.getTag();
        }

        viewHolder.name.setText(group);
        // The indicator's selected state follows whether the group is expanded.
        viewHolder.indicator.setSelected(isExpanded);
        List<ShoppingList> shoppinglists = shoppingListMap.get(group);

        // Starts true, so an empty group shows a ticked box; the first unchecked entry clears it
        // and ends the scan.
        boolean checked = true;
        // the group is checked only if all of its shoppinglist entries are checked
        for (int i = 0; i< shoppinglists.size(); i++){
            ShoppingList shoppinglist = shoppinglists.get(i);
            if (!shoppinglist.isChecked()){
                checked = false;
                break;
            }
        }

        viewHolder.tick.setSelected(checked);

        final GroupItemViewHolder resViewHolder = viewHolder;
        // Flips the group tick and pushes the new state to every child, e.g. an all-checked group
        // becomes all unchecked.
        viewHolder.tick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelected = resViewHolder.tick.isSelected();
                resViewHolder.tick.setSelected(!isSelected);
                // set all shoppinglist entries of this group to the new state
                for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                    parentFragment.setChecked((ShoppingList) getChild(groupPosition, i), !isSelected);
                }
                // Redraws the list so child ticks and this group's tick are rebuilt from the
                // entries' checked state.
                notifyDataSetChanged();
            }
        });

        return rowView;
    }

    /**
     * Walks groups in the map's value order and keeps only checked entries in a new list, which is
     * empty if none are checked.
     */
    public List<ShoppingList> getSelectedIngredient() {
        ArrayList<ShoppingList> checkedShoppinglist = new ArrayList<>();
        for (List<ShoppingList> shoppingLists : shoppingListMap.values()) {
            for (ShoppingList shoppingList : shoppingLists) {
                if (shoppingList.isChecked()){
                    checkedShoppinglist.add(shoppingList);
                }
            }
        }

        return checkedShoppinglist;
    }

    /**
     * Swaps the backing map without calling notifyDataSetChanged; group positions then follow the
     * new map's keys.
     */
    public void updateRecipeMap(Map<String, List<ShoppingList>> shoppingListMap) {
        this.shoppingListMap = shoppingListMap;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable; taps go to the row click listener set in getChildView.
        return false;
    }

    public static class GroupItemViewHolder {
        public ImageView tick;
        public View divider;
        public int id;
        public TextView name;
        public ImageView indicator;
    }

    public static class ChildItemViewHolder {
        public ImageView tick;
        public View divider;
        public int id; // used to check for view recycling
        public TextView name;
        public TextView amount;
    }
}
