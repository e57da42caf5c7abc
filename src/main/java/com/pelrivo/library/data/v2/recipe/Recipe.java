/*
 * Realm-stored recipe with its text, media, ingredient groups, steps and ids of cook, difficulty,
 * duration and categories, plus helpers that resolve those ids to names through queries on the
 * shared Realm from KonsoleDataManager. setCommonData fills only the summary fields from a server
 * record; the rest are set through setters. Cook-book saves go to LocalDocumentStore and
 * shopping-list saves become ShoppingList rows, and each cook-book save or delete also writes a
 * UserStoreSync row inside a Realm transaction so the change can be synced.
 */
package com.pelrivo.library.data.v2.recipe;

import com.pelrivo.android.library.util.Logger;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;
import com.pelrivo.data.library.utils.realm.RealmInteger;
import com.pelrivo.library.cloudant.LocalDocumentStore;
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.data.v2.Difficulty;
import com.pelrivo.library.data.v2.Duration;
import com.pelrivo.library.data.v2.ShoppingList;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.data.v2.common.Images;
import com.pelrivo.library.data.v2.common.Video;
import com.pelrivo.library.util.ProfileHelper;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.RealmQuery;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTimeZone;

@SuppressWarnings("JavaDoc")
public class Recipe extends RealmObject implements KonsoleInternalData {
    /**
     * Log tag used when a shopping-list amount cannot be parsed.
     */
    private static final String TAG = Recipe.class.getSimpleName();

    // region realm fields ============================================================================
    @PrimaryKey
    private long id;
    private long ver;
    private String txt;
    /**
     * Holds the id of a Duration record, not a length of time; getDurationName looks the record up
     * by this id.
     */
    private Integer duration;
    private Images images;
    private String note;
    /**
     * Seconds since the Unix epoch; getHeader multiplies by 1000 to get Joda's milliseconds.
     */
    private Integer airedTime;
    private String airedShow;
    private String shareUrl;
    private Integer personCntBase;
    private Video video_cook;
    private RealmList<Video> video_help;
    private Long cookId;
    private Long difficultyId;
    /**
     * Each entry wraps a Category id; getCategoriesString resolves them.
     */
    private RealmList<RealmInteger> categories;
    private RealmList<Ingredients> ingredients;
    private RealmList<Step> steps;
    private String nutritionalInfo;

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVer() {
        return this.ver;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }

