// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_library_data_v2_common_ImagesRealmProxyInterface
// (the interface Images implements): the accessors the model class provides.
package io.realm;

import com.pelrivo.library.data.v2.common.Gallery;

/**
 * Field accessors of Images.
 */
public interface com_pelrivo_library_data_v2_common_ImagesRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    Gallery realmGet$gallery();

    /**
     * Accessor of the stored field.
     */
    void realmSet$gallery(Gallery gallery);
}
