/*
 * Shows the comments posted on one recipe as a list fetched from the server through Retrofit. The
 * recipe comes in through onSetData, and onViewCreated builds the adapter over the shared
 * listItems before the first refreshComments call. The asynchronous callback replaces the list's
 * contents and sorts them in reverse of WallPost's natural order. The add button opens the comment
 * form, after a login prompt if no one is logged in. Closing that full-screen form, or the
 * fragment becoming visible again, triggers a new fetch; becoming hidden empties the list.
 */
package com.pelrivo.library.fragment.recipe;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.form.RecipeCommentFragment;
import com.pelrivo.library.server.GetRecipeWallResponse;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.server.WallPost;
import com.pelrivo.library.util.OnCloseFullScreenFragment;
import com.pelrivo.library.util.ProfileHelper;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.IFragmentState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Recipe Wall fragment class
 */
public class RecipeWallFragment extends Fragment implements View.OnClickListener, IFragmentData, OnCloseFullScreenFragment, IFragmentState {

    /**
     * Fragment name as TAG
     */
    static final public String TAG = RecipeWallFragment.class.getSimpleName();

    private boolean viewCreated;
    /**
     * Set only by onSetData; while it is null, refreshComments sends no request and the wall stays
     * empty.
     */
    private Recipe recipe;

    /**
     * Built over listItems itself, so changes to that list followed by notifyDataSetChanged update
     * the ListView, and adapter.clear() empties listItems too.
     */
    RecipeWallAdapter adapter;
    private List<WallPost> listItems;
    private TextView header;

    /**
     * One shared callback serves every refresh; results from older and newer requests all land in
     * the same list.
     */
    Callback<GetRecipeWallResponse> getRecipeWallResponse = new Callback<GetRecipeWallResponse>() {
        @Override
        public void onResponse(Call<GetRecipeWallResponse> call, Response<GetRecipeWallResponse> response) {
            // A response can arrive after the fragment is detached, and getString would then throw
            // because it needs an attached context.
            if (!isAdded()) return;
            // Only a body whose error field is 0 counts as success; a null body or any other code
            // shows the error toast.
            if (response.body() != null && response.body().error == 0) {
                if (response.body().data != null && response.body().data.length > 0) {
                    // The header gets the post count, so for example 5 posts fill the format
                    // string with 5.
                    header.setText(getString(R.string.recipe_wall_header, response.body().data.length));
                    // The contents are replaced instead of assigning a new list, because the
                    // adapter keeps a reference to this exact list instance.
                    listItems.clear();
                    listItems.addAll(Arrays.asList(response.body().data));
                    Collections.sort(listItems, Collections.reverseOrder());
                } else {
                    header.setText(getString(R.string.recipe_wall_header_empty));
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
            }
            // Runs on success, on empty data and on a server error code, so the ListView always
            // reflects the current list after a response.
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(Call<GetRecipeWallResponse> call, Throwable t) {
            if (!isAdded()) return;
            Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
        }
    };

    private void openCommentForm() {
        ((MainActivityBase) getActivity()).openFullscreenFormTab(RecipeCommentFragment.class, recipe);
    }

    private void refreshComments() {
        if (recipe != null) {
            // Resets the header to the empty text before the request so an old count is not shown
            // while loading. It needs the header view, so it only works after onViewCreated.
            header.setText(getString(R.string.recipe_wall_header_empty));
            ServerAPIManager.getInstance(getContext()).getRecipeWall(recipe.getId(), getRecipeWallResponse);
        }
    }

    @Override
    public void onClick(View v) {
        // Adding a comment needs a logged-in profile. The login chooser calls back and opens the
        // form only when login succeeded.
        if (v.getId() == R.id.btn_add_fragment_recipe_wall) {
            if (!Application.getProfileHelper().isLoggedIn()) {
                Application.getProfileHelper().showLoginRegisterChooserDialog(new ProfileHelper.SuccessListener() {
                    @Override
                    public void onLoginDone(boolean success) {
                        if (success) openCommentForm();
                    }
                });
            } else {
                openCommentForm();
            }

        } else if (v.getId() == R.id.btn_back_fragment_recipe_wall) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onCloseFullScreenFragment() {
        // Called when the full-screen comment form closes, so a newly posted comment shows up.
        refreshComments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        return inflater.inflate(R.layout.fragment_recipe_wall, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onSetData(Object... data) {
        // Anything other than a Recipe at index 0 is ignored and the previous recipe is kept.
        if (data != null && data.length > 0 && data[0] instanceof Recipe) {
            this.recipe = (Recipe) data[0];
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.listview_fragment_recipe_wall);
        this.listItems = new ArrayList<>();
        // Resource 0 is passed because getView inflates its own row layout and never uses the base
        // adapter's resource.
        listView.setAdapter(this.adapter = new RecipeWallAdapter(getContext(), 0, listItems));
        this.header = (TextView) view.findViewById(R.id.tv_header_title_fragment_recipe_wall);
        view.findViewById(R.id.btn_add_fragment_recipe_wall).setOnClickListener(this);
        view.findViewById(R.id.btn_back_fragment_recipe_wall).setOnClickListener(this);
        viewCreated = true;
        // First fetch once the header, list and adapter all exist.
        refreshComments();
    }

    @Override
    public void onVisibilityChange(boolean visible) {
        // Relies on the adapter from onViewCreated. Hiding empties the adapter and its backing
        // list, and showing fetches again.
        if (visible) {
            refreshComments();
        } else {
            adapter.clear();
        }
    }

    /**
     * {@link ListView} adapter for populate the wall post data.
     */
    private class RecipeWallAdapter extends ArrayAdapter<WallPost> {

        RecipeWallAdapter(Context context, int resource, List<WallPost> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            WallPost item = getItem(position);
            WallPostViewHolder viewHolder;
            // A recycled row is reused only when its tag is a WallPostViewHolder. Otherwise a row
            // is inflated and its three TextViews are cached in a new holder on the tag.
            if (convertView != null && convertView.getTag() instanceof WallPostViewHolder) {
                viewHolder = (WallPostViewHolder) convertView.getTag();
            } else {
                convertView = inflater.inflate(R.layout.listitem_recipe_comment, parent, false);
                viewHolder = new WallPostViewHolder();
                viewHolder.tv_message = (TextView) convertView.findViewById(R.id.tv_message_listitem_recipe_comment);
                viewHolder.tv_author = (TextView) convertView.findViewById(R.id.tv_author_listitem_recipe_comment);
                viewHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date_listitem_recipe_comment);
                convertView.setTag(viewHolder);
            }
            viewHolder.tv_message.setText(item.txt);
            viewHolder.tv_author.setText(item.name);
            viewHolder.tv_date.setText(item.getDate());
            return convertView;
        }
    }

    private static class WallPostViewHolder {
        TextView tv_message, tv_author, tv_date;
    }
}
