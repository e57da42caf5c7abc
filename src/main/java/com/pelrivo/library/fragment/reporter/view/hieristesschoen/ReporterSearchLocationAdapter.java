package com.pelrivo.library.fragment.reporter.view.hieristesschoen;

import android.app.Activity;
import android.location.Address;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the geocoder hits of the location picker's place search, one row per address. A row shows
 * the address's first address line, or else its locality with postal code and state.
 */
public class ReporterSearchLocationAdapter extends ArrayAdapter<Address> {

    private static final String TAG = ReporterSearchLocationAdapter.class.getSimpleName();

    /**
     * @param activity  the activity the list is shown in
     * @param addresses the hits; row positions index into this list
     */
    public ReporterSearchLocationAdapter(Activity activity, List<Address> addresses) {
        super(activity, android.R.layout.simple_list_item_1, android.R.id.text1, addresses);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        Address address = getItem(position);
        if (address != null) {
            ((TextView) row.findViewById(android.R.id.text1)).setText(getAddressText(address));
        }
        return row;
    }

    /**
     * The text of one hit, e.g. "Stuttgart, Deutschland" or "70173 Stuttgart, Baden-Württemberg".
     */
    static String getAddressText(Address address) {
        if (address.getMaxAddressLineIndex() >= 0 && address.getAddressLine(0) != null) {
            return address.getAddressLine(0);
        }
        StringBuilder text = new StringBuilder();
        if (address.getPostalCode() != null) {
            text.append(address.getPostalCode()).append(' ');
        }
        text.append(address.getLocality());
        if (address.getAdminArea() != null) {
            text.append(", ").append(address.getAdminArea());
        }
        return text.toString();
    }
}
