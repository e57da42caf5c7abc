/*
 * Shows the upload disclaimer below a form-style header. The header's icon, title and subtitle
 * come from getInstance and fall back to string and drawable resources when they are empty or
 * zero. The disclaimer title and HTML body are read from the first Realm Text record of type
 * upload-disclaimer. Closing works the same from the header back button and the back key, and it
 * depends on where the fragment sits: inside one of three form fragments it asks that parent to
 * close its overlay, otherwise the host MainActivityBase closes the fullscreen form or returns to
 * the home tab.
 */
package com.pelrivo.library.fragment;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.Text;
import com.pelrivo.library.fragment.form.CookingEventFormFragment;
import com.pelrivo.library.fragment.form.ProfileFormFragment;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.tools.library.widgets.IFragmentState;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.RealmQuery;

import org.apache.commons.lang3.StringUtils;

public class PrivacyFragment extends Fragment implements View.OnClickListener, OnBackPressedListener, IFragmentState {
    private String title;
    private String subtitle;
    private int headerIcon;

    /**
     * The values are kept only in fields, not in an arguments Bundle, so a copy the framework
     * recreates with the no-argument constructor starts with null titles and icon 0 and shows the
     * defaults.
     */
    public static PrivacyFragment getInstance(int headerIcon, String title, String subtitle) {
        PrivacyFragment privacyFragment = new PrivacyFragment();
        privacyFragment.headerIcon = headerIcon;
        privacyFragment.title = title;
        privacyFragment.subtitle = subtitle;
        return privacyFragment;
    }

    @Override
    public boolean onBackPressed() {
        Fragment parentFragment = getParentFragment();

        // The parent type is checked before screen size. With no parent, small screens close the
        // fullscreen form and large screens open the home tab, as they also do under a parent of
        // another type; on a small screen such a parent matches no branch and nothing closes.
        if (parentFragment instanceof ReporterUploadFormFragment)
            ((ReporterUploadFormFragment) parentFragment).closeFullscreenOverlayFragment();
        else if (parentFragment instanceof ProfileFormFragment)
            ((ProfileFormFragment) parentFragment).closeFullscreenOverlayFragment();
        else if (parentFragment instanceof CookingEventFormFragment)
            ((CookingEventFormFragment) parentFragment).closeFullscreenOverlayFragment();
        else if (getParentFragment() == null && !DisplayHelper.isLargeScreen(getContext()))
            ((MainActivityBase) getActivity()).closeFullscreenFormFragment();
        else if (DisplayHelper.isLargeScreen(getContext()))
            ((MainActivityBase) getActivity()).openHomeTab();

        // Always returns false, whichever branch ran.
        return false;
    }

    @Override
    public void onClick(View view) {
        // The header back button takes the same path as the back key.
        if (view.getId() == R.id.form_back_btn) {
            onBackPressed();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_privacy, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back button clicks go to onClick. In the header below, an empty title or subtitle falls
        // back to its string resource and a headerIcon of 0 falls back to ic_upload.
        view.findViewById(R.id.form_back_btn).setOnClickListener(this);

        ((TextView) view.findViewById(R.id.form_header_title_tv)).setText(StringUtils.isNotEmpty(title) ? title : getString(R.string.dialog_create_profile_privacy));
        ((TextView) view.findViewById(R.id.form_header_subtitle_tv)).setText(StringUtils.isNotEmpty(subtitle) ? subtitle : getString(R.string.upload_form_privacy_subtitle));
        ((ImageView) view.findViewById(R.id.form_header_image)).setImageDrawable(ContextCompat.getDrawable(getContext(), headerIcon != 0 ? headerIcon : R.drawable.ic_upload));

        RealmQuery<Text> query = KonsoleDataManager.getInstance().getRealm().where(Text.class);
        query.equalTo("type", "upload-disclaimer");
        Text disclaimerObject = query.findFirst();
        // With no disclaimer record, the title and text views keep their layout contents; the body
        // goes through the one-argument fromHtml.
        if (disclaimerObject != null) {
            ((android.widget.TextView) view.findViewById(R.id.privacy_title)).setText(disclaimerObject.getT());
            ((android.widget.TextView) view.findViewById(R.id.privacy_text)).setText(Html.fromHtml(disclaimerObject.getS()));
        }
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        if (isVisible) {
            // Reports a page view each time the fragment becomes visible.
            Application.getTrackingHelper().track("Sonstiges", "Datenschutz", "Sonstiges");
        }
    }
}
