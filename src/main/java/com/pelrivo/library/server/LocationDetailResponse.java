/*
 * Detail view of one map location as sent by the server: its name, text, media links, position,
 * author and creation time. getDateTime turns the epoch-seconds timestamp into a German-style date
 * string, and getPosition wraps the coordinates for the maps API.
 */
package com.pelrivo.library.server;

import android.text.format.DateFormat;

import com.google.android.gms.maps.model.LatLng;

import java.util.Calendar;
import java.util.Locale;

public class LocationDetailResponse {
    private String txt;	// Location name
    private String doc;	// Location info
    private String img;
    private String video;
    private String src;	// Data source
    private double lat;
    private double lon;
    private String user_name;
    private long createTs;          // Location creation time stamp

    public LocationDetailResponse() {
    }

    public long getCreateTs() {
        return createTs;
    }

    public String getDateTime(){
        Calendar c = Calendar.getInstance(Locale.GERMANY);
        // Turns seconds into milliseconds; for example, 60 becomes 60,000. There is no null check,
        // so a missing timestamp stays 0 and is still formatted.
        c.setTimeInMillis(createTs * 1000L);
        // The Calendar uses the device's default time zone; the locale has no effect on this
        // all-numeric pattern.
        String dateTime = DateFormat.format("dd.MM.yyyy, HH:mm", c).toString();
        dateTime += " Uhr";
        return dateTime;

    }
    public String getImgUrl(){return img;}
    public double getLatitude(){return this.lat;}
    public double getLongitude(){return this.lon;}
    public LatLng getPosition(){return new LatLng(lat, lon);}
    public String getSource() {
        return src;
    }
    public String getText(){return this.doc;}
    public String getTitle(){return this.txt;}
    public String getUser_name(){return user_name;}
    public String getVideoUrl() {return this.video;}
}
