package com.pelrivo.library.server;

import org.joda.time.DateTime;

/**
 * Plain, non-Realm summary of one event from the user's side. state, canceled and host are read
 * through the is... helpers.
 */
public class CookingEventLight  {
    private long	eventId;	    // Cooking event id
    private String  title;   		// Title
    private String	state;	   		// ["invited"|"coming"|"unavailable"]: the user's state for this event.
    private String  location;   	// Location
    private Long    ts;
    private Integer canceled;
    private Integer host;

    public Integer getCanceled() {
        return canceled;
    }

    public String getDate() {
        // getTs() returns null for a null ts, so it is only called after this null check. A null ts gives an empty
        // string.
        if(ts != null) {
            // getTs() already returns milliseconds, so no further scaling is needed here.
            return new DateTime(getTs()).toString("E, dd.MM.yyyy, HH.mm") + " Uhr";
        }
        return "";
    }

    public long getEventId() {
        return eventId;
    }

    public Integer getHost() {
        return host;
    }

    public String getLocation() {
        return location;
    }

    public String getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public Long getTs() {
        return ts == null ? null : ts * 1000L; //convert from seconds to ms
    }

    /**
     * A null state is neither accepted nor declined, and "invited" gives false for both.
     */
    public boolean isAccepted() {
        return state != null && state.equals("coming");
    }

    /**
     * canceled and host are 0/1 flags. Null, or any value other than 1, counts as false.
     */
    public boolean isCanceled() {
        return canceled != null && canceled == 1;
    }

    public boolean isDeclined() {
        return state != null && state.equals("unavailable");
    }

    public boolean isHosting() {
        return host != null && host == 1;
    }

    public void setCanceled(Integer canceled) {
        this.canceled = canceled;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public void setHost(Integer host) {
        this.host = host;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTs(Long ts) {
        this.ts = ts;
    }
}
