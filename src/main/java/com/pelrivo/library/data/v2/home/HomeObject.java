/*
 * Realm-persisted content item with a numeric primary key, a version and a sort order, plus a data
 * type, a format hint, texts, media references and a list of linked RecipeLite entries.
 * setCommonData fills id, ver and sort from a KonsoleServerData record; the remaining fields are
 * set one by one through their setters. getSpan and isFullScreen derive a layout span and a
 * full-screen flag from the stored format. Each field getter and setter goes through a
 * realmGet$/realmSet$ method that a Realm proxy overrides to reach stored data.
 */
package com.pelrivo.library.data.v2.home;

import com.pelrivo.data.library.data.KonsoleInternalData;
import com.pelrivo.data.library.data.KonsoleServerData;
import com.pelrivo.data.library.utils.realm.RealmInteger;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.com_pelrivo_library_data_v2_home_HomeObjectRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.apache.commons.lang3.StringUtils;

public class HomeObject extends RealmObject implements com_pelrivo_library_data_v2_home_HomeObjectRealmProxyInterface, KonsoleInternalData {

    public static final String APP_NAVI_LOCATION_UPLOAD = "location-upload";
    public static final String APP_NAVI_LOCATION_MAP = "location-map";
    public static final String APP_NAVI_RECIPE_UPLOAD = "recipe-upload";
    public static final String APP_NAVI_GENERIC_UPLOAD = "upload";
    public static final String APP_NAVI_STAIN_AID = "stainaid";

    public static final String TYPE_RECIPE = "recipe";
    public static final String TYPE_ARTICLE = "article";
    public static final String TYPE_LOCATION = "location";
    public static final String TYPE_WEBVIEW = "webview";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_GALLERY = "gallery";
    public static final String TYPE_RECIPE_SUGGESTION = "recipe_suggestion";
    public static final String TYPE_APP_NAVI = "appnavi";

    /**
     * These are the format values that getSpan and isFullScreen match with case-sensitive equals.
     * FORMAT_LINE matches neither check, so a "line" item gets SPAN_FULL and isFullScreen returns
     * false.
     */
    public static final String FORMAT_40 = "40";
    public static final String FORMAT_60 = "60";
    public static final String FORMAT_LINE = "line";
    public static final String FORMAT_SCREEN = "screen";

    public static final int SPAN_40 = 2;
    public static final int SPAN_60 = 3;
    public static final int SPAN_FULL = 5;

    // Common attributes of all business data concerning Konsole
    @PrimaryKey
    private long id;
    /**
     * setCommonData fills sort and ver together with id. sort arrives through Integer.valueOf and
     * is stored as a primitive int.
     */
    private int sort;
    private long ver;

    private String datatyp;

    private String format; // hint for automatic, size-relevant box sizes: 40,60,screen

    private String title;
    private String subtitle; // this is optional
    private String txt;

    private String audio;

    private String img;
    /**
     * This is a boxed Long, so unlike id it can be null when no reference is set.
     */
    private Long id_ref;

    private String ref; // hint for navigation

    /**
     * getApp_user_typ hands back the list held by the object, so adding to that list changes this
     * object's data. On a managed object this has to happen inside a Realm write transaction.
     */
    private RealmList<RealmInteger> app_user_typ;

    private String header;

    /**
     * gallery and video hold plain strings, not links to the Gallery or Video Realm classes.
     */
    private String gallery;
    private String video;

    /**
     * These are linked RecipeLite rows; as with app_user_typ, the getter returns the list held by
     * the object.
     */
    private RealmList<RecipeLite> recipes;

    private String upload_title;

    public HomeObject() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public RealmList<RealmInteger> getApp_user_typ() {
        return realmGet$app_user_typ();
    }

    public String getAudio() {
        return realmGet$audio();
    }

    public String getDatatyp() {
        return realmGet$datatyp();
    }

    public String getFormat() {
        return realmGet$format();
    }

    public String getGallery() {
        return realmGet$gallery();
    }

    public String getHeader() {
        return realmGet$header();
    }

    public long getId() {
        return realmGet$id();
    }

    public Long getId_ref() {
        return realmGet$id_ref();
    }

    public String getImg() {
        return realmGet$img();
    }

    public RealmList<RecipeLite> getRecipes() {
        return realmGet$recipes();
    }

    public String getRef() {
        return realmGet$ref();
    }

    public int getSort() {
        return realmGet$sort();
    }

    /**
     * Maps format to a span: "60" gives SPAN_60 = 3 and "40" gives SPAN_40 = 2. Null, empty,
     * "screen", "line" or any other value falls through to SPAN_FULL = 5.
     */
    public int getSpan() {

        // The isNotEmpty check keeps equals from being called on a null format, which would throw
        // NullPointerException; an empty format also skips both tests.
        if(StringUtils.isNotEmpty(realmGet$format())) {
            if (realmGet$format().equals(FORMAT_60)) {
                return SPAN_60;
            } else if (realmGet$format().equals(FORMAT_40)) {
                return SPAN_40;
            }
        }

        return SPAN_FULL;
    }

