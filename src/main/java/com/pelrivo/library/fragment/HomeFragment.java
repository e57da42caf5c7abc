/*
 * Shows the home feed: a grid of HomeObject records read from the local Realm database, filtered
 * to the current profile's user types and sorted by their sort field. updateView builds the live
 * query, a fresh adapter and a layout manager, and keeps the adapter refreshed through a Realm
 * change listener. It runs once the view exists and again each time the fragment becomes visible.
 * A tap comes through RecyclerTouchListener to onRecyclerItemClick, which reads the tapped
 * record's datatyp and then shows a tab through the host activity's tab manager, opens a
 * fullscreen form, or starts a video or gallery activity. The host activity must be a
 * MainActivityBase, since several branches cast to it.
 */
package com.pelrivo.library.fragment;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.pelrivo.android.library.util.DisplayHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.FullscreenGalleryActivity;
import com.pelrivo.library.activity.FullscreenVideoPlayerActivity;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.data.v2.home.RecipeSuggestion;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.form.ReporterUploadFormFragment;
import com.pelrivo.library.fragment.form.StainHelpFormFragment;
import com.pelrivo.library.fragment.recipe.RecipeFragment;
import com.pelrivo.library.fragment.reporter.view.hieristesschoen.ReporterDetailFragment;
import com.pelrivo.library.fragment.reporter.view.hieristesschoen.ReporterOverviewMapFragment;
import com.pelrivo.library.listener.RecyclerOnItemClick;
import com.pelrivo.library.listener.RecyclerTouchListener;
import com.pelrivo.library.widget.layout.HomeGridLayoutManager;
import com.pelrivo.library.widget.util.HomeAdapter;
import com.pelrivo.tools.library.widgets.IFragmentState;

import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

public class HomeFragment extends Fragment implements RecyclerOnItemClick, IFragmentState {
    private static final String TAG = HomeFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    /**
     * Live Realm results backing the adapter; onRecyclerItemClick indexes this same instance, so
     * click positions map directly onto it.
     */
    private RealmResults<HomeObject> listItems;
    private HomeAdapter homeAdapter;

