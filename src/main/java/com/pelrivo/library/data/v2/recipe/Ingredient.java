/*
 * Realm-stored ingredient line holding its text, amount and unit as strings, plus optional id and
 * group id.
 */
package com.pelrivo.library.data.v2.recipe;

import io.realm.RealmObject;

import org.apache.commons.lang3.StringUtils;

public class Ingredient extends RealmObject {
    // region realm fields ============================================================================
    private String txt;
    private Integer id;
    private Integer idGrp;
    private String amount;
    private String unit;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdGrp() {
        return idGrp;
    }

    public void setIdGrp(Integer idGrp) {
        this.idGrp = idGrp;
    }

    /**
     * Null text reads as an empty string, which lets Recipe.satisfyFilter call toLowerCase on
     * every item.
     */
    public String getTxt() {
        return this.txt != null ? this.txt : "";
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    /**
     * Null and empty both come back as an empty string; Recipe.saveToShoppingList parses this
     * value as a number and keeps it unchanged when parsing fails.
     */
    public String getAmount() {
        return StringUtils.isNotEmpty(this.amount) ? this.amount : "";
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getUnit() {
        return this.unit != null ? this.unit : "";
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
