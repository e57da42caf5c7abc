/*
 * Realm-persisted lightweight recipe entry that pairs an optional Long recipeId with a txt string;
 * HomeObject holds these entries in its recipes list. Accessors route through realmGet$/realmSet$
 * like the other Realm classes here, so a proxy can serve stored values.
 */
package com.pelrivo.library.data.v2.home;

import io.realm.RealmObject;
import io.realm.com_pelrivo_library_data_v2_home_RecipeLiteRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

public class RecipeLite extends RealmObject implements com_pelrivo_library_data_v2_home_RecipeLiteRealmProxyInterface{

    public Long recipeId;
    public String txt;


    public RecipeLite() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public Long getRecipeId() {
        return realmGet$recipeId();
    }

    public String getTxt() {
        return realmGet$txt();
    }

    public void setRecipeId(Long recipeId) {
        realmSet$recipeId(recipeId);
    }

    public void setTxt(String txt) {
        realmSet$txt(txt);
    }

    @Override
    public Long realmGet$recipeId() {
        return recipeId;
    }

    @Override
    public String realmGet$txt() {
        return txt;
    }

    @Override
    public void realmSet$recipeId(Long recipeId) {
        this.recipeId = recipeId;
    }

    @Override
    public void realmSet$txt(String txt) {
        this.txt = txt;
    }
}
