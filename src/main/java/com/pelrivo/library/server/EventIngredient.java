/*
 * Holds one ingredient of an event; it counts as required when no participant is assigned, and as
 * mine only when that participant's me flag is 1.
 */
package com.pelrivo.library.server;

public class EventIngredient {
    public long ingredientId;
    public String txt;
    public String amount;
    public String unit;
    public EventParticipant user;
    public String host;

    public boolean amIBringing() {
        return user != null &&  user.getMe() != null && user.getMe() == 1;
    }

    public boolean isRequired() {
        return user == null;
    }
}
