/*
 * Single-screen editor for the note attached to one recipe. The note is read from
 * LocalDocumentStore when the recipe is set (getInstance or onSetData) and shown by updateView
 * once the view exists; typing enables the save button. Saving writes the trimmed text to the
 * local store, queues a UserStoreSync record in Realm describing an insert, update or delete, and
 * asks the activity to sync. Either button then closes the fullscreen form through onBackPressed.
 */
package com.pelrivo.library.fragment.form;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.data.library.KonsoleDataManager;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.cloudant.LocalDocumentStore;
import com.pelrivo.library.data.v2.UserStoreSync;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.server.RecipeNote;
import com.pelrivo.library.util.ProfileHelper;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import io.realm.Realm;

import org.apache.commons.lang3.StringUtils;

public class NoteFormFragment extends Fragment implements View.OnClickListener, IFragmentData, OnBackPressedListener {

    private EditText editText;
    private Recipe recipe;
    /**
     * Store key for the note, used in string form.
     */
    private long recipeId;
    /**
     * Last loaded or saved note; written back into the editor by updateView and after every click.
     */
    private String recipeNote;
    private boolean viewCreated;
    /**
     * False after updateView refills the editor and true after any edit; the note button saves
     * only while true.
     */
    private boolean canSave;
    private TextView btnSave;

    /**
	 * Creates a note form for the given recipe
     * @param recipe
	 * @return NoteFormFragment
	 */
	public static NoteFormFragment getInstance(Recipe recipe) {
		// The note is read from the store when the instance is made; recipe must be non-null,
		// since getId is called on it.
		NoteFormFragment fragment = new NoteFormFragment();
        fragment.recipe = recipe;
        fragment.recipeId = recipe.getId();
		fragment.recipeNote = LocalDocumentStore.getInstance().getRecipeNote(String.valueOf(fragment.recipeId));
        return fragment;
	}

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getActivity().getCurrentFocus();
        // A null window token is passed when nothing has focus.
        imm.hideSoftInputFromWindow(view == null ? null : view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		return inflater.inflate(R.layout.activity_note, container, false);
	}

    @Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
		// Same z-raising behaviour as the form base class: an entering view is drawn at
		// translation Z 100 during the animation, then restored.
		if (nextAnim != 0) {
			Animation animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
            animation.setAnimationListener(new Animation.AnimationListener() {
                private float mOldTranslationZ;

                @Override
                public void onAnimationStart(Animation animation) {
                    if (getView() != null && enter) {
                        mOldTranslationZ = ViewCompat.getTranslationZ(getView());
                        ViewCompat.setTranslationZ(getView(), 100f);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    if (getView() != null && enter) {
                        ViewCompat.setTranslationZ(getView(), mOldTranslationZ);
                    }
                }
                @Override public void onAnimationRepeat(Animation animation) { }

            });
			return animation;
		} else {
			return null;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewCreated = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		editText = view.findViewById(R.id.et_note_activity_note);
        view.findViewById(R.id.form_cancel_btn).setOnClickListener(this);
        view.findViewById(R.id.form_note_btn).setOnClickListener(this);
        btnSave = view.findViewById(R.id.tv_add_note_activity_note);
        editText.addTextChangedListener(textWatcher);
        // Set before updateView so it fills the editor.
        viewCreated = true;
		updateView();
	}

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any change, including the setText in updateView, enables saving; updateView resets
            // this right after its own change.
            canSave = true;
            btnSave.setAlpha(1f);
        }
    };

    /**
     * Shows the current note and resets the save button state
     */
    private void updateView(){
        if (viewCreated) {
            // setText fires the watcher, which sets canSave true, so the reset below must come
            // after it to leave saving disabled.
            editText.setText(recipeNote);
            canSave = false;
            btnSave.setAlpha(0.5f);
        }
    }

    @Override
    public boolean onBackPressed() {
        hideKeyboard();
        ((MainActivityBase)getActivity()).closeFullscreenFormFragment();
        return true;
    }

    @Override
    public void onSetData(Object... data) {
        //set new/updated recipe
        recipe = (Recipe) data[0];
        // data[0] must be a Recipe; the note is reloaded and shown if the view exists.
        recipeId = recipe.getId();
        recipeNote = LocalDocumentStore.getInstance().getRecipeNote(String.valueOf(recipeId));
        updateView();
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.form_note_btn && canSave) {
            final String oldNote = recipeNote;
            // Trimmed, so a note of only spaces counts as empty and is queued as a delete.
            final String newNote = editText.getText().toString().trim();
            recipeNote = newNote;
            LocalDocumentStore.getInstance().setRecipeNote(String.valueOf(recipeId), newNote);

            //use realm transaction to queue the edited note for syncing
            KonsoleDataManager.getInstance().getRealm().executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RecipeNote noteToSync = new RecipeNote(String.valueOf(recipeId), newNote);
                    String recipeNoteString = new Gson().toJson(noteToSync, RecipeNote.class);
                    String action = ProfileHelper.Action.I.toString();
                    // Action choice: old "a", new "b" gives U; old empty, new "b" gives I; any
                    // empty new note gives D with an empty payload.
                    if (StringUtils.isNotEmpty(oldNote) && StringUtils.isNotEmpty(newNote)) {
                        action = ProfileHelper.Action.U.toString();
                    } else if (StringUtils.isEmpty(newNote)) {
                        action = ProfileHelper.Action.D.toString();
                        recipeNoteString = "";
                    }

                    // The sync row is written inside this Realm transaction, after the local store
                    // already holds the new note.
                    realm.copyToRealm(new UserStoreSync(
                            ProfileHelper.SyncType.RECIPE_NOTES.label,
                            noteToSync.getSyncDid(),
                            action,
                            recipeNoteString
                    ));
                }
            });
            ((MainActivityBase)getActivity()).putUserStoreSync();
        }

        // Puts the stored note back, so unsaved edits are dropped when save did not run.
        editText.setText(recipeNote);

        //finally back to previous fragment or activity
        onBackPressed();

    }
}
