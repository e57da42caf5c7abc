/*
 * Displays one home-screen article (a HomeObject) and its linked recipes. The article arrives
 * through onSetData and the views are bound in onViewCreated. Both call updateView, which fills
 * the views only once both have happened and the Realm object is still valid, so either order
 * works. updateView loads the header image, title, subtitle and HTML text into a WebView, wires
 * the image to a full-screen video or image screen, and builds one row per linked recipe whose tap
 * opens RecipeFragment. onVisibilityChange reports a tracking event while the fragment is shown.
 */
package com.pelrivo.library.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;
import androidx.percentlayout.widget.PercentRelativeLayout;

import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.FullscreenImagePreviewActivity;
import com.pelrivo.library.activity.FullscreenVideoPlayerActivity;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.Config;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.data.v2.home.RecipeLite;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.recipe.RecipeFragment;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.IFragmentState;

import io.realm.Realm;
import io.realm.RealmQuery;

import org.apache.commons.lang3.StringUtils;

public class ArticleFragment extends Fragment implements IFragmentData, IFragmentState
{
    ScrollView mainScrollView;
    ViewGroup articleContainer;
    PercentRelativeLayout headerContainer;
    TextView titleTV, subTitleTV;
    View divider;
    WebView contentWebView;
    ImageView imgView, videoPlayButton;
    LinearLayout recipesContainer;

    /**
     * True only between onViewCreated and onDestroyView; updateView checks it so that data set
     * while no view exists is never written into unbound views.
     */
    boolean viewCreated;
    HomeObject homeObject;

    /**
     * Reads the recipe id that updateView stores as each row's tag, looks the Recipe up in the
     * current Realm, and shows it in RecipeFragment through the activity's tab manager. If no
     * Recipe has that id, the tap does nothing.
     */
    View.OnClickListener recipeItemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Realm realm = KonsoleDataManager.getInstance().getRealm();
            RealmQuery<Recipe> recipeRealmQuery = realm.where(Recipe.class);
            recipeRealmQuery.equalTo("id", (Long) v.getTag());
            Recipe recipe = recipeRealmQuery.findFirst();

