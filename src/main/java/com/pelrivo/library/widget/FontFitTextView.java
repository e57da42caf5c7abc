/*
 * Shrinks the text by binary search until it fits the measured content area. refitText runs after
 * every onMeasure, on width changes and on text changes, and a text change first restores the size
 * bounds taken at construction. Each probe sets a size on a private TextPaint copy and calls
 * testSize, which lays the text out and returns -1 when it fits and 1 when it does not. The search
 * writes its results into _maxTextSize and _minTextSize, so a later refit only searches what is
 * left of that range until the text changes again.
 */
package com.pelrivo.library.widget;

import android.content.Context;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

public class FontFitTextView extends AppCompatTextView {
	
	//region Runtime values
	private int            _maxTextSize;
	/**
	 * Lower search bound in pixels. After a search it holds the size applied to the view: the
	 * largest probed size that fit, or the starting minimum if none did.
	 */
	private int            _minTextSize;
	/**
	 * These bounds are captured in initialise, and onTextChanged copies them back before each
	 * refit.
	 */
	private int            _initialMaxTextSize;
	private int            _initialMinTextSize;
	private TextPaint      _paint;
	private RectF          _availableSpaceRect;
	private boolean        _initialized;
	private float          _spacingMult = 1f;
	private float          _spacingAdd  = 0f;
	/**
	 * -1 means no line limit. The field has no initializer, so a value stored by setMaxLines or
	 * setSingleLine while the superclass constructor runs is kept, and 0 means none was stored.
	 */
	private int            _maxLines;
	/**
	 * Content width in pixels, set by refitText and used by testSize as the StaticLayout wrap
	 * width.
	 */
	private int            _widthLimit;
	//endregion
	
	private static final int NO_LINE_LIMIT = -1;
	private              RectF textRect;
	
	public FontFitTextView(Context context) {
		super(context);
		initialise();
	}
	
	private void initialise() {
		this.textRect = new RectF();
		_availableSpaceRect = new RectF();
		_paint = new TextPaint();
		_paint.set(this.getPaint());
		
		_maxTextSize = (int) getTextSize();
		// Example: a 42 px text size, with 8 sp equal to 16 px, gives max 42 and min (int)
		// max(16.8, 16) = 16.
		_minTextSize = (int) Math.max(getTextSize() * 0.4f,
				
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics()));
		// minimum size of 8 sp
		_initialMaxTextSize = _maxTextSize;
		_initialMinTextSize = _minTextSize;
		
