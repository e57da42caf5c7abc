package com.pelrivo.library.server;

import android.text.format.DateFormat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * A map location, or a group of locations when grpCnt is above 1. In that case the grpArea fields
 * give the group's borders.
 */
public class Location {
    private Long 	locationId;
    private String 	txt;	// Location name
    private String 	doc;	// Location info
    private String 	src;	// Data source
    private double 	lat;
    private double 	lon;
    private Double 	grpAreaLatN;	// Northern border of the group area
    private Double 	grpAreaLonW;	// Western border of the group area
    private Double 	grpAreaLatS;	// Southern border of the group area
    private Double 	grpAreaLonE;	// Eastern border of the group area
    private Long createTs;          // Location creation time stamp
    private String 	user_name;
    private String 	img;
    private String video;

    public Marker marker;

    // number of locations in this group
    private int 	grpCnt = 1;

    @Override
    public boolean equals(Object o) {
        if(o != null && o instanceof Location) {
            Location l = (Location) o;
            // Two locations match on the same server id or on the same group count. Either way
            // they also need exactly equal coordinates and the same title. Example: two locations
            // with a null id and grpCnt 1, at the same lat/lon and with the same title, are equal.
            return (locationId != null && locationId.equals(l.locationId) //(server side) ID equals
                 || this.grpCnt == l.grpCnt) //(local) group assignment equals
                && this.lat == l.lat && this.lon == l.lon //coordinates equal
                && ((this.txt == null && l.txt == null) || (this.txt != null && this.txt.equals(l.txt))); //title equals (or both are NULL)
        }

        return false;
    }

    //WARNING: overriding equals without overriding hashCode breaks: Map, Set, collection::contains(..)
    //btw: equal objects must have an identical hashCode
    @Override
    public int hashCode() {
        // Uses the integer parts of the coordinates, which equal locations always share.
        // Example: lat 52.5 and lon 13.4 give 52 + 13 = 65.
        return (int) lat + (int) lon;
    }

    public int getCount() {
        return grpCnt;
    }

    public String getDateTime() {
        String dateTime = "";
        // A null createTs gives an empty string. Otherwise the seconds are scaled by 1000 to
        // milliseconds and shown in the device's default time zone.
        if(createTs != null) {
            Calendar c = Calendar.getInstance(Locale.GERMANY);
            c.setTimeInMillis(createTs * 1000L);
            dateTime = DateFormat.format("dd.MM.yyyy, HH:mm", c).toString();
            dateTime += " Uhr";
        }
        return dateTime;
    }

    /**
     * The group borders are unboxed here, so they must be set before these getters are called.
     */
    public double getGroupLatN() {
        return grpAreaLatN;
    }

    public double getGroupLatS() {
        return grpAreaLatS;
    }

    public double getGroupLonE() {
        return grpAreaLonE;
    }

    public double getGroupLonW() {
        return grpAreaLonW;
    }

    public String getImageURL() {
        return this.img;
    }

    public String getImgUrl() {
        return img;
    }

    public double getLatitude() {
        return this.lat;
    }

    public Long getLocationID() {
        return locationId;
    }

    public double getLongitude() {
        return this.lon;
    }

    public LatLng getPosition() {
        return new LatLng(lat, lon);
    }

    public String getSource() {
        return src;
    }

    public String getText() {
        return this.doc;
    }

    public String getTitle() {
        return this.txt;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getVideoURL() {
        return this.video;
    }

    public String getVideoUrl() {
        return video;
    }

    public boolean hasVideo() {
        return StringUtils.isNotEmpty(video);
    }

    public boolean isGroup() {
        return grpCnt > 1;
    }

    @Override
    public String toString() {
        // Shows the hash of locationId, or grpCnt when there is no id, followed by the
        // coordinates.
        return "ID:" + ((locationId != null) ? locationId.hashCode() : grpCnt) + " lat:" + this.lat + " lon:" + this.lon;
    }
}
