/*
 * Stores a person on a cooking event as a Realm object: name, email, a state string and a nullable
 * me flag. Public accessors go through the realmGet$/realmSet$ proxy methods, so a
 * RealmObjectProxy instance can supply the values. The is-methods compare the state against the
 * STATE_ constants, and isMe checks the flag, so each returns false when its value is null.
 */
package com.pelrivo.library.server;

import io.realm.RealmObject;
import io.realm.com_pelrivo_library_server_EventParticipantRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import org.apache.commons.lang3.StringUtils;

public class EventParticipant extends RealmObject implements com_pelrivo_library_server_EventParticipantRealmProxyInterface {
    /**
     * Known values of the state field; isAccepted, isDeclined and isHost compare against these.
     */
    public static final String STATE_READ = "read";
    public static final String STATE_COMING = "coming";
    public static final String STATE_HOSTING ="hosting";
    public static final String STATE_INVITED = "invited";
    public static final String STATE_UNAVAILABLE = "unavailable";
    public static final String STATE_DELETED = "deleted";

    private String name;
    private String email;
    private String state;
    /**
     * Boxed flag; isMe treats only the value 1 as true, and null or any other number as false.
     */
    private Integer me;

    public EventParticipant() {
        // Gives a proxy instance its Realm context before any accessor is used.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getEmail() {
        return realmGet$email();
    }

    public Integer getMe() {
        return realmGet$me();
    }

    public String getName() {
        return realmGet$name();
    }

    public String getState()
    {
        return realmGet$state();
    }

    public boolean isAccepted() {
        // StringUtils.equals is null-safe, so the null check only ends the test early; "coming" is
        // the only value that counts.
        return realmGet$state() != null && StringUtils.equals(realmGet$state(), STATE_COMING);
    }

    public boolean isDeclined() {
        return realmGet$state() != null && (StringUtils.equals(realmGet$state(), STATE_UNAVAILABLE) || StringUtils.equals(realmGet$state(), STATE_UNAVAILABLE));
    }

    public boolean isHost() {
        // True only for the "hosting" state; a host flag on the event itself is held elsewhere.
        return realmGet$state() != null && StringUtils.equals(realmGet$state(), STATE_HOSTING);
    }

    public boolean isMe() {
        // equals(1) boxes the literal, so this compares values and not object identity.
        return realmGet$me() != null && realmGet$me().equals(1);
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public void setMe(Integer me) {
        realmSet$me(me);
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public void setState(String state) {
        realmSet$state(state);
    }

    @Override
    public String realmGet$email() {
        return this.email;
    }

    @Override
    public Integer realmGet$me() {
        return this.me;
    }

    @Override
    public String realmGet$name() {
        return this.name;
    }

    @Override
    public String realmGet$state() {
        return this.state;
    }

    @Override
    public void realmSet$email(String value) {
        this.email = value;
    }

    @Override
    public void realmSet$me(Integer value) {
        this.me = value;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public void realmSet$state(String value) {
        this.state = value;
    }
}
