// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_library_data_v2_home_HomeObjectRealmProxyInterface
// (the interface HomeObject implements): the accessors the model class provides.
package io.realm;


/**
 * Field accessors of HomeObject.
 */
public interface com_pelrivo_library_data_v2_home_HomeObjectRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    RealmList realmGet$app_user_typ();

    /**
     * Accessor of the stored field.
     */
    String realmGet$audio();

    /**
     * Accessor of the stored field.
     */
    String realmGet$datatyp();

    /**
     * Accessor of the stored field.
     */
    String realmGet$format();

    /**
     * Accessor of the stored field.
     */
    String realmGet$gallery();

    /**
     * Accessor of the stored field.
     */
    String realmGet$header();

    /**
     * Accessor of the stored field.
     */
    long realmGet$id();

    /**
     * Accessor of the stored field.
     */
    Long realmGet$id_ref();

    /**
     * Accessor of the stored field.
     */
    String realmGet$img();

    /**
     * Accessor of the stored field.
     */
    RealmList realmGet$recipes();

    /**
     * Accessor of the stored field.
     */
    String realmGet$ref();

    /**
     * Accessor of the stored field.
     */
    int realmGet$sort();

    /**
     * Accessor of the stored field.
     */
    String realmGet$subtitle();

    /**
     * Accessor of the stored field.
     */
    String realmGet$title();

    /**
     * Accessor of the stored field.
     */
    String realmGet$txt();

    /**
     * Accessor of the stored field.
     */
    String realmGet$upload_title();

    /**
     * Accessor of the stored field.
     */
    long realmGet$ver();

    /**
     * Accessor of the stored field.
     */
    String realmGet$video();

    /**
     * Accessor of the stored field.
     */
    void realmSet$app_user_typ(RealmList app_user_typ);

    /**
     * Accessor of the stored field.
     */
    void realmSet$audio(String audio);

    /**
     * Accessor of the stored field.
     */
    void realmSet$datatyp(String datatyp);

    /**
     * Accessor of the stored field.
     */
    void realmSet$format(String format);

    /**
     * Accessor of the stored field.
     */
    void realmSet$gallery(String gallery);

    /**
     * Accessor of the stored field.
     */
    void realmSet$header(String header);

    /**
     * Accessor of the stored field.
     */
    void realmSet$id(long id);

    /**
     * Accessor of the stored field.
     */
    void realmSet$id_ref(Long id_ref);

    /**
     * Accessor of the stored field.
     */
    void realmSet$img(String img);

    /**
     * Accessor of the stored field.
     */
    void realmSet$recipes(RealmList recipes);

    /**
     * Accessor of the stored field.
     */
    void realmSet$ref(String ref);

    /**
     * Accessor of the stored field.
     */
    void realmSet$sort(int sort);

    /**
     * Accessor of the stored field.
     */
    void realmSet$subtitle(String subtitle);

    /**
     * Accessor of the stored field.
     */
    void realmSet$title(String title);

    /**
     * Accessor of the stored field.
     */
    void realmSet$txt(String txt);

    /**
     * Accessor of the stored field.
     */
    void realmSet$upload_title(String upload_title);

    /**
     * Accessor of the stored field.
     */
    void realmSet$ver(long ver);

    /**
     * Accessor of the stored field.
     */
    void realmSet$video(String video);
}