		if (_maxLines == 0) {
			_maxLines = NO_LINE_LIMIT;
		}
		// Until this is set, refitText does nothing, which covers any onTextChanged call made
		// while the superclass constructor runs.
		_initialized = true;
	}
	
	public FontFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialise();
	}
	
	public FontFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialise();
	}
	
	private void refitText() {
		if (_initialized) {
			
			// Nothing is done before the view has a measured width.
			if (this.getMeasuredWidth() > 0) {
				// The search narrows the stored size limits themselves
				if ((_maxTextSize - _minTextSize) > 1) {
					_widthLimit = this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
					
					int height = this.getMeasuredHeight() - getPaddingBottom() - getPaddingTop();
					_availableSpaceRect.right = _widthLimit;
					_availableSpaceRect.bottom = height;
					
					// Copies the view's current paint so the typeface and other settings match;
					// only the size is changed on the copy.
					_paint.set(this.getPaint());
					
					while ((_maxTextSize - _minTextSize) > 1) {
						// Example: bounds 16 and 42 probe 29. If it fits, the minimum becomes 29
						// and the next probe is 35; otherwise the maximum becomes 29 and the next
						// probe is 22. The loop stops when the bounds are adjacent.
						int size = (_minTextSize + _maxTextSize) / 2;
						_paint.setTextSize(size);
						int result = testSize(size, _availableSpaceRect);
						if (result >= 0) {
							_maxTextSize = size;
						}
						else {
							_minTextSize = size;
						}
					}
					
					// Applies the lower bound in raw pixels, since all the bounds are pixel
					// values.
					this.setTextSize(TypedValue.COMPLEX_UNIT_PX, _minTextSize);
				}
				
			}
		}
	}
	
	@Override
	public int getMaxLines() {
		// testSize reads the limit through this method, so the value kept here decides between
		// single-line and multi-line measurement.
		return _maxLines;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		refitText();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Height-only changes do not refit.
		if (w != oldw) {
			refitText();
		}
	}
	
	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		// New text gets the full initial range instead of the range left by the previous search.
		_maxTextSize = _initialMaxTextSize;
		_minTextSize = _initialMinTextSize;
		refitText();
	}
	
	@Override
	public void setMaxLines(int max) {
		super.setMaxLines(max);
		// Keeps _maxLines in step with the superclass, so testSize picks the matching measurement.
		_maxLines = max;
	}
	
	@Override
	public void setSingleLine() {
		super.setSingleLine();
		_maxLines = 1;
	}
	
	public int testSize(int pixelSize, RectF availableSpace) {
		// Measures the text as it will be displayed, after any transformation method, so the fit
		// matches the shown characters.
		_paint.setTextSize(pixelSize);
		String text;
		TransformationMethod method = this.getTransformationMethod();
		if (method != null) {
			text = method.getTransformation(this.getText(), this)
			             .toString();
		}
		else {
			text = this.getText()
			           .toString();
		}

		// On one line, the height is the font's line spacing and the width is the unwrapped text
		// width.
		if(getMaxLines() == 1) {
			textRect.bottom = _paint.getFontSpacing();
			textRect.right = _paint.measureText(text);
		}
		else {
			// Wraps at _widthLimit with a spacing multiplier of 1 and no extra spacing. A layout
			// with more lines than the limit fails at once.
			StaticLayout layout = new StaticLayout(text, _paint, _widthLimit, Layout.Alignment.ALIGN_NORMAL, _spacingMult, _spacingAdd, true);

			// Return early if we have more lines
			if (getMaxLines() != NO_LINE_LIMIT && layout.getLineCount() > getMaxLines()) {
				return 1;
			}

			textRect.bottom = layout.getHeight();

			//check if word wrap is valid
			int lineCount = layout.getLineCount();
			int textWidth = -1;
			for (int i = 0; i < lineCount; i++) {
				int lineEndOffset = layout.getLineEnd(i);
				// A break inside the text counts as a failure unless the character before it is a
				// space, hyphen or newline, so words are never split. The end of the final line is
				// not checked.
				if (i < lineCount - 1 && lineEndOffset > 0 && !isValidWordWrap(text.charAt(lineEndOffset - 1), text.charAt(lineEndOffset))) {
					return 1;
				}
				if (textWidth < layout.getLineRight(i) - layout.getLineLeft(i))
					textWidth = (int)layout.getLineRight(i) - (int)layout.getLineLeft(i);
			}

			for (int n = 0; n < layout.getLineCount(); n++) {
				if (textWidth < layout.getLineRight(n) - layout.getLineLeft(n))
					textWidth = (int)layout.getLineRight(n) - (int)layout.getLineLeft(n);
			}
			textRect.right = textWidth;
		}
		
		// Both rects start at the origin, so contains only compares the right and bottom extents.
		textRect.offsetTo(0, 0);
		
		if (availableSpace.contains(textRect)) {
			// may be too small, don't worry we will find the best match
			return -1;
		}
		// else, too big
		return 1;
	}
	
	public boolean isValidWordWrap(char ch1, char ch2) {
		return (ch1 == ' ' || ch1 == '-' || ch1 == '\n');
	}
	
	@Override
	public void setSingleLine(boolean single) {
		super.setSingleLine(single);
		if (single) {
			_maxLines = 1;
		}
		else {
			_maxLines = NO_LINE_LIMIT;
		}
	}
}