    public String getSubtitle() {
        return realmGet$subtitle();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public String getTxt() {
        return realmGet$txt();
    }

    public String getUpload_title() {
        return realmGet$upload_title();
    }

    public long getVer() {
        return realmGet$ver();
    }

    public String getVideo() {
        return realmGet$video();
    }

    /**
     * Returns true only for exactly "screen", and the isNotEmpty guard makes a null format return
     * false instead of throwing. A full-screen item still gets SPAN_FULL from getSpan.
     */
    public boolean isFullScreen() {
        return StringUtils.isNotEmpty(realmGet$format()) && realmGet$format().equals(FORMAT_SCREEN);
    }

    public void setApp_user_typ(RealmList<RealmInteger> app_user_typ) {
        realmSet$app_user_typ(app_user_typ);
    }

    public void setAudio(String audio) {
        realmSet$audio(audio);
    }

    /**
     * Copies only id, version and sort from the server record; datatyp, format, the texts and the
     * media fields keep their old values and must be set separately. Realm rejects writes to the
     * primary key of a managed object, so call this before the instance is copied into Realm.
     */
    @Override
    public void setCommonData(KonsoleServerData kod) {
        realmSet$id(kod.getID());
        realmSet$ver(kod.getVersion());
        realmSet$sort(Integer.valueOf(kod.getSort()));
    }

    public void setDatatyp(String datatyp) {
        realmSet$datatyp(datatyp);
    }

    public void setFormat(String format) {
        realmSet$format(format);
    }

    public void setGallery(String gallery) {
        realmSet$gallery(gallery);
    }

    public void setHeader(String header) {
        realmSet$header(header);
    }

    public void setId(long id) {
        realmSet$id(id);
    }

    public void setId_ref(Long id_ref) {
        realmSet$id_ref(id_ref);
    }

    public void setImg(String img) {
        realmSet$img(img);
    }

    public void setRecipes(RealmList<RecipeLite> recipes) {
        realmSet$recipes(recipes);
    }

    public void setRef(String ref) {
        realmSet$ref(ref);
    }

    public void setSort(int sort) {
        realmSet$sort(sort);
    }

    public void setSubtitle(String subtitle) {
        realmSet$subtitle(subtitle);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setTxt(String txt) {
        realmSet$txt(txt);
    }

    public void setUpload_title(String upload_title) {
        realmSet$upload_title(upload_title);
    }

    public void setVer(long ver) {
        realmSet$ver(ver);
    }

    public void setVideo(String video) {
        realmSet$video(video);
    }

    /**
     * Uses the title as the display text, so the result is null when no title is set.
     */
    @Override
    public String toString() {
        return realmGet$title();
    }

    public String getDateTime() {
        return "";
    }

    public String getPubDate() {
        return "pubdate_missing";
    }

    @Override
    public RealmList realmGet$app_user_typ() {
        return app_user_typ;
    }

    @Override
    public String realmGet$audio() {
        return audio;
    }

    @Override
    public String realmGet$datatyp() {
        return datatyp;
    }

    @Override
    public String realmGet$format() {
        return format;
    }

    @Override
    public String realmGet$gallery() {
        return gallery;
    }

    @Override
    public String realmGet$header() {
        return header;
    }

    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public Long realmGet$id_ref() {
        return id_ref;
    }

    @Override
    public String realmGet$img() {
        return img;
    }

    @Override
    public RealmList realmGet$recipes() {
        return recipes;
    }

    @Override
    public String realmGet$ref() {
        return ref;
    }

    @Override
    public int realmGet$sort() {
        return sort;
    }

    @Override
    public String realmGet$subtitle() {
        return subtitle;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$txt() {
        return txt;
    }

    @Override
    public String realmGet$upload_title() {
        return upload_title;
    }

    @Override
    public long realmGet$ver() {
        return ver;
    }

    @Override
    public String realmGet$video() {
        return video;
    }

    @Override
    public void realmSet$app_user_typ(RealmList app_user_typ) {
        this.app_user_typ = app_user_typ;
    }

    @Override
    public void realmSet$audio(String audio) {
        this.audio = audio;
    }

    @Override
    public void realmSet$datatyp(String datatyp) {
        this.datatyp = datatyp;
    }

    @Override
    public void realmSet$format(String format) {
        this.format = format;
    }

    @Override
    public void realmSet$gallery(String gallery) {
        this.gallery = gallery;
    }

    @Override
    public void realmSet$header(String header) {
        this.header = header;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$id_ref(Long id_ref) {
        this.id_ref = id_ref;
    }

    @Override
    public void realmSet$img(String img) {
        this.img = img;
    }

    @Override
    public void realmSet$recipes(RealmList recipes) {
        this.recipes = recipes;
    }

    @Override
    public void realmSet$ref(String ref) {
        this.ref = ref;
    }

    @Override
    public void realmSet$sort(int sort) {
        this.sort = sort;
    }

    @Override
    public void realmSet$subtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$txt(String txt) {
        this.txt = txt;
    }

    @Override
    public void realmSet$upload_title(String upload_title) {
        this.upload_title = upload_title;
    }

    @Override
    public void realmSet$ver(long ver) {
        this.ver = ver;
    }

    @Override
    public void realmSet$video(String video) {
        this.video = video;
    }
}
