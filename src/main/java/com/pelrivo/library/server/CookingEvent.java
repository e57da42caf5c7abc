/*
 * Holds one cooking event, its host and its list of participants as a Realm-stored object. Each
 * public getter and setter goes through a realmGet$/realmSet$ method of the generated proxy
 * interface instead of touching the field itself. An instance that is a RealmObjectProxy subclass
 * can therefore serve values through its own overrides, while a plain instance reads and writes
 * the fields below. getDate turns the stored epoch-seconds timestamp into display text and is the
 * only method with logic of its own.
 */
package com.pelrivo.library.server;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.com_pelrivo_library_server_CookingEventRealmProxyInterface;

import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

public class CookingEvent extends RealmObject implements com_pelrivo_library_server_CookingEventRealmProxyInterface {
    private long	eventId;	// Cooking event id
    private String	descr;		// Cooking event description
    private String  title;   		// Title
    private String  location;   	// Location
    private Long    ts;         		// date time Timestamp in UNIX epoch seconds.
    /**
     * Nullable id of the recipe linked to this event; a boxed Long, so an absent value stays null
     * rather than 0.
     */
    private Long recipeId;
    /**
     * Error code sent with the event; errDescr holds the matching text.
     */
    private int error;
    /**
     * Has no public getter or setter; it is reached only through realmGet$/realmSet$, and the
     * constructor sets it to true.
     */
    private boolean isAlreadyExisting;
    private String errDescr;
    private EventParticipant host;
    /**
     * Boxed, so it may be null when the count was not sent.
     */
    private Integer userCnt;
    private RealmList<EventParticipant> participants;

    public CookingEvent() {
        // A proxy instance must get its Realm context injected before any accessor runs, so this
        // comes first in the constructor.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Set through the proxy setter rather than the field, so a proxy instance records the
        // value in its own storage.
        realmSet$isAlreadyExisting(true);
    }

    public String getDate() {
        String ret = "";
        // A null timestamp makes getDate return the empty string instead of failing on unboxing.
        if(realmGet$ts() != null) {
            // Turns epoch seconds into the milliseconds Joda expects; for example, ts 1500 gives
            // 1,500,000 ms. The DateTime uses Joda's default time zone.
            DateTime t = new DateTime(realmGet$ts()*1000L);
            // With Locale.GERMANY the E field prints a German weekday abbreviation, followed by
            // day, month, year and hour.minute.
            ret = DateTimeFormat.forPattern("E, dd.MM.yyyy, HH.mm").withLocale(Locale.GERMANY).print(t);
            // The German word for o'clock is added after the time.
            ret += " Uhr";
        }
        return ret;
    }

    public String getDescr() {
        return realmGet$descr();
    }

    public String getErrDescr() {
        return realmGet$errDescr();
    }

    public int getError() {
        return realmGet$error();
    }

    public long getEventId() {
        return realmGet$eventId();
    }

    public EventParticipant getHost() {
        return realmGet$host();
    }

    public String getLocation() {
        return realmGet$location();
    }

    public RealmList<EventParticipant> getParticipants() {
        return realmGet$participants();
    }

    public Long getRecipeId() {
        return realmGet$recipeId();
    }

    public String getTitle() {
        return realmGet$title();
    }

    public Long getTs() {
        return realmGet$ts();
    }

    public Integer getUserCnt() {
        return realmGet$userCnt();
    }

    public void setDescr(String descr) {
        realmSet$descr(descr);
    }

    public void setErrDescr(String errDescr) {
        realmSet$errDescr(errDescr);
    }

    public void setError(int error) {
        realmSet$error(error);
    }

    public void setEventId(long eventId) {
        realmSet$eventId(eventId);
    }

    public void setHost(EventParticipant host) {
        realmSet$host(host);
    }

    public void setLocation(String location) {
        realmSet$location(location);
    }

    public void setParticipants(RealmList<EventParticipant> participants) {
        realmSet$participants(participants);
    }

    public void setRecipeId(Long recipeId) {
        realmSet$recipeId(recipeId);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setTs(Long ts) {
        realmSet$ts(ts);
    }

    public void setUserCnt(Integer userCnt) {
        realmSet$userCnt(userCnt);
    }

    @Override
    public String realmGet$descr() {
        return descr;
    }

    @Override
    public String realmGet$errDescr() {
        return errDescr;
    }

    @Override
    public int realmGet$error() {
        return error;
    }

    @Override
    public long realmGet$eventId() {
        return eventId;
    }

    @Override
    public EventParticipant realmGet$host() {
        return host;
    }

    @Override
    public boolean realmGet$isAlreadyExisting() {
        return isAlreadyExisting;
    }

    @Override
    public String realmGet$location() {
        return location;
    }

    /**
     * Typed as a raw RealmList to match the proxy interface; getParticipants hands it back as
     * RealmList<EventParticipant> through an unchecked conversion.
     */
    @Override
    public RealmList realmGet$participants() {
        return participants;
    }

    @Override
    public Long realmGet$recipeId() {
        return recipeId;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public Long realmGet$ts() {
        return ts;
    }

    @Override
    public Integer realmGet$userCnt() {
        return userCnt;
    }

    @Override
    public void realmSet$descr(String value) {
        this.descr = value;
    }

    @Override
    public void realmSet$errDescr(String value) {
        this.errDescr = value;
    }

    @Override
    public void realmSet$error(int value) {
        this.error = value;
    }

    @Override
    public void realmSet$eventId(long value) {
        this.eventId = value;
    }

    @Override
    public void realmSet$host(EventParticipant value) {
        this.host = value;
    }

    @Override
    public void realmSet$isAlreadyExisting(boolean value) {
        this.isAlreadyExisting = value;
    }

    @Override
    public void realmSet$location(String value) {
        this.location = value;
    }

    @Override
    public void realmSet$participants(RealmList value) {
        this.participants = value;
    }

    @Override
    public void realmSet$recipeId(Long value) {
        this.recipeId = value;
    }

    @Override
    public void realmSet$title(String value) {
        this.title = value;
    }

    @Override
    public void realmSet$ts(Long value) {
        this.ts = value;
    }

    @Override
    public void realmSet$userCnt(Integer value) {
        this.userCnt = value;
    }
}
