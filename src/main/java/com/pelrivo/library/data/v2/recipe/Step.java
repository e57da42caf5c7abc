/*
 * Realm-stored recipe step with a number label and text, the label kept as a string.
 */
package com.pelrivo.library.data.v2.recipe;

import io.realm.RealmObject;

public class Step extends RealmObject {
    // region realm fields ============================================================================
    private String nr;
    private String txt;

    public String getNr() {
        return this.nr;
    }

    public void setNr(String nr) {
        this.nr = nr;
    }

    public String getTxt() {
        return this.txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    /**
     * True only when nr parses as a positive int: "3" gives true, while "0", "-2", "3a" and null
     * give false, null through the check and non-numbers through the caught exception.
     */
    public boolean isNumeric() {
        boolean ret = false;

        try {
            if (this.nr != null && Integer.parseInt(this.nr) > 0) {
                ret = true;
            }
        } catch (NumberFormatException er) {
            ret = false;
        }

        return ret;
    }
}
