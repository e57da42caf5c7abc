/*
 * Adds recipe details to the home card: a title plus video and tip counts from the local Realm
 * recipe, and cooked and comment counts fetched from the server. Each fetch is asynchronous, and
 * its reply may arrive after the holder has been rebound to another card. boundRecipeId therefore
 * records the current recipe, and callbacks for any other id are dropped. Failed calls and error
 * responses show 0.
 */
package com.pelrivo.library.widget.viewHolder;

import android.view.View;
import android.widget.TextView;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.server.GetRecipeCookedResponse;
import com.pelrivo.library.server.GetRecipeWallResponse;
import com.pelrivo.library.server.ServerAPIManager;

import io.realm.RealmQuery;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecipeBigViewHolder extends HomeViewHolder {

	private TextView title;
	private TextView cookedCount;
	private TextView commentsCount;
	private TextView videoCount;
	private TextView tipsCount;
	/**
	 * The recipe the holder currently shows. It is set in setObject before any request starts and
	 * is null when the card has no reference.
	 */
	private Long boundRecipeId;

	public RecipeBigViewHolder(View view) {
		super(view);
		title = (TextView) view.findViewById(R.id.griditem_home_title);
		cookedCount = (TextView) view.findViewById(R.id.tv_cooked_counter_home_item);
		commentsCount = (TextView) view.findViewById(R.id.tv_comments_counter_home_item);
		videoCount = (TextView) view.findViewById(R.id.tv_video_counter_home_item);
		tipsCount = (TextView) view.findViewById(R.id.tv_tipps_counter_home_item);
	}

	private void updateCommentsCounter(final Long recipeId) {
		ServerAPIManager.getInstance(context).getRecipeWall(recipeId, new Callback<GetRecipeWallResponse>() {
			@Override
			public void onFailure(Call<GetRecipeWallResponse> call, Throwable t) {
				// Drops a result for a recipe the holder no longer shows, so a slow reply cannot
				// overwrite a newer card's counter. For example, if the holder is bound to 5 and
				// then rebound to 9, the reply for 5 is ignored.
				if (!recipeId.equals(boundRecipeId)) {
					return;
				}
				commentsCount.setText("0");
			}

			@Override
			public void onResponse(Call<GetRecipeWallResponse> call, Response<GetRecipeWallResponse> response) {
				if (!recipeId.equals(boundRecipeId)) {
					return;
				}
				// The count is the number of entries in the wall data. A null body or a nonzero
				// error code shows 0.
				if (response.body() != null && response.body().error == 0) {
					commentsCount.setText(String.valueOf(response.body().data.length));
				} else {
					commentsCount.setText("0");
				}
			}
		});
	}

	private void updateCookedCounter(final Long recipeId) {
		// The stored auth key goes with the request. The response supplies the count, and its
		// cooked() result sets the counter's selected state.
		String authkey = PreferencesHelper.getString(context, "authkey");
		ServerAPIManager.getInstance(context).getRecipeCooked(authkey, recipeId, new Callback<GetRecipeCookedResponse>() {
			@Override
			public void onFailure(Call<GetRecipeCookedResponse> call, Throwable t) {
				// Same guard against replies for a recipe the holder was rebound away from.
				if (!recipeId.equals(boundRecipeId)) {
					return;
				}
				cookedCount.setText("0");
			}

			@Override
			public void onResponse(Call<GetRecipeCookedResponse> call, Response<GetRecipeCookedResponse> response) {
				if (!recipeId.equals(boundRecipeId)) {
					return;
				}
				if (response.body() != null && response.body().error == 0) {
					cookedCount.setText(String.valueOf(response.body().cnt));
					cookedCount.setSelected(response.body().cooked());
				} else {
					cookedCount.setText("0");
				}
			}
		});
	}

	@Override
	public void setObject(HomeObject objCard) {
		super.setObject(objCard);
		Long recipeId = objCard.getId_ref();
		// Assigned before the requests so their callbacks compare against this card. A null id
		// still replaces the old one, so pending replies for the previous recipe are then ignored,
		// since equals(null) is false.
		boundRecipeId = recipeId;
		if (recipeId != null) {
			updateCookedCounter(recipeId);
			updateCommentsCounter(recipeId);

			Recipe recipe;
			RealmQuery<Recipe> allCallerQuery = KonsoleDataManager.getInstance().getRealm().where(Recipe.class);
			allCallerQuery.equalTo("id", objCard.getId_ref());
			recipe = allCallerQuery.findFirst();
			if (recipe != null) {
				title.setText(recipe.getCookName());
				// Video and tip counts come from the stored recipe rather than from the server.
				videoCount.setText(String.valueOf(recipe.getVideoCookCount()));
				tipsCount.setText(String.valueOf(recipe.getVideoHelpCount()));
			}
		}
	}
}
