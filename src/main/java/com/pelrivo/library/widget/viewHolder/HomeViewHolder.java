/*
 * Binds a home-screen card to its views: an optional header, a background image loaded by URL or
 * shown as a placeholder, a text line and a video icon. For cards of type "recipe_suggestion",
 * text and image come from local Realm lookups: first the suggestion matching the profile's
 * difficulty and user type, then the recipe it points to. Other cards use their own image and
 * title. The text container is hidden when both the header and the text end up empty.
 * RecipeBigViewHolder builds on this by calling setObject first.
 */
package com.pelrivo.library.widget.viewHolder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.data.v2.home.RecipeSuggestion;
import com.pelrivo.library.data.v2.recipe.Recipe;

import io.realm.RealmQuery;

import org.apache.commons.lang3.StringUtils;

public class HomeViewHolder extends RecyclerView.ViewHolder {
	/**
	 * Taken from the item view; the subclass also uses it for preferences and server calls.
	 */
	protected Context context;
	private ImageView backgroundView;
	private ImageView videoIcon;
	private TextView heading;
	private TextView text;
	/**
	 * Checked for null at the start and at the end of setObject, as videoIcon is before each use.
	 */
	ViewGroup txtContainer;

	public HomeViewHolder(View view) {
		super(view);
		context = view.getContext();
		backgroundView = (ImageView) view.findViewById(R.id.griditem_home_background);
		heading = (TextView) view.findViewById(R.id.griditem_home_heading);
		text = (TextView) view.findViewById(R.id.griditem_home_text);
		videoIcon = (ImageView) view.findViewById(R.id.griditem_home_video_icon);
		txtContainer = (ViewGroup) view.findViewById(R.id.griditem_home);
	}

	/**
	 * A null or empty URL shows the placeholder resource directly. Otherwise the URL and
	 * placeholder are handed to the application's glideInImage, which loads into the background
	 * view.
	 */
	private void setImageUrl(String url, int placeholder) {
		// Show the thumbnail
		if (StringUtils.isNotEmpty(url)) {
			Application.getInstance().glideInImage(context, url, placeholder, backgroundView);
		} else {
			backgroundView.setImageResource(placeholder);
		}
	}

	public void setObject(HomeObject objCard) {
		// Made visible again first, since a recycled holder may have hidden it for a previous
		// card.
		if (txtContainer != null) {
			txtContainer.setVisibility(View.VISIBLE);
		}

		if (StringUtils.isNotEmpty(objCard.getHeader())) {
			heading.setVisibility(View.VISIBLE);
			heading.setText(objCard.getHeader());
		} else {
			// Clearing the text matters as well as hiding the view, because the final check reads
			// the heading's text to decide whether to hide the container.
			heading.setText("");
			heading.setVisibility(View.GONE);
		}
		if (objCard.getDatatyp().equals("recipe_suggestion")) {
			// The placeholder and empty text are set before the lookups, so a card with no
			// matching suggestion or recipe does not keep the previous card's image or text.
			setImageUrl(null, Application.getResourceHelper().getHomeItemPlaceholder(context, objCard.getFormat()));
			text.setText("");
			RealmQuery<RecipeSuggestion> rquery = KonsoleDataManager.getInstance().getRealm().where(RecipeSuggestion.class);

			Integer difficulty = Application.getProfileHelper().getDifficulty();
			// A difficulty of 0 selects suggestions whose difficulty field is null; any other
			// value must match exactly. Both cases also filter on categories equal to the
			// profile's user type, and the first match is used.
			if (difficulty == 0) {
				rquery.isNull("difficulty");
			} else {
				rquery.equalTo("difficulty", Application.getProfileHelper().getDifficulty());
			}
			rquery.equalTo("categories", Application.getProfileHelper().getUserType());
			RecipeSuggestion recipeSuggestion = rquery.findFirst();
			// When no suggestion is found, the card keeps the placeholder and empty text. The
			// final check then hides the container if the header is also empty.
			if (recipeSuggestion != null) {
				RealmQuery<Recipe> recipeQuery = KonsoleDataManager.getInstance().getRealm().where(Recipe.class);
				recipeQuery.equalTo("id", recipeSuggestion.getRecipeId());
				Recipe recipe = recipeQuery.findFirst();
				if (recipe != null) {
					setImageUrl(recipe.getImageUrl(), Application.getResourceHelper().getHomeItemPlaceholder(context, objCard.getFormat()));
					text.setText(recipe.getTxt());
					if (StringUtils.isEmpty(recipe.getTxt()) && StringUtils.isEmpty(objCard.getHeader())) {
						txtContainer.setVisibility(View.GONE);
					}
				} else {
					if (StringUtils.isEmpty(objCard.getHeader())) {
						txtContainer.setVisibility(View.GONE);
					}
				}
			}

		} else {
			setImageUrl(objCard.getImg(), Application.getResourceHelper().getHomeItemPlaceholder(context, objCard.getFormat()));
			text.setText(objCard.getTitle());
			if (StringUtils.isEmpty(objCard.getTitle()) && StringUtils.isEmpty(objCard.getHeader())) {
				txtContainer.setVisibility(View.GONE);
			}
		}
		// Set the multimedia icon
		if (objCard.getDatatyp().equals("video")) {
			if (videoIcon != null) {
				videoIcon.setVisibility(View.VISIBLE);
			}
		} else {
			if (videoIcon != null) {
				videoIcon.setVisibility(View.GONE);
			}
		}

		// A final pass over what is actually displayed. It covers the suggestion case where
		// nothing matched: with empty text and an empty header, the container is hidden.
		if (txtContainer != null && StringUtils.isEmpty(text.getText().toString()) && StringUtils.isEmpty(heading.getText().toString())) {
			txtContainer.setVisibility(View.GONE);
		}


	}
}
