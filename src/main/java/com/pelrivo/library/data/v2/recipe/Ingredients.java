/*
 * Named group of ingredient lines stored in Realm; a Recipe keeps a list of these groups, and both
 * satisfyFilter and saveToShoppingList walk each group's items in order.
 */
package com.pelrivo.library.data.v2.recipe;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Ingredients extends RealmObject {
    // region realm fields ============================================================================
    private String txt;
    public RealmList<Ingredient> items;

    public RealmList<Ingredient> getItems() {
        return this.items;
    }

    public void setItems(RealmList<Ingredient> items) {
        this.items = items;
    }

    public String getTxt() {
        return this.txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }
}
