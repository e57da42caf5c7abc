/*
 * Realm-persisted recipe suggestion keyed by id and built from a KonsoleServerData record through
 * setCommonData. That method maps the record's generic slots onto named fields: key1 to
 * categories, int1 to difficulty and int2 to recipeId, together with id and version. Public
 * accessors delegate to realmGet$/realmSet$ methods so Realm proxies can serve stored data, and
 * toString shows the categories string.
 */
package com.pelrivo.library.data.v2.home;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_pelrivo_library_data_v2_home_RecipeSuggestionRealmProxyInterface;

public class RecipeSuggestion extends RealmObject implements KonsoleInternalData, com_pelrivo_library_data_v2_home_RecipeSuggestionRealmProxyInterface {

    @PrimaryKey
    private long id;
    private long ver;
    private String categories;
    /**
     * This is a primitive int, so it cannot hold null; a new object reads 0 until a recipe id is
     * written.
     */
    private int recipeId;
    /**
     * This is boxed, so a missing difficulty stays null rather than becoming 0.
     */
    private Integer difficulty;

    public RecipeSuggestion() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Each call overwrites id, ver, categories and difficulty, but writes recipeId only when int2
     * is present. Since id is the primary key, Realm rejects this call on an object that is
     * already managed.
     */
    @Override
    public void setCommonData(KonsoleServerData kod) {
        realmSet$id(kod.getID());
        realmSet$ver(kod.getVersion());
        realmSet$categories(kod.getKey1());
        realmSet$difficulty(kod.getInt1());
        // The value is read into a boxed local first because unboxing a null int2 straight into
        // realmSet$recipeId(int) would throw NullPointerException. With int2 = 42 the field
        // becomes 42; with null it keeps its earlier value, which is 0 for a fresh object.
        Integer recipeId = kod.getInt2();
        if (recipeId != null) {
            realmSet$recipeId(recipeId);
        }
    }

    public String getCategories() {
        return realmGet$categories();
    }

    public Integer getDifficulty() {
        return realmGet$difficulty();
    }

    public long getId() {
        return realmGet$id();
    }

    public int getRecipeId() {
        return realmGet$recipeId();
    }

    public long getVer() {
        return realmGet$ver();
    }

    public void setCategories(String categories) {
        realmSet$categories(categories);
    }

    public void setDifficulty(Integer difficulty) {
        realmSet$difficulty(difficulty);
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public void setRecipeId(int recipeId) {
        realmSet$recipeId(recipeId);
    }

    public void setVer(long ver) {
        realmSet$ver(ver);
    }

    /**
     * Shows categories, which is null when key1 was null or never set.
     */
    @Override
    public String toString() {
        return realmGet$categories();
    }

    @Override
    public String realmGet$categories() {
        return categories;
    }

    @Override
    public Integer realmGet$difficulty() {
        return difficulty;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public int realmGet$recipeId() {
        return recipeId;
    }

    @Override
    public long realmGet$ver() {
        return ver;
    }

    @Override
    public void realmSet$categories(String categories) {
        this.categories = categories;
    }

    @Override
    public void realmSet$difficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$recipeId(int recipeId) {
        this.recipeId = recipeId;
    }

    @Override
    public void realmSet$ver(long ver) {
        this.ver = ver;
    }
}
