// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_library_server_CookingEventRealmProxyInterface
// (the interface CookingEvent implements): the accessors the model class provides.
package io.realm;

import com.pelrivo.library.server.EventParticipant;

/**
 * Field accessors of CookingEvent.
 */
public interface com_pelrivo_library_server_CookingEventRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    String realmGet$descr();

    /**
     * Accessor of the stored field.
     */
    String realmGet$errDescr();

    /**
     * Accessor of the stored field.
     */
    int realmGet$error();

    /**
     * Accessor of the stored field.
     */
    long realmGet$eventId();

    /**
     * Accessor of the stored field.
     */
    EventParticipant realmGet$host();

    /**
     * Accessor of the stored field.
     */
    boolean realmGet$isAlreadyExisting();

    /**
     * Accessor of the stored field.
     */
    String realmGet$location();

    /**
     * Accessor of the stored field.
     */
    RealmList realmGet$participants();

    /**
     * Accessor of the stored field.
     */
    Long realmGet$recipeId();

    /**
     * Accessor of the stored field.
     */
    String realmGet$title();

    /**
     * Accessor of the stored field.
     */
    Long realmGet$ts();

    /**
     * Accessor of the stored field.
     */
    Integer realmGet$userCnt();

    /**
     * Accessor of the stored field.
     */
    void realmSet$descr(String value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$errDescr(String value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$error(int value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$eventId(long value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$host(EventParticipant value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$isAlreadyExisting(boolean value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$location(String value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$participants(RealmList value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$recipeId(Long value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$title(String value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$ts(Long value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$userCnt(Integer value);
}
