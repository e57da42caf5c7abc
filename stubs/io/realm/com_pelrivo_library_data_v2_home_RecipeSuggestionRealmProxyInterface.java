// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_library_data_v2_home_RecipeSuggestionRealmProxyInterface
// (the interface RecipeSuggestion implements): the accessors the model class provides.
package io.realm;


/**
 * Field accessors of RecipeSuggestion.
 */
public interface com_pelrivo_library_data_v2_home_RecipeSuggestionRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    String realmGet$categories();

    /**
     * Accessor of the stored field.
     */
    Integer realmGet$difficulty();

    /**
     * Accessor of the stored field.
     */
    long realmGet$id();

    /**
     * Accessor of the stored field.
     */
    int realmGet$recipeId();

    /**
     * Accessor of the stored field.
     */
    long realmGet$ver();

    /**
     * Accessor of the stored field.
     */
    void realmSet$categories(String categories);

    /**
     * Accessor of the stored field.
     */
    void realmSet$difficulty(Integer difficulty);

    /**
     * Accessor of the stored field.
     */
    void realmSet$id(long id);

    /**
     * Accessor of the stored field.
     */
    void realmSet$recipeId(int recipeId);

    /**
     * Accessor of the stored field.
     */
    void realmSet$ver(long ver);
}
