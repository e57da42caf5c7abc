// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_library_data_v2_common_VideoRealmProxyInterface
// (the interface Video implements): the accessors the model class provides.
package io.realm;


/**
 * Field accessors of Video.
 */
public interface com_pelrivo_library_data_v2_common_VideoRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    String realmGet$img();

    /**
     * Accessor of the stored field.
     */
    boolean realmGet$isPlayedBefore();

    /**
     * Accessor of the stored field.
     */
    String realmGet$txt();

    /**
     * Accessor of the stored field.
     */
    String realmGet$url();

    /**
     * Accessor of the stored field.
     */
    void realmSet$img(String img);

    /**
     * Accessor of the stored field.
     */
    void realmSet$isPlayedBefore(boolean isPlayedBefore);

    /**
     * Accessor of the stored field.
     */
    void realmSet$txt(String txt);

    /**
     * Accessor of the stored field.
     */
    void realmSet$url(String url);
}
