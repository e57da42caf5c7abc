package com.pelrivo.library.data.v2;

import com.pelrivo.library.data.v2.recipe.Ingredient;
import com.pelrivo.library.server.EventIngredient;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Objects;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One ingredient on the shopping list. The group is where it came from: a recipe (groupID = recipe
 * id, groupName = recipe title) or a cooking event (groupID = event id).
 */
public class ShoppingList extends RealmObject {

    private static final String TAG = ShoppingList.class.getSimpleName();

    /**
     * Last id handed out. Ids grow with the clock, so rows added after a restart never reuse one.
     */
    private static long lastId;

    @PrimaryKey
    private long id;
    private long ingredientID;
    private long groupID;
    private String ingredientName;
    private String groupName;
    private String amount;
    private String unit;
    private Boolean checked;

    public ShoppingList() {
    }

    /**
     * A new, unchecked row for an ingredient of a recipe.
     *
     * @param groupID   the recipe id
     * @param groupName the recipe title
     * @param ing       the ingredient
     * @param amount    the amount, already scaled to the wanted number of persons
     */
    public ShoppingList(long groupID, String groupName, Ingredient ing, String amount) {
        this.id = nextId();
        this.ingredientID = ing.getId() != null ? ing.getId() : 0L;
        this.groupID = groupID;
        this.ingredientName = ing.getTxt();
        this.groupName = groupName;
        this.amount = amount;
        this.unit = ing.getUnit();
        this.checked = false;
    }

    /**
     * A new, unchecked row for an ingredient the user brings to a cooking event.
     *
     * @param groupID   the event id
     * @param groupName the name shown for the event
     * @param ing       the event's ingredient
     */
    public ShoppingList(long groupID, String groupName, EventIngredient ing) {
        this.id = nextId();
        this.ingredientID = ing.ingredientId;
        this.groupID = groupID;
        this.ingredientName = ing.txt;
        this.groupName = groupName;
        this.amount = ing.amount;
        this.unit = ing.unit;
        this.checked = false;
    }

    private static synchronized long nextId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return lastId;
    }

    /**
     * Adds an amount of the same ingredient to this one, e.g. "250" + "0,5" gives "250,5" (numbers
     * written as {@link DecimalFormat} "#.####" writes them). Amounts that are not numbers are
     * joined with " + ".
     *
     * @param other the amount to add
     */
    public void add(String other) {
        if (other == null || other.trim().isEmpty()) {
            return;
        }
        if (amount == null || amount.trim().isEmpty()) {
            amount = other;
            return;
        }
        DecimalFormat df = new DecimalFormat("#.####");
        try {
            double sum = parse(df, amount) + parse(df, other);
            amount = df.format(sum);
        } catch (ParseException e) {
            amount = amount + " + " + other;
        }
    }

    private static double parse(DecimalFormat df, String text) throws ParseException {
        String trimmed = text.trim();
        java.text.ParsePosition pos = new java.text.ParsePosition(0);
        Number number = df.parse(trimmed, pos);
        if (number == null || pos.getIndex() != trimmed.length()) {
            throw new ParseException(text, pos.getErrorIndex());
        }
        return number.doubleValue();
    }

    /**
     * The same ingredient in the same unit (the name decides for ingredients without an id), so
     * the amounts of equal rows can be added up.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ShoppingList)) {
            return false;
        }
        ShoppingList other = (ShoppingList) obj;
        if (ingredientID != other.ingredientID || !Objects.equals(unit, other.unit)) {
            return false;
        }
        return ingredientID != 0 || Objects.equals(ingredientName, other.ingredientName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ingredientID, unit, ingredientID != 0 ? null : ingredientName);
    }

    public long getId() {
        return id;
    }

    public long getIngredientID() {
        return ingredientID;
    }

    public long getGroupID() {
        return groupID;
    }

    public String getIngredientName() {
        return ingredientName;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getAmount() {
        return amount;
    }

    public String getUnit() {
        return unit;
    }

    /**
     * @return true when ticked off; a row without a value counts as not ticked
     */
    public boolean isChecked() {
        return checked != null && checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