            if(recipe != null)
            {
                ((MainActivityBase) getActivity()).getTabManager().show(RecipeFragment.class).setData(recipe).commit();
            }
        }
    };
    /**
     * Kept from onCreateView so updateView can inflate recipe rows later.
     */
    LayoutInflater inflater;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        return inflater.inflate(R.layout.fragment_article, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Posted so the jump to the top runs after pending layout, when the content height is
        // known; each resume therefore starts at the article's top.
        mainScrollView.post(new Runnable()
        {
            public void run()
            {
                mainScrollView.fullScroll(View.FOCUS_UP);
            }
        });
    }

    @Override
    public void onSetData(Object... data)
    {
        // Calls with no arguments, or with another type as the first value, are ignored and keep
        // the current article.
        if(data.length > 0 && data[0] instanceof HomeObject)
        {
            homeObject = (HomeObject) data[0];
            updateView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        mainScrollView = (ScrollView) view.findViewById(R.id.article_main_scroll_view);
        articleContainer = view.findViewById(R.id.article_container);
        headerContainer = view.findViewById(R.id.container_header);
        titleTV = view.findViewById(R.id.tv_title);
        subTitleTV = view.findViewById(R.id.tv_subtitle);
        divider = view.findViewById(R.id.article_divider);
        contentWebView = view.findViewById(R.id.wv_content);
        imgView = view.findViewById(R.id.iv_preview);
        videoPlayButton = view.findViewById(R.id.iv_video);
        recipesContainer = view.findViewById(R.id.recipes_container);
        View bottomContainer = view.findViewById(R.id.container_bottom_buttons);
        bottomContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });

        viewCreated = true;

        updateView();
    }
    
    private void updateView()
    {
        // isValid() is false once the Realm object was deleted or its Realm closed; in that case
        // the views keep their previous content.
        if(viewCreated && homeObject != null && homeObject.isValid())
        {
            Application.getInstance().glideInImage(getActivity(),
                    homeObject.getImg(),
                    Application.getResourceHelper().getDetailViewPlaceholder(getContext()),
                    imgView);

            if(StringUtils.isNotEmpty(homeObject.getTitle()))
            {
                titleTV.setVisibility(View.VISIBLE);
                // The divider appears only together with the title.
                divider.setVisibility(View.VISIBLE);
                titleTV.setText(homeObject.getTitle());
            }
            else
            {
                titleTV.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            }

            if(StringUtils.isNotEmpty(homeObject.getSubtitle()))
            {
                subTitleTV.setText(homeObject.getSubtitle());
            }
            else
            {
                // Cleared explicitly so a subtitle from a previously shown article does not stay
                // on screen.
                subTitleTV.setText("");
            }

            if(StringUtils.isNotEmpty(homeObject.getTxt()))
            {
                // an optional HTML frame from the config wraps the article text at its %%CONTENT%% placeholder
                RealmQuery<Config> configRealmQuery = KonsoleDataManager.getInstance().getRealm().where(Config.class);
                configRealmQuery.equalTo("name", "articleHtmlFrame");
                Config config = configRealmQuery.findFirst();
                contentWebView.setVisibility(View.VISIBLE);

                // The frame is used only if it contains the placeholder. StringUtils.replace
                // substitutes every occurrence, so a frame "<div>%%CONTENT%%</div>" with text
                // "<p>Hi</p>" loads "<div><p>Hi</p></div>". Otherwise the text is wrapped in a
                // body with zero margin and padding.
                if(config != null && StringUtils.isNotEmpty(config.getUrl()) && StringUtils.contains(config.getUrl(), "%%CONTENT%%"))
                {
                    String html = StringUtils.replace(config.getUrl(), "%%CONTENT%%", ArticleFragment.this.homeObject.getTxt());
                    // With a null base URL the page is treated as about:blank, so relative links
                    // in the text do not resolve against a server.
                    contentWebView.loadDataWithBaseURL(null, html, "text/Html; charset=utf-8", "utf-8", null);
                }
                else
                {
                    contentWebView.loadDataWithBaseURL(null, "<body style=\"margin: 0; padding: 0\">" + ArticleFragment.this.homeObject.getTxt() + "</body>", "text/Html; charset=utf-8", "utf-8", null);
                }
            }
            else
            {
                contentWebView.setVisibility(View.GONE);
            }

            if(StringUtils.isNotEmpty(homeObject.getVideo()))
            {
                videoPlayButton.setVisibility(View.VISIBLE);
                // The listener is replaced on every update, so the tap always opens the current
                // article's video, passing its id_ref as "did".
                imgView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        Intent intent = new Intent(getActivity(), FullscreenVideoPlayerActivity.class);
                        intent.putExtra("streamURL", homeObject.getVideo());
                        intent.putExtra("title", homeObject.getTitle());
                        intent.putExtra("did", homeObject.getId_ref());
                        startActivity(intent);
                    }
                });

            }
            else
            {
                videoPlayButton.setVisibility(View.GONE);
                imgView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Without a video, the tap shows the same header image full screen.
                        Intent intent = new Intent(getActivity().getBaseContext(), FullscreenImagePreviewActivity.class);

                        String imgUrl = ArticleFragment.this.homeObject.getImg();

                        intent.putExtra("IMAGE_URL_KEY", imgUrl);
                        startActivity(intent);
                    }
                });
            }

            // Rows are removed first because updateView can run more than once, for example from
            // both onSetData and onViewCreated, and they would otherwise repeat.
            recipesContainer.removeAllViews();
            if(homeObject.getRecipes() != null)
            {
                View listItemView;
                TextView recipeNameTV;
                for(RecipeLite recipe : homeObject.getRecipes())
                {
                    listItemView = inflater.inflate(R.layout.listitem_recipe_search_result, null);
                    recipeNameTV = listItemView.findViewById(R.id.recipe_search_result_name);
                    recipeNameTV.setText(recipe.getTxt());
                    // The tag carries the recipe id that recipeItemClickListener reads back as a
                    // Long.
                    listItemView.setTag(recipe.getRecipeId());

                    listItemView.setOnClickListener(recipeItemClickListener);
                    recipesContainer.addView(listItemView);
                }
            }
        }
    }

    @Override
    public void onVisibilityChange(boolean visible)
    {
        if(visible)
        {
            if(homeObject.isValid()) {
                // When getId_ref() yields null, String.valueOf gives the text "null", which is why
                // the check below also falls back to getId(). For example, a null reference with
                // id 42 tracks "_AppCMS_42".
                String ref = String.valueOf(homeObject.getId_ref());
                // A publication date that is empty or equal to "pubdate_missing" is sent as an
                // empty string.
                String timeStamp = String.valueOf(homeObject.getPubDate());

                Application.getTrackingHelper().track(
                        "Startseite::Spezial",
                        homeObject.getTitle(),
                        "Artikel",
                        "_AppCMS_" + (!StringUtils.isNotEmpty(ref) || StringUtils.equals(ref, "null") ? homeObject.getId() : ref),
                        (!StringUtils.isNotEmpty(timeStamp) || StringUtils.equals("pubdate_missing", timeStamp) ? "" : timeStamp));
            }
        }
    }
}
