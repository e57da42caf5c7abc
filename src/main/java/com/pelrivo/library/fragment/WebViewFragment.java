/*
 * Shows a HomeObject's title in a header and loads its ref as a URL in a JavaScript-enabled
 * WebView, with its own back, forward and close buttons. The object comes in through getInstance
 * or onSetData and is applied by updateView. updateView does nothing until onCreateView has found
 * the views and set viewCreated, so the data may arrive before or after the view exists.
 * CustomWebviewClient and the click handler set each navigation button's alpha to 1.0 when the
 * WebView history allows a move that way, and to 0.5 otherwise. A back press walks the page
 * history first and closes the fragment through MainActivityBase only when no earlier page is
 * left.
 */
package com.pelrivo.library.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import androidx.core.view.ViewCompat;

import org.apache.commons.lang3.StringUtils;

public class WebViewFragment  extends Fragment implements IFragmentData, OnBackPressedListener, View.OnClickListener {

    private final static String TAG = WebViewFragment.class.getSimpleName();

    /**
     * Held only in this field, not in fragment arguments or saved state, so it is null after the
     * system recreates the fragment; updateView and onViewCreated check for that.
     */
    private HomeObject homeObject;
    private ImageView btn_back, btn_forward;
    private TextView header;
    private WebView webView;
    /**
     * True from the end of onCreateView until onDestroyView; while it is false, the view fields
     * are unset or belong to a destroyed view.
     */
    private boolean viewCreated;


    /**
     * Assigns the object straight to the field instead of a Bundle; it takes effect when
     * onCreateView calls updateView.
     */
    public static WebViewFragment getInstance(HomeObject homeObject) {
        WebViewFragment webViewFragment = new WebViewFragment();
        webViewFragment.homeObject = homeObject;
        return webViewFragment;
    }

    private class CustomWebviewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e(TAG, "onPageFinished " + url);
            // Runs after each load, so the alpha follows the history: after following one link
            // from the first page, back is 1.0 and forward is 0.5.
            btn_back.setAlpha((view.canGoBack()) ? 1.0f : 0.5f);
            btn_forward.setAlpha((view.canGoForward()) ? 1.0f : 0.5f);
        }
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e(TAG, "onPageStarted " + url + " -- original url " + view.getOriginalUrl());
        }


    }

    /**
     * onSetData can arrive before onCreateView has found the views, so this returns until
     * viewCreated is set. Both buttons start dimmed until onPageFinished reports the history. A
     * URL is loaded only when StringUtils.isNotEmpty accepts the ref.
     */
    private void updateView() {
        if(!viewCreated)
            return;
        if(homeObject != null && header != null)
            header.setText(homeObject.getTitle());
        btn_back.setAlpha(0.5f);
        btn_forward.setAlpha(0.5f);
        if(homeObject != null && StringUtils.isNotEmpty(homeObject.getRef()))
            webView.loadUrl(homeObject.getRef());
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in both branches. The cast requires the host activity to be a
        // MainActivityBase; any other activity makes it throw ClassCastException.
        if(webView.canGoBack()) {
            webView.goBack();
        }
        else {
            ((MainActivityBase) getActivity()).closeFullscreenFormFragment();
        }
        return true;
    }

    /**
     * Only a custom animation resource (nextAnim != 0) gets a listener; null leaves the default
     * transition. For entering animations, the value read via ViewCompat.getTranslationZ at start is handed back to ViewCompat.setTranslationZ
     * at the end, with 100f in between. Exit animations leave the view untouched.
     */
    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        if(nextAnim != 0) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                private float mOldTranslationZ;

                @Override
                public void onAnimationStart(Animation animation) {
                    if (getView() != null && enter) {
                        mOldTranslationZ = ViewCompat.getTranslationZ(getView());
                        // A Z of 100 draws the entering view above its siblings for the length of
                        // the transition.
                        ViewCompat.setTranslationZ(getView(), 100f);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (getView() != null && enter) {
                        ViewCompat.setTranslationZ(getView(), mOldTranslationZ);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            return anim;
        }
        else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_webview, container, false);

        btn_back  = (ImageView)view.findViewById(R.id.iv_web_navigation_back_button_fragment_recipe);
        btn_back.setOnClickListener(this);

        btn_forward  = (ImageView)view.findViewById(R.id.iv_web_navigation_forward_button_fragment_recipe);
        btn_forward.setOnClickListener(this);

        view.findViewById(R.id.iv_back_button_fragment_recipe).setOnClickListener(this);

        webView = (WebView) view.findViewById(R.id.webview_fragment_webview);

        WebSettings webSettings = webView.getSettings();
        // Settings for the webview
        webSettings.setJavaScriptEnabled(true);
        // Without a WebViewClient, link taps would be handed to another app instead of loading
        // here, and the onPageFinished callback that updates the buttons would not run.
        webView.setWebViewClient(new CustomWebviewClient());


        header = (TextView) view.findViewById(R.id.tv_title_header_fragmentwebview);
        // Set only after every view field is assigned, so the updateView call below finds no null
        // buttons or WebView.
        viewCreated = true;

        updateView();


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sets the same title that updateView already put in the header; with no object, the
        // layout's text stays.
        if(homeObject == null)
            return;
        if(header != null)
            header.setText(homeObject.getTitle());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, onSetData only stores a new object, and the next onCreateView shows it.
        viewCreated = false;
    }

    @Override
    public void onSetData(Object... data) {
        // Calls whose first element is not a HomeObject, including empty arrays, leave the current
        // object and the view unchanged.
        if(data.length > 0 && data[0] instanceof HomeObject) {
            homeObject = (HomeObject) data[0];
            updateView();
        }
    }


    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.iv_web_navigation_forward_button_fragment_recipe) {
            Log.i(TAG, "goForward");
            webView.goForward();
            // Alpha is read right after goForward and is set again by onPageFinished once the page
            // has loaded.
            btn_back.setAlpha((webView.canGoBack()) ? 1.0f : 0.5f);
            btn_forward.setAlpha((webView.canGoForward()) ? 1.0f : 0.5f);
        }
        else if(v.getId() == R.id.iv_web_navigation_back_button_fragment_recipe) {
            Log.i(TAG, "goBack");
            webView.goBack();
            btn_back.setAlpha((webView.canGoBack()) ? 1.0f : 0.5f);
            btn_forward.setAlpha((webView.canGoForward()) ? 1.0f : 0.5f);
        }
        else if(v.getId() == R.id.iv_back_button_fragment_recipe) {
            ((MainActivityBase) getActivity()).closeFullscreenFormFragment();
        }
    }
}