    public String getTxt() {
        return this.txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public Integer getDuration() {
        return this.duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getNutritionalInfo() {
        // Null or empty info is shown as a single dash.
        return StringUtils.isNotEmpty(nutritionalInfo) ? nutritionalInfo : "-";
    }

    public void setNutritionalInfo(String nutritionalInfo) {
        this.nutritionalInfo = nutritionalInfo;
    }

    public RealmList<Ingredients> getIngredients() {
        return this.ingredients;
    }

    public void setIngredients(RealmList<Ingredients> ingredients) {
        this.ingredients = ingredients;
    }

    public RealmList<Step> getSteps() {
        return this.steps;
    }

    public void setSteps(RealmList<Step> steps) {
        this.steps = steps;
    }

    public String getAiredShow() {
        return this.airedShow;
    }

    public void setAiredShow(String airedShow) {
        this.airedShow = airedShow;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public Images getImages() {
        return this.images;
    }

    public void setImages(Images i) {
        this.images = i;
    }

    public RealmList<Video> getVideo_help() {
        return this.video_help;
    }

    public void setVideo_help(RealmList<Video> video_help) {
        this.video_help = video_help;
    }

    public Video getVideo_cook() {
        return this.video_cook;
    }

    public void setVideo_cook(Video video_cook) {
        this.video_cook = video_cook;
    }

    public String getNote() {
        return this.note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Long getCookId() {
        return this.cookId;
    }

    public void setCookId(Long cookId) {
        this.cookId = cookId;
    }

    public Integer getPersonCntBase() {
        return this.personCntBase;
    }

    public void setPersonCntBase(Integer personCntBase) {
        this.personCntBase = personCntBase;
    }

    public RealmList<RealmInteger> getCategories() {
        return this.categories;
    }

    public void setCategories(RealmList<RealmInteger> categories) {
        this.categories = categories;
    }

    public Long getDifficultyId() {
        return this.difficultyId;
    }

    public void setDifficultyId(Long difficultyId) {
        this.difficultyId = difficultyId;
    }

    /**
     * Widens the stored seconds to long and returns 0 when unset; getHeader checks the field
     * itself for null, so a zero here never turns into a 01.01.1970 header.
     */
    public long getAiredTime() {
        if (this.airedTime != null)
            return this.airedTime.intValue();

        return 0L;
    }

    public void setAiredTime(Integer airedTime) {
        this.airedTime = airedTime;
    }

    /**
     * Copies only id, version, duration id (int1), aired time (int4) and aired show (key4); text,
     * media, ingredients, steps and every other field keep their current values.
     */
    public void setCommonData(KonsoleServerData serverData) {
        this.setId(serverData.getID());
        this.setVer(serverData.getVersion());
        this.setDuration(serverData.getInt1()); // duration
        this.setAiredTime(serverData.getInt4());
        this.setAiredShow(serverData.getKey4());
    }

    /**
     * Case-insensitive match of filter against the title and every ingredient text; filter must be
     * non-null since it is lowercased.
     */
    public boolean satisfyFilter(String filter) {
        boolean show = false;

        // A title hit is remembered but the loops still run; each inner loop then leaves at its
        // first item.
        if (getTxt().toLowerCase().contains(filter.toLowerCase()))
            show = true;

        // loop groups
        for (Ingredients grp : getIngredients()) {
            // loop items
            for (Ingredient itm : grp.getItems()) {
                if (show)
                    break;

                // Once any ingredient contains the filter, show stays true for the rest, so the
                // result is a title hit or any ingredient hit.
                if (!show && !itm.getTxt().toLowerCase().contains(filter.toLowerCase()))
                    show = false;
                else
                    show = true;
            }
        }
        return show;
    }

    /**
     * Looks up the Difficulty with this id and returns its name, or a dash when the id is unset or
     * no record matches.
     */
    public String getDifficultyText() {
        if (this.difficultyId != null) {
            RealmQuery<Difficulty> difficultyQuery = KonsoleDataManager.getInstance().getRealm().where(Difficulty.class);
            difficultyQuery.equalTo("id", this.difficultyId);
            Difficulty difficulty = difficultyQuery.findFirst();

            if (difficulty != null)
                return difficulty.getName();
        }
        return "-";
    }

    /**
     * Same lookup as getDifficultyText but against Cook, and returns null rather than a dash when
     * nothing is found, so callers must handle null.
     */
    public String getCookName() {
        if (this.cookId != null) {
            RealmQuery<Cook> difficultyQuery = KonsoleDataManager.getInstance().getRealm().where(Cook.class);
            difficultyQuery.equalTo("id", this.cookId);
            Cook difficulty = difficultyQuery.findFirst();

            if (difficulty != null)
                return difficulty.getName();
        }
        return null;
    }

    /**
     * Uses the duration field as a Duration id and returns that record's name, or a dash.
     */
    public String getDurationName() {
        if (this.duration != null) {
            RealmQuery<Duration> difficultyQuery = KonsoleDataManager.getInstance().getRealm().where(Duration.class);
            difficultyQuery.equalTo("id", this.duration);
            Duration duration = difficultyQuery.findFirst();

            if (duration != null)
                return duration.getName();
        }
        return "-";
    }

    /**
     * Joins the matching Category records with commas, using each one's toString, or returns a
     * dash when the list is null, empty or matches nothing.
     */
    public String getCategoriesString() {
        if (this.categories != null && !this.categories.isEmpty()) {
            // Array
            Integer[] arr = new Integer[this.categories.size()];

            for (int ctr = 0; ctr < this.categories.size(); ctr++) {
                if (this.categories.get(ctr) != null)
                    arr[ctr] = this.categories.get(ctr).getInteger();
            }

            RealmQuery<Category> categoryQuery = KonsoleDataManager.getInstance().getRealm().where(Category.class);
            categoryQuery.in("id", arr);
            List<Category> categories = categoryQuery.findAll();

            if (categories != null && !categories.isEmpty()) {
                return StringUtils.join(categories, ",");
            }
        }
        return "-";
    }

    /**
     * At most one cooking video is stored, so this is 0 or 1.
     */
    public int getVideoCookCount() {
        return getVideo_cook() != null ? 1 : 0;
    }

    public int getVideoHelpCount() {
        return getVideo_help() != null ? getVideo_help().size() : 0;
    }

    /**
     * Sum of the cooking video and the help videos: one cooking video plus three help videos gives
     * 4.
     */
    public int getVideoCount() {
        int ctr = 0;
        if (hasCookingVideo())
            ctr++;

        if (hasHelpVideos())
            ctr = ctr + this.video_help.size();

        return ctr;
    }

    public boolean hasCookingVideo() {
        return this.video_cook != null;
    }

    public boolean hasHelpVideos() {
        return this.video_help != null && this.video_help.size() > 0;
    }

    /**
     * Gallery image URL, or null when there are no images or no gallery entry.
     */
    public String getImageUrl() {
        if (this.images != null && this.images.getGallery() != null)
            return this.images.getGallery().getUrl();

        return null;
    }

    /**
     * False when LocalDocumentStore has no instance; otherwise asks it by the recipe id as a
     * string.
     */
    public boolean isSavedInCookBook() {
        LocalDocumentStore db = LocalDocumentStore.getInstance();
        if (db == null)
            return false;

        return db.isSavedToRecipeBook(String.valueOf(this.getId()));
    }

    public void saveToCookBook() {
        // A managed object is copied out of Realm first, so the store receives a standalone Recipe
        // not tied to the Realm instance or its thread.
        if (this.isManaged()) {
            Recipe detachedRecipe = KonsoleDataManager.getInstance().getRealm().copyFromRealm(this);
            LocalDocumentStore.getInstance().saveToRecipeBook(detachedRecipe);
        } else {
            LocalDocumentStore.getInstance().saveToRecipeBook(this);
        }

        // synchronised list
        KonsoleDataManager.getInstance().getRealm().executeTransaction(realm -> {
            String dateTs = String.valueOf(getId());
            realm.copyToRealm(new UserStoreSync(ProfileHelper.SyncType.RECIPE_BOOK.label,
                    String.valueOf(this.id),
                    ProfileHelper.Action.I.toString(),
                    dateTs));
        });
    }

    /**
     * Removes the recipe from the local store by its id, then queues a delete (action D) sync
     * entry in a Realm transaction.
     */
    public void deleteFromCookBook() {
        LocalDocumentStore.getInstance().deleteFromRecipeBook(String.valueOf(this.getId()));

        // synchronised list
        KonsoleDataManager.getInstance().getRealm().executeTransaction(realm -> {
            String today = "";
            realm.copyToRealm(new UserStoreSync(ProfileHelper.SyncType.RECIPE_BOOK.label,
                    String.valueOf(this.id),
                    ProfileHelper.Action.D.toString(),
                    today));
        });
    }

    /**
     * True when at least one ShoppingList row has this recipe's id as groupID.
     */
    public boolean isSavedInShoppingList() {
        RealmQuery<ShoppingList> query = KonsoleDataManager.getInstance().getRealm().where(ShoppingList.class);
        query.equalTo("groupID", this.id);
        return query.count() > 0;
    }

    /**
     * Adds one ShoppingList row per ingredient, across every group, with the amount scaled by
     * factor; all rows are written in a single transaction.
     */
    public void saveToShoppingList(final double factor) {
        KonsoleDataManager.getInstance().getRealm().executeTransaction(realm -> {
            // loop groups
            for (Ingredients grp : getIngredients()) {
                // loop items
                for (Ingredient ing : grp.getItems()) {
                    String f = ing.getAmount();

                    try {
                        // Scaling keeps up to four decimals and drops trailing zeros: "200" with
                        // factor 1.5 gives "300", and "0.5" with factor 3 gives "1.5".
                        DecimalFormat df = new DecimalFormat("#.####");
                        double amount = Double.valueOf(ing.getAmount());
                        f = df.format(amount * factor);
                    } catch (Exception e) {
                       Logger.error(TAG, e.getMessage());
                    }

                    realm.copyToRealm(new ShoppingList(this.id, this.txt, ing, f));
                }
            }
        });
    }

    /**
     * Deletes every ShoppingList row whose groupID is this recipe's id, the same rows
     * isSavedInShoppingList counts.
     */
    public void deleteFromShoppingList() {
        KonsoleDataManager.getInstance().getRealm().executeTransaction(realm -> {
            RealmQuery<ShoppingList> query = realm.where(ShoppingList.class);
            query.equalTo("groupID", this.id);
            query.findAll().deleteAllFromRealm();
        });
    }

    /**
     * Formats the aired time as day.month.year in UTC after the German prefix, so airedTime 86400
     * gives "Rezept vom 02.01.1970"; null when unset.
     */
    public String getHeader() {
        if (this.airedTime != null) {
            org.joda.time.DateTime dt = new org.joda.time.DateTime(getAiredTime() * 1000L);
            return "Rezept vom " + org.joda.time.format.DateTimeFormat.forPattern("dd.MM.yyyy").withLocale(Locale.GERMANY).withZone(DateTimeZone.UTC).print(dt);
        }

        return null;
    }
}
