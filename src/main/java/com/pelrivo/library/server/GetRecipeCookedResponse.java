/*
 * Server reply for a recipe; cooked() is true only when the cooked field is exactly 1.
 */
package com.pelrivo.library.server;

public class GetRecipeCookedResponse {
    public int error;
    public long recipeId;
    public long cnt;
    public String errDescr;
    private Integer cooked;

    public boolean cooked() {
        return cooked != null && cooked == 1;
    }
}
