/*
 * Shows the imprint page. It looks up the first Realm Text record whose type is imprint, puts its
 * t value in the header and renders its s value as HTML with tappable links, and it reports a
 * tracking event whenever the fragment becomes visible.
 */
package com.pelrivo.library.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.Text;
import com.pelrivo.tools.library.widgets.IFragmentState;

import io.realm.RealmQuery;

public class ImprintFragment extends Fragment implements IFragmentState {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_imprint, container, false);

        RealmQuery<Text> query = KonsoleDataManager.getInstance().getRealm().where(Text.class);
        query.equalTo("type", "imprint");
        Text imprintObject = query.findFirst();
        // With no imprint record, the layout's own texts remain.
        if (imprintObject != null) {
            ((TextView) view.findViewById(R.id.imprint_header_title)).setText(imprintObject.getT());
            TextView imprintTv = (TextView) view.findViewById(R.id.imprint_text);
            // From API 24 the flag variant of fromHtml is called with 0, legacy mode; older
            // versions only have the one-argument form.
            imprintTv.setText(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(imprintObject.getS(), 0) : Html.fromHtml(imprintObject.getS()));
            // Without LinkMovementMethod, links in the HTML would render but not respond to taps.
            imprintTv.setMovementMethod(LinkMovementMethod.getInstance());
        }

        return view;
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        if (isVisible) {
            Application.getTrackingHelper().track("Sonstiges", "Impressum", "Sonstiges");
        }
    }
}
