// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_library_data_v2_home_RecipeLiteRealmProxyInterface
// (the interface RecipeLite implements): the accessors the model class provides.
package io.realm;


/**
 * Field accessors of RecipeLite.
 */
public interface com_pelrivo_library_data_v2_home_RecipeLiteRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    Long realmGet$recipeId();

    /**
     * Accessor of the stored field.
     */
    String realmGet$txt();

    /**
     * Accessor of the stored field.
     */
    void realmSet$recipeId(Long recipeId);

    /**
     * Accessor of the stored field.
     */
    void realmSet$txt(String txt);
}
