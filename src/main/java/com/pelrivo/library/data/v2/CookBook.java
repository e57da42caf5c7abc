/*
 * A Realm row linking a saved recipe id to its title, with helpers that work on the shared Realm
 * from KonsoleDataManager. The rows have no primary key, so several may share a recipeID, and the
 * delete removes all of them. The same recipeID is matched against ShoppingList.groupID to find or
 * remove that recipe's shopping list entries.
 */
package com.pelrivo.library.data.v2;

import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.util.ProfileHelper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;

public class CookBook extends RealmObject {

    private long recipeID;
    private String recipeTitle; // Recipe Title

    public CookBook() {
    }

    public CookBook(long _recipeID, String _recipeTitle) {
        recipeID = _recipeID;
        recipeTitle = _recipeTitle;
    }

    /**
     * Deletes the rows and queues a UserStoreSync record in one transaction, with the recipe book
     * sync type, action D, the id as text and an empty payload, so the local delete and its sync
     * entry commit together or not at all.
     */
    public void deleteFromCookBook() {
        Realm realm = KonsoleDataManager.getInstance().getRealm();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                String recipeIdString = String.valueOf(recipeID);
                RealmResults<CookBook> rows = realm.where(CookBook.class).equalTo("recipeID", recipeID).findAll();
                rows.deleteAllFromRealm();

                UserStoreSync dataToSync = new UserStoreSync(
                        ProfileHelper.SyncType.RECIPE_BOOK.label,
                        recipeIdString,
                        ProfileHelper.Action.D.toString(),
                        "");

                realm.copyToRealm(dataToSync);
            }
        });
    }

    public void deleteFromShoppingList() {
        Realm realm = KonsoleDataManager.getInstance().getRealm();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Removes every ShoppingList row whose groupID equals this recipeID, e.g. all
                // items added for recipe 42.
                RealmResults<ShoppingList> rows = realm.where(ShoppingList.class).equalTo("groupID", recipeID).findAll();
                rows.deleteAllFromRealm();
            }
        });
    }

    public long getRecipeID() {
        return recipeID;
    }

    public String getRecipeTitle() {
        return recipeTitle;
    }

    /**
     * Counts the matching rows without loading them; true when at least one exists.
     */
    public boolean isSavedInShoppingList() {
        Realm realm = KonsoleDataManager.getInstance().getRealm();

        RealmQuery<ShoppingList> rows = realm.where(ShoppingList.class)
                .equalTo("groupID", recipeID);

        return (rows.count() > 0);
    }

    public void setRecipeID(long _recipeID) {
        this.recipeID = _recipeID;
    }
    public void setRecipeTitle(String _recipeTitle) {
        this.recipeTitle = _recipeTitle;
    }
}
