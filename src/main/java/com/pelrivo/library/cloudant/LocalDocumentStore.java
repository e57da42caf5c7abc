/*
 * Keeps recipes saved to the recipe book, and notes for each recipe, in an on-device Cloudant Sync
 * DocumentStore that the whole process shares through one instance. A recipe document uses the
 * recipe id as its document id and carries typ "recipeBook" and a ts timestamp. A note document
 * uses RECIPE_NOTE_ID_PREFIX plus the recipe id and carries typ "recipeNote" and its text in txt.
 * Recipes go to JSON and back through one Gson, and Utils converts JSON strings to and from maps.
 * Every instance method locks on the instance, and it returns an empty, false or null result when
 * the store failed to open or an operation throws.
 */
package com.pelrivo.library.cloudant;

import android.content.Context;
import android.util.Log;

import com.cloudant.sync.documentstore.AttachmentException;
import com.cloudant.sync.documentstore.ConflictException;
import com.cloudant.sync.documentstore.DocumentBody;
import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentNotFoundException;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentStoreNotOpenedException;
import com.cloudant.sync.documentstore.InvalidDocumentException;
import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.Query;
import com.cloudant.sync.query.QueryException;
import com.cloudant.sync.query.QueryResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pelrivo.data.library.utils.realm.RealmInteger;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.util.RealmIntegerSerializer;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class LocalDocumentStore {

    private final static String TAG = "LocalDocumentStore";

    /**
     * Used both by saveToRecipeBook and by getRecipesFromRecipeBook, so RealmInteger values are
     * written and read back through the same RealmIntegerSerializer.
     */
    private final Gson mGson = new GsonBuilder()
            .registerTypeAdapter(RealmInteger.class, new RealmIntegerSerializer())
            .create();

    /**
     * Set by init or getInstance(Context) and reset to null by clear; getInstance() returns it as
     * it stands, so it is null before either of those calls.
     */
    private static LocalDocumentStore mInstance = null;

    /**
     * Null when opening failed or after clear; every instance method checks it under the instance
     * lock before it touches the store.
     */
    private DocumentStore mLocalDocumentStore;

    public static final String RECIPE_NOTE_ID_PREFIX = "recipeNote_";

    /**
     * Opens the store in a subdirectory called name under dataStorageDir; if opening throws, the
     * field stays null and the constructor returns without building the index.
     */
    private LocalDocumentStore(String name, File dataStorageDir) {
        File directory = new File(dataStorageDir, name);

        try {
            mLocalDocumentStore = DocumentStore.getInstance(directory);
        } catch (DocumentStoreNotOpenedException e) {
            e.printStackTrace();
        }

        if (mLocalDocumentStore == null) {
            return;
        }

        // Get a Query instance from the DocumentStore
        Query q = mLocalDocumentStore.query();
        // Create an index to support queries using the "k" and "typ" fields.
        try {
            // The index "local_index" over k and typ serves the typ lookup in
            // getRecipesFromRecipeBook; a QueryException is only printed and the store stays
            // usable.
            q.createJsonIndex(Arrays.asList(new FieldSort("k"), new FieldSort("typ")), "local_index");
        } catch (QueryException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the open store and drops the singleton so that the next init or getInstance(Context)
     * opens a fresh one; when the instance exists but its store never opened, nothing is reset.
     */
    public static void clear() {
        if (mInstance == null) {
            return;
        }

        synchronized (mInstance) {

            if (mInstance != null && mInstance.mLocalDocumentStore != null) {
                mInstance.mLocalDocumentStore.close();
                mInstance.mLocalDocumentStore = null;
                mInstance = null;
            }
        }
    }

    /**
     * Returns null until init or getInstance(Context) has run, and again after clear.
     */
    public static LocalDocumentStore getInstance() {
        return mInstance;
    }

    /**
     * Always builds a new instance and replaces any existing one without closing that one's store.
     */
    public static void init(Context context) {
        mInstance = new LocalDocumentStore("local_store", Utils.getCloudantStoreFile(context));
    }

    /**
     * Reads the current revision and deletes it. It returns true only when the delete produced a
     * revision; an empty id, a closed store, a missing document, a store error or a conflict all
     * give false.
     */
    public boolean deleteDoc(String docId) {
        if (StringUtils.isEmpty(docId)) {
            return false;
        }

        DocumentRevision rev = null;

        synchronized (this) {
            if (mLocalDocumentStore == null) {
                return false;
            }

            try {
                DocumentRevision bodyRead = mLocalDocumentStore.database().read(docId);

                if (bodyRead != null) {
                    rev = mLocalDocumentStore.database().delete(bodyRead);
                }

            } catch (DocumentNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentStoreException e) {
                e.printStackTrace();
            } catch (ConflictException e) {
                e.printStackTrace();
            }
        }

        return rev != null;
    }

    /**
     * The lock is reentrant, so deleteDoc taking the same lock again does not block.
     */
    public boolean deleteFromRecipeBook(String docId) {
        boolean result;

        synchronized (this) {
            result = deleteDoc(docId);
        }

        return result;
    }

    /**
     * No prefix is added here, so callers must pass the full note id including
     * RECIPE_NOTE_ID_PREFIX, e.g. "recipeNote_42".
     */
    public boolean deleteRecipeNote(String docId) {
        boolean result;

        synchronized (this) {
            result = deleteDoc(docId);
        }

        return result;
    }

    /**
     * Exposes the underlying store, which is null when opening failed or after clear; callers who
     * use it directly work outside this class's lock.
     */
    public DocumentStore getDocumentStore() {
        return mLocalDocumentStore;
    }

    /**
     * Returns the saved recipe as JSON. It returns "" when the store is closed, the id is empty,
     * the document is missing or deleted, or the document id is not a positive number.
     */
    public String getRecipeJSONFromRecipeBook(String docId) {
        String result = "";

        synchronized (this) {

            if (mLocalDocumentStore == null || StringUtils.isEmpty(docId)) {
                return result;
            }

            DocumentRevision rev = null;

            try {
                rev = mLocalDocumentStore.database().read(docId);
            } catch (DocumentNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentStoreException e) {
                e.printStackTrace();
            }

            if (rev == null || rev.isDeleted()) {
                return result;
            }

            long id = -1;

            try {
                // Only numeric ids pass: "42" gives 42, while a note id such as "recipeNote_42"
                // throws, leaves id at -1 and makes the method return "".
                id = Long.parseLong(rev.getId());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            if (id <= 0) {
                return result;
            }

            // Bookkeeping fields are dropped and the id is exposed as recipeId; for document "42"
            // the JSON holds "recipeId":42 and no id, ts, note or typ keys.
            Map<String, Object> map = rev.getBody().asMap();
            map.put("recipeId", id);
            map.remove("ts");
            map.remove("id");
            map.remove("note");
            map.remove("typ");
            result = Utils.mapToJSON(map);

            return result;
        }
    }

    /**
     * Reads the document RECIPE_NOTE_ID_PREFIX + recipeId, so recipeId 42 reads "recipeNote_42".
     * It returns "" when the store is closed or the note is missing or deleted, and otherwise the
     * txt value, which can be null.
     */
    public String getRecipeNote(String recipeId) {
        synchronized (this) {

            if (mLocalDocumentStore == null) {
                return "";
            }

            String docid = RECIPE_NOTE_ID_PREFIX + recipeId;
            DocumentRevision rev = null;

            try {
                rev = mLocalDocumentStore.database().read(docid);
            } catch (DocumentNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentStoreException e) {
                e.printStackTrace();
            }

            if (rev == null || rev.isDeleted()) {
                return "";
            }

            Map<String, Object> map = rev.getBody().asMap();
            return (String) map.get("txt");
        }
    }

    /**
     * Finds all documents whose typ is "recipeBook" and rebuilds each one as a Recipe; it returns
     * an empty list when the store is closed but null when the query throws.
     */
    public List<Recipe> getRecipesFromRecipeBook() {

        synchronized (this) {

            if (mLocalDocumentStore == null) {
                return new ArrayList<>();
            }

            Map<String, Object> indexes = new HashMap<>();
            indexes.put("typ", "recipeBook");

            QueryResult result = null;

            try {
                result = mLocalDocumentStore.query().find(indexes);
            } catch (QueryException e) {
                Log.w(TAG, e.getMessage());
            }
            if (result == null) {
                return null;
            }

            List<Recipe> retVal = new ArrayList<>();

            for (DocumentRevision rev : result) {
                if (rev == null || rev.isDeleted()) {
                    continue;
                }

                long id = Long.parseLong(rev.getId());

                Map<String, Object> map = rev.getBody().asMap();
                // Replaces any id in the body with the document id, so each rebuilt Recipe's id
                // matches the key it was stored under.
                map.put("id", id);

                Recipe recipe = mGson.fromJson(Utils.mapToJSON(map), Recipe.class);

                if (recipe != null) {
                    retVal.add(recipe);
                }
            }

            return retVal;
        }
    }

    /**
     * True only when a revision exists under docId and is not deleted; a missing document or a
     * store error gives false.
     */
    public boolean isSavedToRecipeBook(String docId) {

        synchronized (this) {

            if (mLocalDocumentStore == null) {
                return false;
            }

            DocumentRevision rev = null;

            try {
                rev = mLocalDocumentStore.database().read(docId);
            } catch (DocumentNotFoundException e) {
                e.printStackTrace();
            } catch (DocumentStoreException e) {
                e.printStackTrace();
            }

            return rev != null && !rev.isDeleted();
        }
    }

    /**
     * Stores the recipe under its id as the document id and replaces any earlier copy; it returns
     * true only when the store created a revision that has an id.
     */
    public boolean saveToRecipeBook(Recipe recipe) {
        synchronized (this) {

            if (mLocalDocumentStore == null) {
                return false;
            }

            if (recipe == null) {
                return false;
            }

            Type listType = new TypeToken<Recipe>() {
            }.getType();
            String jsonStr = mGson.toJson(recipe, listType);

            if (StringUtils.isEmpty(jsonStr)) {
                return false;
            }

            // For id 42 this gives "42", the same key that getRecipeJSONFromRecipeBook and
            // isSavedToRecipeBook read.
            String docId = String.valueOf(recipe.getId());

            if (StringUtils.isEmpty(docId)) {
                return false;
            }

            // Delete existing, if it exists...
            if (StringUtils.isNotEmpty(docId)) {
                // The old document is removed first so that create writes a fresh revision under
                // the same id; the delete's result is not checked, so a first save goes on when no
                // document was there.
                deleteDoc(docId);
            }

            DocumentRevision rev = new DocumentRevision(docId);

            // The JSON goes through a map so typ and ts can be added: getRecipesFromRecipeBook
            // filters on typ, and getRecipeJSONFromRecipeBook strips ts again.
            Map<String, Object> map = Utils.JSONToMap(jsonStr);
            map.put("typ", "recipeBook");
            map.put("ts", Utils.getUnixTimestamp());
            DocumentBody body = DocumentBodyFactory.create(map);
            rev.setBody(body);

            DocumentRevision saved = null;

            try {
                saved = mLocalDocumentStore.database().create(rev);
            } catch (AttachmentException e) {
                e.printStackTrace();
            } catch (ConflictException e) {
                e.printStackTrace();
            } catch (DocumentStoreException e) {
                e.printStackTrace();
            } catch (InvalidDocumentException e) {
                e.printStackTrace();
            }

            return saved != null && StringUtils.isNotEmpty(saved.getId());
        }
    }

    /**
     * Replaces the note for recipeId with a document that holds typ "recipeNote" and txt set to
     * note; it returns false when the store is closed, the id is empty or create fails.
     */
    public boolean setRecipeNote(String recipeId, String note) {

        synchronized (this) {

            if (mLocalDocumentStore == null || StringUtils.isEmpty(recipeId)) {
                return false;
            }

            String docId = RECIPE_NOTE_ID_PREFIX + recipeId;

            // Delete existing, if it exists...
            deleteDoc(docId);

            // Created after any earlier note under the same id has been deleted, so one note per
            // recipe remains.
            DocumentRevision rev = new DocumentRevision(docId);

            Map<String, Object> map = new HashMap<>();
            map.put("typ", "recipeNote");
            map.put("txt", note);

            DocumentBody body = DocumentBodyFactory.create(map);
            rev.setBody(body);

            DocumentRevision saved = null;

            try {
                saved = mLocalDocumentStore.database().create(rev);
            } catch (DocumentStoreException e) {
                e.printStackTrace();
            } catch (AttachmentException e) {
                e.printStackTrace();
            } catch (ConflictException e) {
                e.printStackTrace();
            } catch (InvalidDocumentException e) {
                e.printStackTrace();
            }

            return saved != null && StringUtils.isNotEmpty(saved.getId());
        }
    }

    /**
     * Creates the singleton lazily on first use; unlike init, it keeps an instance that already
     * exists.
     */
    public static LocalDocumentStore getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new LocalDocumentStore("local_store", Utils.getCloudantStoreFile(context));
        }

        return mInstance;
    }
}
