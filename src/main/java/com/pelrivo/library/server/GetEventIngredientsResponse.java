package com.pelrivo.library.server;

/**
 * Ingredients of an event's recipe, each with the participant who brings it (none when still
 * required).
 */
public class GetEventIngredientsResponse {
    public int error;       // Error code, 0 on success
    public EventIngredient[] data;
}
