package com.pelrivo.library.server;

/**
 * Comments on a recipe.
 */
public class GetRecipeWallResponse {
    public int error;       // Error code, 0 on success
    public WallPost[] data;
}
