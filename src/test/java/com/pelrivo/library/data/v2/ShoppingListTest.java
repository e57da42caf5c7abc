/*
 * Unit tests, without Android, of how shopping-list rows compare and how amounts combine when
 * equal rows from different recipes are merged. Rows are equal when ingredient id and unit match,
 * whatever their recipe or amount. add sums numeric amounts and otherwise joins the texts.
 */
package com.pelrivo.library.data.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelrivo.library.data.v2.recipe.Ingredient;

import org.junit.Test;

/**
 * The "all ingredients" view merges equal shopping-list rows by adding up their amounts.
 */
public class ShoppingListTest {

    /**
     * Builds a row for a recipe named "Rezept" plus its id, around an ingredient with the given
     * id, name and unit. The amount goes to the row, not to the ingredient.
     */
    private static ShoppingList row(long recipeId, int ingredientId, String name, String amount, String unit) {
        Ingredient ingredient = new Ingredient();
        ingredient.setId(ingredientId);
        ingredient.setTxt(name);
        ingredient.setUnit(unit);
        return new ShoppingList(recipeId, "Rezept " + recipeId, ingredient, amount);
    }

    @Test
    public void sameIngredientInTheSameUnitIsEqualAcrossRecipes() {
        assertEquals(row(1, 5, "Mehl", "200", "g"), row(2, 5, "Mehl", "100", "g"));
        assertFalse(row(1, 5, "Mehl", "200", "g").equals(row(2, 5, "Mehl", "1", "kg")));
        assertFalse(row(1, 5, "Mehl", "200", "g").equals(row(1, 6, "Zucker", "200", "g")));
    }

    @Test
    public void amountsAreAddedAndTextsJoined() {
        ShoppingList flour = row(1, 5, "Mehl", "200", "g");
        // 200 plus 150 gives "350", with no decimals.
        flour.add("150");
        assertEquals("350", flour.getAmount());

        ShoppingList salt = row(1, 7, "Salz", "etwas", "");
        salt.add("1");
        // A non-numeric amount is kept, and the new one is appended after " + ".
        assertEquals("etwas + 1", salt.getAmount());

        ShoppingList eggs = row(1, 8, "Eier", "", "");
        eggs.add("2");
        // An empty amount takes the added one as it is.
        assertEquals("2", eggs.getAmount());
        assertTrue(eggs.equals(row(3, 8, "Eier", "4", "")));
    }
}
