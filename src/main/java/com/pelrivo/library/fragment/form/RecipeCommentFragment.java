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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.android.library.widget.TextView;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.data.v2.recipe.Recipe;
import com.pelrivo.library.server.ServerAPIManager;
import com.pelrivo.library.server.ServerResponse;
import com.pelrivo.tools.library.widgets.IFragmentData;
import com.pelrivo.tools.library.widgets.OnBackPressedListener;

import androidx.core.view.ViewCompat;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecipeCommentFragment extends Fragment implements View.OnClickListener, IFragmentData, OnBackPressedListener
{
	private EditText	editText;
	private TextView	btnComment;
	private boolean canSend;
	
	private Recipe	recipe;
	
	
	/**
	 * The recipe lives only in this field, not in the arguments Bundle, so it comes only from here
	 * or from onSetData().
	 */
	public static RecipeCommentFragment getInstance(Recipe recipe)
	{
		RecipeCommentFragment fragment = new RecipeCommentFragment();
		fragment.recipe = recipe;
		return fragment;
	}
	
	
	@Override
	public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
	{
		// A nextAnim of 0 means no animation resource; returning null leaves the default
		// transition.
		if (nextAnim != 0)
		{
			Animation animation = AnimationUtils.loadAnimation(getContext(), nextAnim);
			
			animation.setAnimationListener(new Animation.AnimationListener()
			{
				// Holds the value read with ViewCompat.getTranslationZ() at start so that ViewCompat.setTranslationZ() can put it back at the
				// end; only the entering fragment is touched.
				private float mOldTranslationZ;
				
				
				@Override
				public void onAnimationEnd(Animation animation)
				{
					if (getView() != null && enter)
					{
						ViewCompat.setTranslationZ(getView(), mOldTranslationZ);
					}
				}
				
				@Override
				public void onAnimationRepeat(Animation animation)
				{
				}
				
				@Override
				public void onAnimationStart(Animation animation)
				{
					if (getView() != null && enter)
					{
						mOldTranslationZ = ViewCompat.getTranslationZ(getView());
						ViewCompat.setTranslationZ(getView(), 100.0f);
					}
				}
			});
			
			return animation;
		}
		
		return null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = inflater.inflate(R.layout.activity_recipe_comment, container, false);
		
		editText = (EditText) view.findViewById(R.id.et_recipe_comment);
		
		View cancel_btn = view.findViewById(R.id.form_cancel_btn);
		
		cancel_btn.setOnClickListener(this);
		view.findViewById(R.id.form_comment_btn).setOnClickListener(this);
		
		btnComment = (TextView) view.findViewById(R.id.tv_comment_btn);
		// Starts dimmed to match canSend being false until the text watcher first runs.
		btnComment.setAlpha(0.5f);
		
		return view;
	}
	
	@Override
	public void onSetData(Object... data)
	{
		// Expects a Recipe at index 0; an empty array throws ArrayIndexOutOfBoundsException, and
		// another type throws ClassCastException.
		recipe = (Recipe) data[0];
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// Added here because editText is only assigned in onCreateView().
		editText.addTextChangedListener(textWatcher);
	}
	
	@Override
	public boolean onBackPressed()
	{
		hideKeyboard();
		((MainActivityBase) getActivity()).closeFullscreenFormFragment();
		// Returning true marks the back press as handled.
		return true;
	}
	
	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.form_comment_btn)
		{
			String comment = editText.getText().toString();
			// Taps are ignored while canSend is false. afterTextChanged() sets it, a send clears it
			// until its answer is in, and a failed send sets it again while text is there.
			if (canSend)
			{
				String authKey = PreferencesHelper.getString(getContext(), "authkey");
				
				// When StringUtils.isNotEmpty() rejects the stored key, no request is sent and the user sees nothing.
				if (StringUtils.isNotEmpty(authKey))
				{
					canSend = false;
					ServerAPIManager
							.getInstance(getContext())
							.postOnRecipeWall(authKey, recipe.getId(), comment, postOnWallResponse);
				}
			}
		}
		else
		{
			// Any other clicked view, here the cancel button, clears the text and closes without
			// sending.
			editText.setText("");
			onBackPressed();
		}
	}
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// With no focused view, a null window token is passed.
		imm.hideSoftInputFromWindow((getActivity().getCurrentFocus() == null ? null : getActivity().getCurrentFocus().getWindowToken()), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	Callback<ServerResponse> postOnWallResponse = new Callback<ServerResponse>()
	{
		@Override
		public void onFailure(Call<ServerResponse> call, Throwable t)
		{
			if (!isAdded()) return;
			canSend = editText.length() > 0;
			Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
		}
		
		@Override
		public void onResponse(Call<ServerResponse> call, Response<ServerResponse> response)
		{
			// Only a present body with error 0 counts as success; a missing body gets the same
			// toast as a network failure. A form closed in the meantime is not closed again.
			if (!isAdded()) return;
			if (response.body() != null && response.body().error == 0)
			{
				editText.setText("");
				if (!isHidden()) onBackPressed();
			}
			else
			{
				canSend = editText.length() > 0;
				Toast.makeText(getActivity(), getString(R.string.server_request_error), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	private TextWatcher textWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{
		
		}
		
		@Override
		public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
		{
		
		}
		
		@Override
		public void afterTextChanged(Editable editable)
		{
			// Here canSend and the button's alpha change together, so the dim button shows
			// that sending is disabled.
			if(StringUtils.isNotEmpty(editText.getText().toString()))
			{
				canSend = true;
				btnComment.setAlpha(1f);
			}
			else
			{
				canSend = false;
				btnComment.setAlpha(0.5f);
			}
			
		}
	};
}
