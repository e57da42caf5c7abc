/*
 * Builds the settings screen as one list of rows once its view exists and feeds the rows to a
 * ListItemAdapter on the settings_list view. There are three toggle rows, each with its own key
 * string, then a version row and a delete-contact-data row. Tapping the version row opens a
 * confirmation dialog, and confirming opens a web page in an external app. Each time the fragment
 * is reported visible, a tracking event is recorded.
 */
package com.pelrivo.library.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.AlertDialogHelper;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.listitem.SettingsClickListItem;
import com.pelrivo.library.listitem.SettingsDeleteContactListItem;
import com.pelrivo.library.listitem.SettingsToggleListItem;
import com.pelrivo.tools.library.widgets.IFragmentState;

import java.util.ArrayList;
import java.util.List;

import listkit.ui.list.base.item.ListItem;

import platform.app.common.text.StringHelper;

public class SettingsFragment
  extends Fragment
  implements IFragmentState
{
  public static final String TAG = SettingsFragment.class.getSimpleName();
  private listkit.ui.list.base.adapter.ListItemAdapter listAdapter = null;
  private List<ListItem> listItems = null;
  /**
   * Click handler for the version row. It shows a two-button dialog and only acts when the
   * positive button is chosen.
   */
  View.OnClickListener openKonsoleHomepageDialog = new View.OnClickListener()
  {
    public void onClick(View view)
    {
      AlertDialogHelper.showDialog(SettingsFragment.this.getActivity(), SettingsFragment.this.getString(R.string.settings_developer_dialog_title), SettingsFragment.this.getString(R.string.settings_developer_dialog_detail), "Ok", "Abbrechen", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
          // -1 is the positive button
          if (which == -1)
          {
            // The query value comes from the app_name string resource, so the opened page receives
            // this app's name as its app parameter.
            String url = "https://www.studio.example/?app=" + SettingsFragment.this.getString(R.string.app_name);
            // An ACTION_VIEW intent with an https Uri lets the system pick an app that can open
            // the page.
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            SettingsFragment.this.startActivity(intent);
            return;
          }
          // Any other button only closes the dialog, without opening anything.
          dialog.cancel();
        }
      });
    }
  };
  
  /**
   * Takes no arguments and returns a new instance on every call.
   */
  public static SettingsFragment getInstance()
  {
    return new SettingsFragment();
  }
  
  /**
   * Only inflates the layout. The rows are built in onViewCreated, once the view exists.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_settings, container, false);
    return view;
  }
  
  public void onResume()
  {
    super.onResume();
  }
  
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    // If the version lookup fails, versionName is set to an empty string and the version row then
    // shows this empty description.
    String emptyDescription = "";
    String versionName;
    try
    {
      versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      e.printStackTrace();
      versionName = "";
    }
    // The list is rebuilt whenever the view is created, so a recreated view does not carry over
    // rows from before.
    this.listItems = new ArrayList();
    this.listItems.add(new SettingsToggleListItem(LayoutInflater.from(getContext()), "tracking", getString(R.string.settings_item_statistics), getString(R.string.settings_item_statistics_desc)));
    this.listItems.add(new SettingsToggleListItem(LayoutInflater.from(getContext()), "push", getString(R.string.settings_item_push), getString(R.string.settings_item_push_desc)));
    this.listItems.add(new SettingsToggleListItem(LayoutInflater.from(getContext()), "keep_screen_on", getString(R.string.settings_item_screen), getString(R.string.settings_item_screen_desc)));
    LayoutInflater inflater = LayoutInflater.from(getContext());
    String versionTitle = getString(R.string.settings_item_version_title);
    String versionDescription;
    // The version number is filled into the format string only when it is non-empty. For example,
    // versionName "2.3" is inserted into settings_item_version_desc in place of its placeholder.
    if (StringHelper.isNotEmpty(versionName)) {
      versionDescription = String.format(getString(R.string.settings_item_version_desc), new Object[] { versionName });
    } else {
      versionDescription = emptyDescription;
    }
    this.listItems.add(new SettingsClickListItem(inflater, versionTitle, versionDescription, this.openKonsoleHomepageDialog));
    this.listItems.add(new SettingsDeleteContactListItem(LayoutInflater.from(getContext()), getString(R.string.settings_item_delete_contact_data)));
    this.listAdapter = new listkit.ui.list.base.adapter.ListItemAdapter(1, this.listItems);
    ((ListView)view.findViewById(R.id.settings_list)).setAdapter(this.listAdapter);
  }
  
  /**
   * IFragmentState callback. Only a change to visible records a tracking event; hiding the
   * fragment does nothing.
   */
  public void onVisibilityChange(boolean visible)
  {
    if (visible) {
      Application.getTrackingHelper().track("Sonstiges", "Einstellungen", "Sonstiges");
    }
  }
}
