/*
 * Holds the criteria for filtering recipes: lists of categories, ingredient groups, cooks,
 * difficulties and app user types, plus one duration. Callers build the criteria step by step with
 * the add and remove methods, or replace the category and ingredient lists whole. The getters
 * return the lists themselves, not copies, so changes made through them change this object.
 */
package com.pelrivo.library.util;

import com.pelrivo.library.data.v2.AppUserType;
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.data.v2.Duration;
import com.pelrivo.library.data.v2.IngredientGroup;

import java.util.ArrayList;
import java.util.List;

public class RecipeFilters {

	/**
	 * Each list starts empty and can hold duplicates, because the add methods append without
	 * checking.
	 */
	private List<Category> categories = new ArrayList<>();
    /**
     * Stays null until setDuration is called.
     */
    private Duration duration;
    private List<IngredientGroup> ingredients = new ArrayList<>();
    private List<Cook> cooks = new ArrayList<>();
    private List<Difficulty> difficulties = new ArrayList<>();
    private List<AppUserType> appUserTypes = new ArrayList<>();
	
	public List<Category> getCategories() {
		return categories;
	}
	
	public List<Cook> getCooks() {
		return cooks;
	}
	
	public List<Difficulty> getDifficulties() {
		return difficulties;
	}
	
	public Duration getDuration() {
		return duration;
	}
	
	public void setDuration(Duration duration) {
		this.duration = duration;
	}
	
	public List<IngredientGroup> getIngredients() {
		return ingredients;
	}
	
	/**
	 * Stores the given list itself, so later addCategory calls append to the caller's list as
	 * well.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}
	
	public void setIngredients(List<IngredientGroup> ingredients) {
		this.ingredients = ingredients;
	}

    public void addCategory(Category category) {
        categories.add(category);
    }

    /**
     * List.remove drops only the first equal element, and does nothing if no element matches.
     */
    public void removeCategory(Category category) {
        categories.remove(category);
    }

    public void addIngredient(IngredientGroup group) {
        ingredients.add(group);
    }

    public void removeIngredient(IngredientGroup group) {
        ingredients.remove(group);
    }

    public void addCook(Cook cook) {
        cooks.add(cook);
    }

    public void removeCook(Cook cook) {
        cooks.remove(cook);
    }

    public void addDifficulty(Difficulty difficulty) {
        difficulties.add(difficulty);
    }

    public void removeDifficulty(Difficulty difficulty) {
        difficulties.remove(difficulty);
    }

    public void addAppUserType(AppUserType userType) {
        appUserTypes.add(userType);
    }

    public void removeAppUserType(AppUserType userType) {
        appUserTypes.remove(userType);
    }

    public List<AppUserType> getAppUserTypes() {
        return appUserTypes;
    }
}
