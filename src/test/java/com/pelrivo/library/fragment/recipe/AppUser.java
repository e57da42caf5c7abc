package com.pelrivo.library.fragment.recipe;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivity;
import com.pelrivo.library.activity.SplashActivity;
import com.pelrivo.library.data.v2.Category;
import com.pelrivo.library.data.v2.Cook;
import com.pelrivo.library.data.v2.Duration;
import com.pelrivo.library.data.v2.IngredientGroup;
import com.pelrivo.library.data.v2.StainAid;
import com.pelrivo.library.data.v2.StainColor;
import com.pelrivo.library.data.v2.StainMaterial;
import com.pelrivo.library.data.v2.StainSource;
import com.pelrivo.library.data.v2.home.HomeObject;
import com.pelrivo.library.data.v2.recipe.PopularRecipe;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.fragment.AppStart;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.RealmModel;


/**
 * What a user does in the recipe tests: opens the app from the launcher (stub server up first),
 * taps through it and logs in through the app's own dialogs.
 */
public final class AppUser {

    private AppUser() {
    }

    /** A returning user opens the app: launcher, then MainActivity with Home and its content. */
    public static MainActivity launch() throws InterruptedException {
        PreferencesHelper.set(RuntimeEnvironment.getApplication(), "first_start", false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AppStart.idle();
        Intent main = shadowOf(splash).getNextStartedActivity();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The content the recipe screens read: every feed has arrived.
        for (Class<? extends RealmModel> feed : Arrays.asList(HomeObject.class, Recipe.class, PopularRecipe.class,
                Category.class, Cook.class, Duration.class, IngredientGroup.class,
                StainSource.class, StainMaterial.class, StainColor.class, StainAid.class)) {
            AppStart.waitFor(() -> KonsoleDataManager.getInstance().getRealm().where(feed).count() > 0);
        }
        AppStart.waitFor(() -> KonsoleDataManager.getInstance().getRealm().where(Recipe.class).count() == 3);
        return activity;
    }

    /** Taps the view with this id on the screen and returns the screen shown then. */
    public static Fragment tap(MainActivity activity, int id) {
        find(activity, id).performClick();
        AppStart.idle();
        return activity.getCurrentFragment();
    }

    /** The view with this id on the screen shown (hidden screens of the tabs keep their views). */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(MainActivity activity, int id) {
        View screen = activity.getCurrentFragment() == null ? null : activity.getCurrentFragment().getView();
        View view = screen == null ? null : screen.findViewById(id);
        return (T) (view != null ? view : activity.findViewById(id));
    }

    /** The view with this id on the screen shown, scrolled up as far as it goes, clear of the bars below. */
    public static View scrolledTo(MainActivity activity, int id) {
        View view = find(activity, id);
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getRootView().getHeight()), true);
        return view;
    }

    /** Taps row {@code position} of a list on the screen, as laid out there. */
    public static void tapRow(ListView list, int position) {
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position); // scrolls the row into view
            AppStart.idle();
        }
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        AppStart.idle();
    }

    /** The texts of a list's rows (the TextView with this id in each row). */
    public static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** The app's latest alert dialog (login chooser, login). */
    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Answers the login/register chooser the app has just shown: "Anmelden", then the login
     * dialog with these credentials; waits until the app holds the profile of that account.
     */
    public static void logInThroughChooser(String email, String password) throws InterruptedException {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        AlertDialog login = dialog();
        ((EditText) login.findViewById(R.id.et_email_fragment_profile)).setText(email);
        ((EditText) login.findViewById(R.id.et_pw_fragment_profile_form)).setText(password);
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.waitFor(() -> Application.getProfileHelper().isLoggedIn()
                && PreferencesHelper.getString(RuntimeEnvironment.getApplication(), "email", "").equals(email));
    }
}
