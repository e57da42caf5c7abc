/*
 * Holds one wall post with name and txt strings and a timestamp in epoch seconds, formats that
 * time for display and orders posts by it.
 */
package com.pelrivo.library.server;

import androidx.annotation.NonNull;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class WallPost implements Comparable<WallPost> {
    private Long ts;
    public String name;
    public String txt;

    public String getDate() {
        StringBuilder result = new StringBuilder();
        // A null ts gives an empty string.
        if (ts != null) {
            // ts is in seconds and Joda expects milliseconds, hence the factor 1000; the zone and
            // the weekday names come from the device defaults.
            DateTime dateTime = new DateTime(ts * 1000L);
            // The date is only shown when it differs from the current one
            if (!dateTime.toLocalDate().equals(LocalDate.now())) {
                result.append(dateTime.toString("E, dd.MM.yyyy"));
                result.append("\n");
            }
            result.append(dateTime.toString("HH.mm"));
            result.append(" Uhr");
        }
        return result.toString();
    }

    @Override
    public int compareTo(@NonNull WallPost o) {
        // Sorts ascending by timestamp; both posts need a non-null ts for this to work.
        return ts.compareTo(o.ts);
    }
}
