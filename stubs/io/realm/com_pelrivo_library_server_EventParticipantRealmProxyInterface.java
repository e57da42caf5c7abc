// Stand-in for the Realm annotation processor's generated io.realm.com_pelrivo_library_server_EventParticipantRealmProxyInterface
// (the interface EventParticipant implements): the accessors the model class provides.
package io.realm;


/**
 * Field accessors of EventParticipant.
 */
public interface com_pelrivo_library_server_EventParticipantRealmProxyInterface {

    /**
     * Accessor of the stored field.
     */
    String realmGet$email();

    /**
     * Accessor of the stored field.
     */
    Integer realmGet$me();

    /**
     * Accessor of the stored field.
     */
    String realmGet$name();

    /**
     * Accessor of the stored field.
     */
    String realmGet$state();

    /**
     * Accessor of the stored field.
     */
    void realmSet$email(String value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$me(Integer value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$name(String value);

    /**
     * Accessor of the stored field.
     */
    void realmSet$state(String value);
}
