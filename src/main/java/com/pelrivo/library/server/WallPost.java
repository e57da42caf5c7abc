package com.pelrivo.library.server;

import androidx.annotation.NonNull;

import p.b.a.b;
import p.b.a.l_2;

public class WallPost implements Comparable<WallPost> {
    private Long ts;
    public String name;
    public String txt;

    public String getDate() {
        StringBuilder result = new StringBuilder();
        // Without ts the result is an empty string.
        if (ts != null) {
            b dateTime = new b(ts * 1000L);
            // The date is only shown when it differs from the current one
            if (!dateTime.z().equals(l_2.h())) {
                result.append(dateTime.o("E, dd.MM.yyyy"));
                result.append("\n");
            }
            result.append(dateTime.o("HH.mm"));
            result.append(" Uhr");
        }
        return result.toString();
    }

    @Override
    public int compareTo(@NonNull WallPost o) {
        // Posts order by ts ascending; both posts need a non-null ts.
        return ts.compareTo(o.ts);
    }
}
