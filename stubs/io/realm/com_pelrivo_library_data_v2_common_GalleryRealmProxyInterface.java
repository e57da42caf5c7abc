// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_library_data_v2_common_GalleryRealmProxyInterface
// (the interface Gallery implements): the accessors the model class provides.
package io.realm;


/**
 * Field accessors of Gallery.
 */
public interface com_pelrivo_library_data_v2_common_GalleryRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    Integer realmGet$h();

    /**
     * Accessor of the stored field.
     */
    String realmGet$url();

    /**
     * Accessor of the stored field.
     */
    Integer realmGet$w();

    /**
     * Accessor of the stored field.
     */
    void realmSet$h(Integer h);

    /**
     * Accessor of the stored field.
     */
    void realmSet$url(String url);

    /**
     * Accessor of the stored field.
     */
    void realmSet$w(Integer w);
}
