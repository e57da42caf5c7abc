/*
 * Shows the shopping list records stored in Realm in one of two lists: an expandable list grouped
 * by group name, or a flat list where equal ingredients are merged. Only one list is visible at a
 * time, and which one is visible decides what refreshing, deleting checked items, the header
 * subtitle and printing do. updateData reloads every record sorted by ingredientName and regroups
 * it into shoppingListMap, a map shared with the expandable adapter. Checking an ingredient writes
 * its checked flag back in a Realm transaction. Deleting removes records in a transaction and then
 * refreshes the views. Printing turns the current groups into HTML for PrintHelper.
 */
package com.pelrivo.library.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.listitem.ListItemType;
import com.pelrivo.library.listitem.ShoppingListIngredient;
import com.pelrivo.library.util.PrintHelper;
import com.pelrivo.library.util.ShowHelper;
import com.pelrivo.library.widget.util.ExpandableShoppinglistAdapter;
import com.pelrivo.tools.library.widgets.IFragmentState;

import io.realm.Realm;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import platform.app.common.text.StringHelper;

public class ShoppingListFragment
  extends Fragment
  implements View.OnClickListener, IFragmentState
{
  public static final String TAG = ShoppingListFragment.class.getSimpleName();
  private ImageView btn_filter;
  private ImageView btn_print;
  private View container_box;
  private RelativeLayout container_menu;
  /**
   * Written inside the delete transaction to tell onClick afterwards whether any checked record
   * was removed. It is reset before each delete.
   */
  private boolean deleted;
  private ExpandableListView expandableListView;
  private ListView ingredientsListView;
  /**
   * The position indexes ingredientsListItems, which backs the flat list. The row's selection is
   * toggled first, and the new state is then stored through setChecked.
   */
  AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
  {
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // The cast holds because only showAllIngredients fills ingredientsListItems, and it adds
      // only ShoppingListIngredient rows.
      ShoppingListIngredient ingredient = (ShoppingListIngredient)ShoppingListFragment.this.ingredientsListItems.get(position);
      ingredient.toggleSelected();
      ShoppingListFragment.this.setChecked(ingredient.getShoppingListItem(), ingredient.isSelected());
    }
  };
  private listkit.ui.list.base.adapter.ListItemAdapter ingredientsListAdapter = null;
  private List<listkit.ui.list.base.item.ListItem> ingredientsListItems = null;
  private ExpandableShoppinglistAdapter expandableListAdapter = null;
  /**
   * Realm query result from updateData. It stays null until the first refresh.
   */
  private List<ShoppingList> shoppingList;
  /**
   * The expandable adapter is given this same map object. updateData clears it and refills it in
   * place instead of replacing it.
   */
  private Map<String, List<ShoppingList>> shoppingListMap;
  private TextView tv_emptyList;
  private TextView tv_subtitle;
  /**
   * Set at the end of onViewCreated and cleared in onDestroyView. refreshListAdapters checks it,
   * so visibility callbacks never touch views that do not exist.
   */
  private boolean viewCreated;
  
  /**
   * Strips double quotes and spaces. For example, "1 ,5" becomes "1,5".
   */
  private String cleanStringForNumberConversion(String value)
  {
    return value.replace("\"", "").replace(" ", "");
  }
  
  public static ShoppingListFragment getInstance()
  {
    Log.i(TAG, "getInstance");
    return new ShoppingListFragment();
  }
  
  /**
   * Slides the menu box out. Only when the animation ends is the menu container hidden and the
   * chosen list shown, so the list switch happens after the slide finishes.
   */
  private void hideContainerBox(final ShoppingListFragment.ActionAfterHidingContainerBox action)
  {
    Animation slideOut = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_bottom);
    slideOut.setAnimationListener(new Animation.AnimationListener()
    {
      public void onAnimationEnd(Animation animation)
      {
        // 8 is View.GONE.
        ShoppingListFragment.this.container_menu.setVisibility(8);
        switch (action)
        {
        case SHOWALLINGREDIENTS: 
          ShoppingListFragment.this.showAllIngredients();
          return;
        case SHOWRECIPELIST: 
          ShoppingListFragment.this.showRecipeListView();
          return;
        default: 
          return;
        }
      }
      
      public void onAnimationRepeat(Animation animation) {}
      
      public void onAnimationStart(Animation animation) {}
    });
    this.container_box.startAnimation(slideOut);
  }
  
  /**
   * Reloads the data, hides the empty message, then refreshes whichever list is visible. If
   * neither list is visible, only the data is reloaded.
   */
  private void refreshListAdapters()
  {
    if (this.viewCreated)
    {
      updateData();
      this.tv_emptyList.setVisibility(8);
      if (this.expandableListView.getVisibility() == 0)
      {
        this.expandableListAdapter.updateRecipeMap(this.shoppingListMap);
        this.expandableListAdapter.notifyDataSetChanged();
        // In the grouped view the empty message is set here. For the flat list, showAllIngredients
        // sets it itself.
        if (this.shoppingListMap.isEmpty()) {
          this.tv_emptyList.setVisibility(0);
        }
      }
      else if (this.ingredientsListView.getVisibility() == 0)
      {
        showAllIngredients();
      }
    }
  }
  
  /**
   * The checks run in order. The no-recipes subtitle wins whenever the flat row list is empty or
   * the empty message is showing, even while the grouped list is visible. Otherwise the visible
   * list picks the subtitle.
   */
  private void setHeaderTitle()
  {
    if ((this.ingredientsListItems.size() == 0) || (this.tv_emptyList.getVisibility() == 0))
    {
      this.tv_subtitle.setText(getText(R.string.shopping_list_subtitle_no_recipes));
      return;
    }
    if (this.expandableListView.getVisibility() == 0)
    {
      this.tv_subtitle.setText(getText(R.string.shopping_list_subtitle_ordered_by_recipes));
      return;
    }
    this.tv_subtitle.setText(getText(R.string.shopping_list_subtitle_all));
  }
  
  /**
   * Realm sorts the records by ingredientName, so the items inside each group keep that order. The
   * groups themselves come out in HashMap order.
   */
  private void updateData()
  {
    RealmQuery query = KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class);
    query.sort("ingredientName");
    this.shoppingList = query.findAll();
    this.shoppingListMap.clear();
    Iterator iterator = this.shoppingList.iterator();
    while (iterator.hasNext())
    {
      ShoppingList item = (ShoppingList)iterator.next();
      // The first record of a group creates that group's list, and later records of the same group
      // are appended to it.
      if (!this.shoppingListMap.keySet().contains(item.getGroupName())) {
        this.shoppingListMap.put(item.getGroupName(), new ArrayList());
      }
      ((List)this.shoppingListMap.get(item.getGroupName())).add(item);
    }
  }
  
  /**
   * Dispatches by view id. The header menu and sort options share this handler with the delete
   * buttons and the print button.
   */
  public void onClick(View view)
  {
    int viewId = view.getId();
    if (viewId == R.id.shopping_list_delete_all_btn)
    {
      final androidx.appcompat.app.AlertDialog alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getContext()).create();
      alertDialog.setTitle(getString(R.string.alert_title_shopping_list_delete_all));
      alertDialog.setMessage(getString(R.string.alert_message_shopping_list_delete_all));
      // The button needs a listener to be created. The real handler is attached to the button view
      // after show().
      alertDialog.setButton(-1, getString(R.string.button_delete), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which) {}
      });
      alertDialog.setButton(-2, getString(R.string.button_cancel), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
        }
      });
      alertDialog.show();
      // getButton only returns the button after show(). Replacing the button view's own listener
      // means the dialog no longer closes by itself, so dismiss() is called once the work is done.
      alertDialog.getButton(-1).setOnClickListener(new View.OnClickListener()
      {
        public void onClick(View button)
        {
          Application.getTrackingHelper().track("Rezepte::Einkaufsliste", "Einkaufsliste_Zutaten l\u00f6schen", "Sonstiges");
          KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction()
          {
            public void execute(Realm realm)
            {
              // Removes every ShoppingList record, not only the ones shown.
              realm.where(ShoppingList.class).findAll().deleteAllFromRealm();
            }
          });
          // The refresh hides the empty message, so it is shown again afterwards and the subtitle
          // is recomputed from that state.
          ShoppingListFragment.this.refreshListAdapters();
          ShoppingListFragment.this.tv_emptyList.setVisibility(0);
          ShoppingListFragment.this.setHeaderTitle();
          alertDialog.dismiss();
        }
      });
    }
    else
    {
      if (viewId == R.id.shopping_list_toggle_ingredients_btn)
      {
        this.deleted = false;
        KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction()
        {
          public void execute(Realm realm)
          {
            RealmQuery query;
            Iterator iterator;
            ShoppingList item;
            // In the flat view, each record's stored checked flag decides. In the grouped view,
            // the adapter's selected ingredients decide. Each checked item is deleted through a
            // query on its id.
            if (ShoppingListFragment.this.ingredientsListView.getVisibility() == 0)
            {
              iterator = ShoppingListFragment.this.shoppingList.iterator();
              while (iterator.hasNext())
              {
                item = (ShoppingList)iterator.next();
                if (item.isChecked())
                {
                  query = realm.where(ShoppingList.class);
                  query.equalTo("id", item.getId());
                  query.findAll().deleteAllFromRealm();
                  ShoppingListFragment.this.deleted = true;
                }
              }
            }
            else if (ShoppingListFragment.this.expandableListView.getVisibility() == 0)
            {
              iterator = ShoppingListFragment.this.expandableListAdapter.getSelectedIngredient().iterator();
              while (iterator.hasNext())
              {
                item = (ShoppingList)iterator.next();
                if (item.isChecked())
                {
                  query = realm.where(ShoppingList.class);
                  query.equalTo("id", item.getId());
                  query.findAll().deleteAllFromRealm();
                  ShoppingListFragment.this.deleted = true;
                }
              }
            }
          }
        });
        // If nothing was checked, nothing is deleted and a short toast asks the user to select at
        // least one ingredient.
        if (this.deleted)
        {
          Application.getTrackingHelper().track("Rezepte::Einkaufsliste", "Einkaufsliste_Zutaten l\u00f6schen", "Sonstiges");
          refreshListAdapters();
          return;
        }
        Toast.makeText(getContext(), "Bitte w\u00e4hle mindestens eine Zutat aus, die Du l\u00f6schen m\u00f6chten.", 0).show();
        return;
      }
      // Shows the menu container and slides the box in. Closing the menu goes through
      // hideContainerBox.
      if (viewId == R.id.iv_header_filter_fragment_shoppinglist)
      {
        this.container_menu.setVisibility(0);
        Animation slideIn = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_bottom);
        this.container_box.startAnimation(slideIn);
        return;
      }
      if (viewId == R.id.iv_header_print_fragment_shoppinglist)
      {
        // With no groups, the printout is only an empty body with line breaks.
        StringBuilder html = new StringBuilder();
        html.append("<html><body>");
        html.append("<br>");
        if ((this.shoppingListMap != null) && (this.shoppingListMap.keySet().size() > 0))
        {
          // The logo width is one of two fixed values, chosen by ShowHelper.isARDBuffet().
          String logo = "<img align=\"right\" width=\"" + (ShowHelper.isARDBuffet() ? 250 : 168) + "\" height=\"71\" src=\"print_logo.png\"/>";
          html.append(logo);
          html.append("<br><br><br><br>");
          html.append("<b><u>Einkaufsliste:</u></b>");
          html.append("<br>");
          // The grouped view prints one table per group under its name, with columns at 30% and
          // 70%. The flat print puts all groups in one table with a break per group, and prints
          // every record separately rather than merged.
          if (this.expandableListView.getVisibility() == 0)
          {
            // one table per recipe group
            Iterator groupIterator = this.shoppingListMap.keySet().iterator();
            while (groupIterator.hasNext())
            {
              String groupName = (String)groupIterator.next();
              html.append("<table style=\"width:100%\">");
              html.append("<br>");
              html.append("<b>" + TextUtils.htmlEncode(String.valueOf(groupName)) + ":</b>");
              html.append("<br><br>");
              Iterator itemIterator = ((List)this.shoppingListMap.get(groupName)).iterator();
              while (itemIterator.hasNext())
              {
                ShoppingList item = (ShoppingList)itemIterator.next();
                html.append("<tr>");
                String unit;
                // A unit gets a leading space only when it is non-empty. For example, amount 200
                // with unit "g" gives "200 g", and amount 2 with no unit gives "2". Units and
                // names are HTML-encoded; the amount is inserted as it is.
                if (StringHelper.isNotEmpty(item.getUnit())) {
                  unit = " " + TextUtils.htmlEncode(item.getUnit());
                } else {
                  unit = "";
                }
                String row = "<td width=\"30%\">" + item.getAmount() + unit + "</td>" + "<td width=\"70%\">" + TextUtils.htmlEncode(String.valueOf(item.getIngredientName())) + "</td>";
                html.append(row);
                html.append("</tr>");
              }
              html.append("</table>\n");
            }
          }
          else
          {
            // a single table with all ingredients
            html.append("<table style=\"width:100%\">");
            Iterator groupIterator = this.shoppingListMap.keySet().iterator();
            while (groupIterator.hasNext())
            {
              String groupName = (String)groupIterator.next();
              html.append("<br>");
              Iterator itemIterator = ((List)this.shoppingListMap.get(groupName)).iterator();
              while (itemIterator.hasNext())
              {
                ShoppingList item = (ShoppingList)itemIterator.next();
                html.append("<tr>");
                String unit;
                if (StringHelper.isNotEmpty(item.getUnit())) {
                  unit = " " + TextUtils.htmlEncode(item.getUnit());
                } else {
                  unit = "";
                }
                String row = "<td>" + item.getAmount() + unit + "</td><td>" + TextUtils.htmlEncode(String.valueOf(item.getIngredientName())) + "</td>";
                html.append(row);
                html.append("</tr>");
              }
            }
            html.append("</table>\n");
          }
        }
        html.append("<br>");
        html.append("</body></html>");
        PrintHelper.getInstance(getContext()).printString(html.toString());
        return;
      }
      // Cancel and a tap on the menu container close the menu with no further action. The two sort
      // options switch the list once the slide-out ends.
      if (viewId == R.id.btn_cancel_menu_fragment_shoppinglist) {
        hideContainerBox(ShoppingListFragment.ActionAfterHidingContainerBox.NOTHING);
      } else if (viewId == R.id.container_sort_recipe_menu_fragment_shoppinglist) {
        hideContainerBox(ShoppingListFragment.ActionAfterHidingContainerBox.SHOWRECIPELIST);
      } else if (viewId == R.id.container_sort_alphabetical_menu_fragment_shoppinglist) {
        hideContainerBox(ShoppingListFragment.ActionAfterHidingContainerBox.SHOWALLINGREDIENTS);
      } else if (viewId == R.id.container_menu_fragment_cookevent) {
        hideContainerBox(ShoppingListFragment.ActionAfterHidingContainerBox.NOTHING);
      }
    }
  }
  
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_shopping_list, container, false);
    Log.i(TAG, "onCreateView");
    return view;
  }
  
  /**
   * Later visibility callbacks then skip the refresh, because the views are gone.
   */
  public void onDestroyView()
  {
    super.onDestroyView();
    this.viewCreated = false;
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // One local variable is reused to look up both lists before each is stored in its typed field.
    Object listView = (ExpandableListView)view.findViewById(R.id.shopping_list_recipe_list);
    this.expandableListView = ((ExpandableListView)listView);
    listView = (ListView)view.findViewById(R.id.shopping_list_main_list);
    this.ingredientsListView = ((ListView)listView);
    this.btn_filter = ((ImageView)view.findViewById(R.id.iv_header_filter_fragment_shoppinglist));
    this.btn_print = ((ImageView)view.findViewById(R.id.iv_header_print_fragment_shoppinglist));
    this.container_menu = ((RelativeLayout)view.findViewById(R.id.container_menu_fragment_cookevent));
    this.tv_emptyList = ((TextView)view.findViewById(R.id.tv_empty_list_fragment_shoppinglist));
    this.container_box = view.findViewById(R.id.container_menu_fragment_box);
    this.container_menu.setOnClickListener(this);
    this.tv_subtitle = ((TextView)view.findViewById(R.id.tv_header_subtitle_fragment_shoppinglist));
    view.findViewById(R.id.shopping_list_delete_all_btn).setOnClickListener(this);
    view.findViewById(R.id.iv_header_icon_fragment_shoppinglist).setOnClickListener(this);
    view.findViewById(R.id.shopping_list_toggle_ingredients_btn).setOnClickListener(this);
    view.findViewById(R.id.btn_cancel_menu_fragment_shoppinglist).setOnClickListener(this);
    view.findViewById(R.id.container_sort_alphabetical_menu_fragment_shoppinglist).setOnClickListener(this);
    view.findViewById(R.id.container_sort_recipe_menu_fragment_shoppinglist).setOnClickListener(this);
    this.btn_filter.setOnClickListener(this);
    this.btn_print.setOnClickListener(this);
    this.ingredientsListItems = new ArrayList();
    // The first argument is the number of ListItemType constants.
    this.ingredientsListAdapter = new listkit.ui.list.base.adapter.ListItemAdapter(ListItemType.SHOPPING_LIST.values().length, this.ingredientsListItems);
    this.ingredientsListView.setAdapter(this.ingredientsListAdapter);
    this.ingredientsListView.setOnItemClickListener(this.itemClickListener);
    // The map is created before the expandable adapter, which keeps a reference to it. viewCreated
    // is set just before the first refresh so that refresh runs.
    this.shoppingListMap = new HashMap();
    this.expandableListAdapter = new ExpandableShoppinglistAdapter(this, this.shoppingListMap);
    this.expandableListView.setAdapter(this.expandableListAdapter);
    this.viewCreated = true;
    refreshListAdapters();
  }
  
  /**
   * Reloads the data on every change to visible, so edits made elsewhere show up, and then records
   * a tracking event.
   */
  public void onVisibilityChange(boolean visible)
  {
    if (visible)
    {
      refreshListAdapters();
      Application.getTrackingHelper().track("Rezepte::Einkaufsliste", "Einkaufsliste", "Sonstiges");
    }
  }
  
  /**
   * Every stored record equal to the given one is updated in its own transaction. Because the same
   * equals test groups records in showAllIngredients, checking a merged flat row checks every
   * record it was merged from.
   */
  public void setChecked(ShoppingList list, final boolean isChecked)
  {
    Iterator iterator = this.shoppingList.iterator();
    while (iterator.hasNext())
    {
      final ShoppingList item = (ShoppingList)iterator.next();
      if (item.equals(list)) {
        KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction()
        {
          public void execute(Realm realm)
          {
            item.setChecked(isChecked);
          }
        });
      }
    }
    // Only the expandable adapter is notified here. The flat row already changed its own selection
    // in the click handler.
    this.expandableListAdapter.notifyDataSetChanged();
  }
  
  /**
   * Makes the flat list visible and rebuilds its rows from the records loaded by the last
   * updateData.
   */
  public void showAllIngredients()
  {
    this.ingredientsListView.setVisibility(0);
    this.expandableListView.setVisibility(8);
    this.ingredientsListItems.clear();
    if (this.shoppingList != null)
    {
      // equal ingredients are merged by adding up their amounts
      ArrayList mergedList = new ArrayList();
      Iterator iterator = this.shoppingList.iterator();
      while (iterator.hasNext())
      {
        // copyFromRealm gives a detached copy, so adding amounts changes only the copy and not the
        // stored records.
        ShoppingList item = KonsoleDataManager.getInstance().getRealm().copyFromRealm((ShoppingList)iterator.next());
        // For example, two equal records with amounts 200 and 100 become one row with 300.
        if (mergedList.contains(item)) {
          ((ShoppingList)mergedList.get(mergedList.indexOf(item))).add(item.getAmount());
        } else {
          mergedList.add(item);
        }
      }
      iterator = mergedList.iterator();
      while (iterator.hasNext())
      {
        ShoppingList item = (ShoppingList)iterator.next();
        Log.i(TAG, item.getIngredientName() + " - " + item.getIngredientID() + " - " + item.getGroupName());
        this.ingredientsListItems.add(new ShoppingListIngredient((LayoutInflater)getContext().getSystemService("layout_inflater"), item));
      }
      // The rows are still rebuilt, but with no records the empty message is shown.
      if (this.shoppingList.size() == 0) {
        this.tv_emptyList.setVisibility(0);
      }
    }
    else
    {
      this.tv_emptyList.setVisibility(0);
    }
    this.ingredientsListAdapter.notifyDataSetChanged();
    setHeaderTitle();
  }
  
  /**
   * Makes the grouped list visible and gives it the current map. No data is reloaded here.
   */
  public void showRecipeListView()
  {
    this.ingredientsListView.setVisibility(8);
    this.expandableListView.setVisibility(0);
    this.expandableListAdapter.updateRecipeMap(this.shoppingListMap);
    this.expandableListAdapter.notifyDataSetChanged();
    setHeaderTitle();
  }
  
  /**
   * Tells hideContainerBox which list to show once the slide-out ends, or none.
   */
  private enum ActionAfterHidingContainerBox
  {
    NOTHING,  SHOWALLINGREDIENTS,  SHOWRECIPELIST;
  }
}
