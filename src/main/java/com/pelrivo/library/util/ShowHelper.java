/*
 * Works out which show this app build belongs to by checking the application package name for
 * fixed substrings. It also supplies the show title used in tracking. Each method is static and
 * reads the package name again on every call.
 */
package com.pelrivo.library.util;

import com.pelrivo.library.Application;

public class ShowHelper {


    private static final String SHOW_ARD_BUFFET = "ard_buffet";
    private static final String SHOW_TITLE_ARD_BUFFET = "ARD-Buffet";

    private static final String SHOW_KAFFEE_ODER_TEE = "kaffeeodertee";
    private static final String SHOW_TITLE_KAFFEE_ODER_TEE = "Kaffee oder Tee";

    /**
     * Any package without "ard_buffet" gets the Kaffee oder Tee title, even one that matches
     * neither show.
     */
    public static String getTrackingShowTitle() {
        if (isARDBuffet()) {
            return "ARD-Buffet";
        } else {
            return SHOW_TITLE_KAFFEE_ODER_TEE;
        }
    }

    public static boolean isARDBuffet() {
        return Application.getInstance().getPackageName().contains(SHOW_ARD_BUFFET);
    }

    public static boolean isKaffeeOderTee() {
        return Application.getInstance().getPackageName().contains(SHOW_KAFFEE_ODER_TEE);
    }

    /**
     * Returns a constant true, so tracking guards that call it always pass.
     */
    public static boolean hasTracking() {
        return true;
    }
}