    private void updateView() {
        // Does nothing until onViewCreated has set recyclerView, so a visibility change that
        // arrives earlier is ignored.
        if (recyclerView != null) {
            ArrayList<Long> userTypes = Application.getProfileHelper().getUserTypeLongList();
            RealmQuery<HomeObject> query = KonsoleDataManager.getInstance().getRealm().where(HomeObject.class);
            // The group keeps records whose app_user_typ list is empty, so they appear for every
            // profile, or that contain at least one of the profile's user type ids; with an empty
            // profile list only the first condition can match.
            query.beginGroup();
            query.isEmpty("app_user_typ");
            query.or();
            query.in("app_user_typ.integer", userTypes.toArray(new Long[userTypes.size()]));
            query.endGroup();
            query.sort("sort");
            // Listeners on the previous result set are removed before it is replaced, so each
            // refresh leaves one listener registered instead of stacking one per call.
            if (listItems != null) listItems.removeAllChangeListeners();
            listItems = query.findAll();

            // A new adapter and layout manager are built on every refresh, and the layout manager
            // is given the adapter.
            homeAdapter = new HomeAdapter(listItems, LayoutInflater.from(getActivity()));
            recyclerView.setLayoutManager(new HomeGridLayoutManager(getContext(), homeAdapter));
            recyclerView.setAdapter(homeAdapter);
            // Realm calls this when the stored HomeObject data changes; the whole grid is rebound
            // rather than diffed.
            listItems.addChangeListener(new RealmChangeListener<RealmResults<HomeObject>>() {
                @Override
                public void onChange(RealmResults<HomeObject> homeObjects) {
                    homeAdapter.notifyDataSetChanged();
                }
            });
            // Every refresh, including each time the fragment becomes visible, returns the list to
            // its first item.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            // Half a density-independent pixel converted to pixels, used as the gap around items.
            private int spacing = DisplayHelper.dpToPx(getContext(), 0.5f);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The first item gets no top gap, so the grid starts flush with the top edge;
                // every other item gets spacing above it, and every item gets it on the left and
                // right.
                if (parent.getChildAdapterPosition(view) > 0)
                    outRect.top = spacing;
                if (parent.getChildAdapterPosition(view) < parent.getAdapter().getItemCount())
                    outRect.bottom = spacing;
                outRect.right = outRect.left = spacing;
            }
        };
        recyclerView.addItemDecoration(itemDecoration);
        // The list's own size doesn't depend on its items, letting RecyclerView skip re-measuring
        // itself when adapter contents change.
        recyclerView.setHasFixedSize(true);
        // Keeps up to six off-screen item views before recycling them, so short scrolls back don't
        // need a rebind.
        recyclerView.setItemViewCacheSize(6);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Passes this fragment as the RecyclerOnItemClick target for taps and long presses.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getContext(), recyclerView, this));
        // First load of the grid; recyclerView is set by now, so updateView proceeds.
        updateView();
    }

    @Override
    public void onDestroyView() {
        // Detaches the change listener as the view goes away, so Realm updates no longer reach the
        // adapter.
        if (listItems != null) listItems.removeAllChangeListeners();
        super.onDestroyView();
    }

    @Override
    public void onVisibilityChange(boolean isVisible) {
        if (isVisible) {
            // Reports a page view to the tracking helper, then rebuilds the list so profile
            // changes made elsewhere show up.
            Application.getTrackingHelper().track("Startseite", "Startseite", "Übersichtsseite");
            updateView();
        }
    }

    @Override
    public void onRecyclerItemClick(View view, int position) {
        Log.d(TAG, "onRecyclerItemClick: position:" + position);
        // Guards against a stale position, for example position 9 after the live results shrank
        // from 10 to 8 items.
        if (listItems != null && listItems.size() > position && listItems.get(position) != null) {
            String datatyp = listItems.get(position).getDatatyp();
            // Records with no datatyp, or with a datatyp not listed below, ignore the tap.
            if (StringUtils.isNotEmpty(datatyp)) {
                switch (datatyp) {
                    case "recipe": {
                        // For this type, id_ref holds the Recipe id: a null id does nothing, while
                        // an id with no stored Recipe shows the not-available toast.
                        Long recipeId = listItems.get(position).getId_ref();
                        if (recipeId != null) {
                            RealmQuery<Recipe> recipeQuery = KonsoleDataManager.getInstance().getRealm().where(Recipe.class);
                            recipeQuery.equalTo("id", recipeId);
                            Recipe recipe = recipeQuery.findFirst();
                            if (recipe != null) {
                                ((MainActivityBase) getActivity())
                                        .getTabManager()
                                        .show(RecipeFragment.class)
                                        .setData(recipe)
                                        .commit();
                            } else
                                Toast.makeText(getContext(), R.string.toast_error_recipe_not_available, Toast.LENGTH_LONG).show();
                        }
                        break;
                    }
                    // The HomeObject itself is handed to ArticleFragment as its data.
                    case "article":
                        ((MainActivityBase) getActivity())
                                .getTabManager()
                                .show(ArticleFragment.class)
                                .setData(listItems.get(position))
                                .commit();
                        break;
                    case "video":
                        // The stream URL, the title and the HomeObject id travel as extras under
                        // the keys streamURL, title and did.
                        Intent videoIntent = new Intent(getActivity(), FullscreenVideoPlayerActivity.class);
                        videoIntent.putExtra("streamURL", listItems.get(position).getVideo());
                        videoIntent.putExtra("title", listItems.get(position).getTitle());
                        videoIntent.putExtra("did", listItems.get(position).getId());

                        startActivity(videoIntent);
                        break;
                    case "gallery":
                        // ARTICLE_ID_KEY carries the value of getGallery; the title and
                        // publication date are added only when non-empty, so the gallery gets a
                        // missing extra rather than an empty string.
                        Intent intentGallery = new Intent(getActivity().getBaseContext(), FullscreenGalleryActivity.class);
                        intentGallery.putExtra("ARTICLE_ID_KEY", listItems.get(position).getGallery());
                        if (StringUtils.isNotEmpty(listItems.get(position).getTitle())) {
                            intentGallery.putExtra("ARTICLE_TITLE", listItems.get(position).getTitle());
                        }
                        if (StringUtils.isNotEmpty(listItems.get(position).getPubDate())) {
                            intentGallery.putExtra("ARTICLE_PUBDATE", listItems.get(position).getPubDate());
                        }
                        startActivity(intentGallery);
                        break;
                    case "recipe_suggestion":
                        RealmQuery<RecipeSuggestion> recipeSuggestionRealmQuery = KonsoleDataManager.getInstance().getRealm().where(RecipeSuggestion.class);
                        // A stored difficulty of 0 matches suggestions with no difficulty set, and
                        // any other value must match exactly; in both cases the category must
                        // equal the profile's user type.
                        if (Application.getProfileHelper().getDifficulty() == 0) {
                            recipeSuggestionRealmQuery.isNull("difficulty");
                        } else {
                            recipeSuggestionRealmQuery.equalTo("difficulty", Application.getProfileHelper().getDifficulty());
                        }
                        recipeSuggestionRealmQuery.equalTo("categories", Application.getProfileHelper().getUserType());
                        // Only the first matching suggestion is used. With no match the tap is
                        // ignored, and a suggestion whose recipe is missing shows the toast.
                        RecipeSuggestion recipeSuggestion = recipeSuggestionRealmQuery.findFirst();
                        if (recipeSuggestion != null) {
                            RealmQuery<Recipe> recipeRealmQuery = KonsoleDataManager.getInstance().getRealm().where(Recipe.class);
                            recipeRealmQuery.equalTo("id", recipeSuggestion.getRecipeId());
                            Recipe recipe = recipeRealmQuery.findFirst();
                            if (recipe != null) {
                                ((MainActivityBase) getActivity())
                                        .getTabManager()
                                        .show(RecipeFragment.class)
                                        .setData(recipe)
                                        .commit();
                            } else
                                Toast.makeText(getContext(), R.string.toast_error_recipe_not_available, Toast.LENGTH_LONG).show();
                        }
                        break;
                    case "appnavi":
                        // getRef selects the action; an empty or unrecognised value does nothing.
                        String testvastBtnName = listItems.get(position).getRef();
                        if (StringUtils.isNotEmpty(testvastBtnName)) {
                            if (testvastBtnName.equals("upload")) {
                                // The upload form receives this record's upload title, whereas
                                // location-upload opens the same form with no argument.
                                String uploadTyp = listItems.get(position).getUpload_title();
                                ((MainActivityBase) getActivity()).openFullscreenFormTab(ReporterUploadFormFragment.class, uploadTyp);
                            } else if (testvastBtnName.equals("location-upload")) {
                                ((MainActivityBase) getActivity()).openFullscreenFormTab(ReporterUploadFormFragment.class);
                            } else if (testvastBtnName.equals("location-map")) {
                                ((MainActivityBase) getActivity()).getTabManager()
                                        .show(ReporterOverviewMapFragment.class)
                                        .commit();
                            } else if (testvastBtnName.equals("stainaid")) {
                                ((MainActivityBase) getActivity()).openFullscreenFormTab(StainHelpFormFragment.class, true);
                            } else if (testvastBtnName.equals("recipe-upload")) {
                                // Unlike the recipe case, a missing Recipe here shows no toast;
                                // the form simply doesn't open.
                                Long recipeId = listItems.get(position).getId_ref();
                                if (recipeId != null) {
                                    RealmQuery<Recipe> recipeQuery = KonsoleDataManager.getInstance().getRealm().where(Recipe.class);
                                    recipeQuery.equalTo("id", recipeId);
                                    Recipe recipe = recipeQuery.findFirst();
                                    if (recipe != null) {
                                        ((MainActivityBase) getActivity()).openFullscreenFormTab(ReporterUploadFormFragment.class, recipe);
                                    }
                                }
                            }
                        }
                        break;
                    case "location":
                        // id_ref is the id handed to ReporterDetailFragment; with no id there is
                        // no navigation.
                        Long reportId = listItems.get(position).getId_ref();
                        if (reportId != null) {
                            ((MainActivityBase) getActivity())
                                    .getTabManager()
                                    .show(ReporterDetailFragment.class)
                                    .setData(reportId)
                                    .commit();
                        }
                        break;
                    // The whole HomeObject goes to the fullscreen WebViewFragment.
                    case "webview":
                        ((MainActivityBase) getActivity()).openFullscreenFormTab(WebViewFragment.class, listItems.get(position));
                        break;
                }
            }
        }
    }

    @Override
    public boolean onRecyclerItemLongClick(View view, int position) {
        Log.d(TAG, "onRecyclerItemLongClick: position:" + position);
        // Long presses only log the position and return false.
        return false;
    }
}
