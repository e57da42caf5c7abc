package com.pelrivo.library.listitem;

/**
 * The view types of the app's lists. Each list has its own nested enum: a constant's
 * {@code ordinal()} is the view type a row reports, and {@code values().length} is the number of
 * view types the list's adapter is built with.
 */
public final class ListItemType {

    private ListItemType() {
    }

    /**
     * Rows of the navigation drawer. The plain menu row comes first (view type 0), so rows that
     * borrow it (cook book, shopping list, stain help) also fit adapters with one view type.
     */
    public enum DRAWER_LIST {
        DRAWER_MENU_ITEM,
        DRAWER_HEADER
    }

    /**
     * Tiles of the home grid: a full-screen tile (view type 0) and the regular tile (view type 1).
     */
    public enum HOME_GRID {
        FULL_SCREEN,
        DEFAULT
    }

    /**
     * Rows of the flat shopping list: one ingredient row type.
     */
    public enum SHOPPING_LIST {
        INGREDIENT
    }

    /**
     * Rows of the stain help form: the choice rows and the result rows.
     */
    public enum STAIN_HELP_LIST {
        STAIN_HELP_ITEM,
        STAIN_HELP_RESULT
    }
}
