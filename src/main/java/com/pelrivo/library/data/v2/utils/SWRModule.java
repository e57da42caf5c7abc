package com.pelrivo.library.data.v2.utils;

import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.data.v2.Config;
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.data.v2.CookBook;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.data.v2.Duration;
import com.pelrivo.library.data.v2.IngredientGroup;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.data.v2.StainAid;
import com.pelrivo.library.data.v2.StainColor;
import com.pelrivo.library.data.v2.StainMaterial;
import com.pelrivo.library.data.v2.StainSource;
import com.pelrivo.library.data.v2.Text;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.data.v2.common.Gallery;
import com.pelrivo.library.data.v2.common.Images;
import com.pelrivo.library.data.v2.common.Video;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.data.v2.home.RecipeLite;
import com.pelrivo.library.data.v2.home.RecipeSuggestion;
import com.pelrivo.library.data.v2.location.Flag;
import com.pelrivo.library.data.v2.recipe.Ingredient;
import com.pelrivo.library.data.v2.recipe.Ingredients;
import com.pelrivo.library.data.v2.recipe.PopularRecipe;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.data.v2.recipe.Step;
import com.pelrivo.library.server.CookingEvent;
import com.pelrivo.library.server.EventParticipant;

import io.realm.annotations.RealmModule;

/**
 * Realm module of the app: every model class of the app's Realm except the data library's own
 * (LibraryModule).
 */
@RealmModule(classes = {CookingEvent.class, EventParticipant.class, CookBook.class, HomeObject.class,
        RecipeSuggestion.class, RecipeLite.class, ShoppingList.class, StainAid.class, Text.class, Duration.class,
        StainSource.class, UserStoreSync.class, Flag.class, Ingredient.class, Ingredients.class, Recipe.class,
        Step.class, PopularRecipe.class, StainColor.class, Category.class, Difficulty.class, Video.class,
        Gallery.class, Images.class, Cook.class, AppUserType.class, Config.class, StainMaterial.class,
        IngredientGroup.class})
public class SWRModule {
}
