/*
 * Draws a numeric code field from a mask in which '#' is a digit slot and '-' is a separator. It
 * takes digits from key events and from the soft keyboard's input connection. The constructor
 * reads styled attributes, measures the largest digit glyph and applies the mask. onMeasure and
 * onDraw walk the same mask, so the drawn slots match the measured width. Typed digits live in one
 * shared StringBuilder that onKeyDown and deleteLast edit and report to the CodeListener. While
 * focused and attached, a Handler runnable toggles the cursor state every 300 ms.
 */
package com.welvator.common.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.welvator.common.R;
import com.welvator.common.utils.view.input.DeleteDetectingInputConnection;

public class EnterCodeView extends View implements View.OnFocusChangeListener {
	/**
	 * Entered digits, kept no longer than digitCount: onKeyDown refuses extra digits and setMask
	 * truncates when the mask shrinks.
	 */
	private final StringBuilder value = new StringBuilder();
	/**
	 * Mask holding only '#' and '-' characters after setMask sanitizes it, or null when setMask
	 * was given null.
	 */
	private String mask;
	/**
	 * Number of '#' slots in the mask; it caps how many digits onKeyDown accepts.
	 */
	private int digitCount;
	private CodeListener listener;

	private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect charBounds = new Rect();

	/**
	 * Holds NONE, OUTLINE_CURSOR or SOLID_CURSOR. onDraw highlights the current slot only in the
	 * solid state, so alternating the two cursor states makes it blink.
	 */
	private int cursorState;
	private Handler handler;
	/**
	 * Flips between outline and solid and reposts itself 300 ms later; removing pending callbacks
	 * first keeps a single chain alive. When cursorState is NONE it stops rescheduling but still
	 * invalidates once, which clears the highlight.
	 */
	private Runnable cursorBlinker = new Runnable() {
		@Override
		public void run() {
			if (cursorState != NONE) {
				cursorState = cursorState == OUTLINE_CURSOR
						? SOLID_CURSOR
						: OUTLINE_CURSOR;
				handler.removeCallbacks(this);
				handler.postDelayed(this, 300);
			}

			invalidate();
		}
	};

	private int underlineFocusedColor;
	private int underlineColor;

	private float underlinePadding;
	private float underlineSpacing;
	private float underlineHeight;
	private float underlineHeightFocused;

	/**
	 * Width and height of the largest digit glyph at the paint's text size, so every slot gets the
	 * same box whichever digit it holds.
	 */
	private PointF digitSize;

	private float dashWidth;
	private float dashHeight;

	private float charPadding;

	private static final char MASK_DIGIT = '#';
	private static final char MASK_DASH = '-';

	private static final int NONE = 0;
	private static final int OUTLINE_CURSOR = 1;
	private static final int SOLID_CURSOR = 2;

	public EnterCodeView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EnterCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		setFocusableInTouchMode(true);
		setOnFocusChangeListener(this);

		handler = new Handler();

		final DisplayMetrics metrics = getResources().getDisplayMetrics();

		float defaultTextSize =
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, metrics);
		float defaultUnderlineSpacing =
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
		float defaultUnderlineHeight =
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
		float defaultUnderlinePadding =
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);
		float defaultDashWidth =
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, metrics);
		float defaultDashHeight =
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics);
		float defaultCharPadding =
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics);

		int defaultTextColor = Color.BLACK;
		int defaultUnderlineColor = Color.LTGRAY;
		int defaultUnderlineFocusedColor = Color.DKGRAY;



		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.EnterCodeView);

		int textColor = ta.getColor(R.styleable.EnterCodeView_code_text_color, defaultTextColor);
		float textSize =
				ta.getDimension(R.styleable.EnterCodeView_code_text_size, defaultTextSize);

		underlineFocusedColor = defaultUnderlineFocusedColor;
		underlineColor = defaultUnderlineColor;

		underlineColor = ta.getColor(R.styleable.EnterCodeView_code_underline_color,
				underlineColor);
		underlineFocusedColor = ta.getColor(R.styleable.EnterCodeView_code_underline_color_focused,
				underlineFocusedColor);

		underlineHeight = ta.getDimension(R.styleable.EnterCodeView_code_underline_height,
				defaultUnderlineHeight);
		// The focused height falls back to the unfocused height read just above, so the order of
		// these two reads matters.
		underlineHeightFocused = ta.getDimension(R.styleable.EnterCodeView_code_underline_height_focused,
				underlineHeight);

		underlinePadding =
				ta.getDimension(R.styleable.EnterCodeView_code_underline_padding, defaultUnderlinePadding);
		underlineSpacing =
				ta.getDimension(R.styleable.EnterCodeView_code_underline_spacing, defaultUnderlineSpacing);

		dashWidth = ta.getDimension(R.styleable.EnterCodeView_code_dash_width, defaultDashWidth);
		dashHeight =
				ta.getDimension(R.styleable.EnterCodeView_code_dash_height, defaultDashHeight);

		charPadding =
				ta.getDimension(R.styleable.EnterCodeView_code_char_padding, defaultCharPadding);

		String maskString = ta.getString(R.styleable.EnterCodeView_code_mask);
		String initialValue = ta.getString(R.styleable.EnterCodeView_code_value);

		ta.recycle();



		underlinePaint.setStyle(Paint.Style.FILL);
		underlinePaint.setColor(underlineColor);

		dashPaint.setStyle(Paint.Style.FILL);
		dashPaint.setColor(textColor);

		textPaint.setColor(textColor);
		textPaint.setTextSize(textSize);

		// Measured once here from the paint configured just above; every later layout and draw
		// relies on this size.
		digitSize = measureLargestChar(textPaint, "0123456789");

		// The initial value is appended as given, unlike setValue which keeps only '0' to '9';
		// setMask below then trims it to the digit count.
		if (initialValue != null) {
			value.append(initialValue);
		}

		// The fallback mask gives six digit slots split by one dash.
		if (TextUtils.isEmpty(maskString)) {
			maskString = "###-###";
		}

		setMask(maskString);
	}

	public void setListener(CodeListener listener) {
		this.listener = listener;
	}

	/**
	 * Keeps only '#' and '-' and counts the '#' slots, so "## ##-#" becomes "####-#" with five
	 * digits. It then cuts the value to that count and requests layout, because the width depends
	 * on the mask.
	 */
	public void setMask(String mask) {
		if (mask != null) {
			StringBuilder sanitizedMask = new StringBuilder();

			digitCount = 0;

			for (int i = 0; i < mask.length(); i++) {
				char c = mask.charAt(i);
				if (c == MASK_DIGIT || c == MASK_DASH) {
					sanitizedMask.append(c);
				}

				if (c == MASK_DIGIT) {
					digitCount++;
				}
			}

			this.mask = sanitizedMask.toString();
		} else {
			this.mask = null;
			this.digitCount = 0;
		}

		if (value.length() > digitCount) {
			value.setLength(digitCount);
			value.trimToSize();
		}

		requestLayout();
		invalidate();
	}

	/**
	 * Replaces the value with only the ASCII digits of the argument, so "12-34a" becomes "1234";
	 * null leaves it empty.
	 */
	public void setValue(String value) {
		this.value.setLength(0);

		if (value != null) {
			for (int i = 0, length = value.length(); i < length; i++) {
				char c = value.charAt(i);
				if (c >= '0' && c <= '9') {
					this.value.append(c);
				}
			}
		}
	}

	public String getValue() {
		return value.toString();
	}

	/**
	 * Shows the soft keyboard and takes focus. It then restarts the blink chain from the solid
	 * state so the cursor shows at once.
	 */
	public void startInput() {
		InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);

		requestFocus();

		cursorState = SOLID_CURSOR;
		handler.removeCallbacks(cursorBlinker);
		handler.post(cursorBlinker);

		invalidate();
	}

	/**
	 * Takes the maximum bounds width and the maximum height separately over the characters, so the
	 * width may come from one digit and the height from another.
	 */
	private static PointF measureLargestChar(TextPaint textPaint, String chars) {
		PointF size = new PointF(0, 0);
		Rect bounds = new Rect();

		for (int i = 0, length = chars.length(); i < length; i++) {
			textPaint.getTextBounds(chars, i, i + 1, bounds);
			float w = bounds.width();
			float h = bounds.height();
			if (w > size.x) {
				size.x = w;
			}
			if (h > size.y) {
				size.y = h;
			}
		}

		return size;
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Super runs for its side effects, but its result is ignored: every event on an enabled
		// view is consumed.
		super.onTouchEvent(event);

		if (!isEnabled()) {
			return false;
		}


		requestFocus();

		// Only ACTION_DOWN opens the keyboard, so the move and up events of the same gesture do
		// not show it again.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			startInput();
		}

		return true;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// The wrapper's callback routes deletions reported by the keyboard to deleteLast, the same
		// path that KEYCODE_DEL takes in onKeyDown.
		InputConnection inputConnection = new DeleteDetectingInputConnection(this, () -> deleteLast());

		outAttrs.actionLabel = null;
		// Requests a numeric keyboard whose action key is Done.
		outAttrs.inputType =
				InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
		outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;

		return inputConnection;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		if (!isEnabled()) {
			return false;
		}

		if (keyCode == KeyEvent.KEYCODE_DEL) {
			deleteLast();
		} else if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			// Digits past digitCount are dropped. keyCode - KEYCODE_0 gives 0 to 9, which
			// append(int) adds as its decimal text.
			if (value.length() < digitCount) {
				value.append(keyCode - KeyEvent.KEYCODE_0);
				if (listener != null) {
					listener.onCodeChanged(value.toString());
				}
				invalidate();
			}
		}

		// Enter submits the current value whether or not every slot is filled; the event reaches
		// super in every case.
		if (keyCode == KeyEvent.KEYCODE_ENTER && listener != null) {
			listener.onCodeSubmitted(value.toString());
		}
		return super.onKeyDown(keyCode, keyEvent);
	}

	/**
	 * Removes the last digit and reports the shorter value; on an empty value nothing changes and
	 * no listener is called.
	 */
	private void deleteLast() {
		if (value.length() > 0) {
			value.deleteCharAt(value.length() - 1);
			if (listener != null) {
				listener.onCodeChanged(value.toString());
			}
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the padding plus, for each digit slot, the widest digit with charPadding on
		// both sides, for each dash the dash width with both paddings, and one underlineSpacing
		// between neighbours. For mask "###-###" with digit 12, padding 4, dash 16 and spacing 4,
		// that is 6*20 + 24 + 6*4 = 168 plus the horizontal padding.
		float width = getPaddingLeft() + getPaddingRight();
		float height;

		int length = mask != null ? mask.length() : 0;

		if (length > 0) {
			int digitCount = 0;
			int dashCount = 0;

			for (int i = 0; i < length; i++) {
				char c = mask.charAt(i);
				if (c == MASK_DIGIT) {
					digitCount++;
				} else if (c == MASK_DASH) {
					dashCount++;
				}
			}

			width += digitCount * (digitSize.x + charPadding * 2);
			width += dashCount * (dashWidth + charPadding * 2);

			int charCount = digitCount + dashCount;

			if (charCount > 1) {
				width += underlineSpacing * (charCount - 1);
			}
		}

		// Height stacks the digit height, the underline gap and the unfocused underline height
		// inside the vertical padding.
		height = getPaddingTop() + getPaddingBottom()
				+ digitSize.y + underlinePadding + underlineHeight;

		width = resolveSize(widthMeasureSpec, width);
		height = resolveSize(heightMeasureSpec, height);

		setMeasuredDimension((int) width, (int) height);
	}

	/**
	 * Takes the spec first and the desired size second. AT_MOST clamps to the spec, EXACTLY uses
	 * the spec, and any other mode uses the desired size truncated to int.
	 */
	private int resolveSize(int measureSpec, float defaultSize) {
		int specSize = MeasureSpec.getSize(measureSpec);
		switch (MeasureSpec.getMode(measureSpec)) {
			case MeasureSpec.AT_MOST:
				return (int) Math.min(defaultSize, specSize);
			case MeasureSpec.UNSPECIFIED:
				return (int) defaultSize;
			case MeasureSpec.EXACTLY:
				return (int) specSize;
			default:
				return (int) defaultSize;
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int viewHeight = getHeight();

		int length = mask != null ? mask.length() : 0;

		if (length > 0) {
			// Digits hang from the top padding and underlines sit on the bottom padding, so any
			// height beyond the measured one widens the gap between them.
			float startY = getPaddingTop();
			float endY = viewHeight - getPaddingBottom();
			float startX = getPaddingLeft();
			float startUnderlineY = endY;
			float charWidth = digitSize.x + charPadding * 2;
			// Centers the dashes vertically in the area above the underline and its gap.
			float dashStartY = startY + (
					viewHeight - startY - getPaddingBottom() - underlineHeight - underlinePadding) / 2
					- dashHeight / 2;
			// The cursor marks the next empty slot; once every slot is filled it stays on the last
			// one, so 6 digits in 6 slots give index 5.
			int cursorPosition = value.length();

			if (cursorPosition >= digitCount) {
				cursorPosition = digitCount - 1;
			}

			for (int i = 0, charIndex = 0; i < length; i++) {
				char c = mask.charAt(i);

				if (c == MASK_DIGIT) {
					float height;

					// Only the slot under the cursor gets the focused colour and height, and only
					// while focused and in the solid phase. The shared paint's colour is set again
					// for every slot.
					if (isFocused() && charIndex == cursorPosition && cursorState == SOLID_CURSOR) {
						underlinePaint.setColor(underlineFocusedColor);
						height = underlineHeightFocused;
					} else {
						underlinePaint.setColor(underlineColor);
						height = underlineHeight;
					}

					canvas.drawRect(startX, startUnderlineY - height,
							startX + charWidth, startUnderlineY, underlinePaint);

					if (charIndex < value.length()) {
						String character = String.valueOf(value.charAt(charIndex));

						float characterWidth = textPaint.measureText(character, 0, 1);
						textPaint.getTextBounds(character, 0, 1, charBounds);

						// Centers the glyph's advance width in the slot horizontally, and centers
						// its ink bounds within the digitSize.y band below the top padding.
						canvas.drawText(character, startX + charWidth / 2 - characterWidth / 2,
								startY + digitSize.y / 2 + charBounds.height() / 2f - charBounds.bottom,
								textPaint);
					}

					// Advances by the same widths that onMeasure sums, keeping drawing aligned
					// with the measured size.
					startX += charWidth + underlineSpacing;
					charIndex++;
				} else if (c == MASK_DASH) {
					canvas.drawRect(startX + charPadding, dashStartY,
							startX + charPadding + dashWidth, dashStartY + dashHeight,
							dashPaint);
					startX += dashWidth + charPadding * 2 + underlineSpacing;
				}
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			cursorState = SOLID_CURSOR;
			handler.removeCallbacks(cursorBlinker);
			handler.post(cursorBlinker);
			invalidate();
		} else {
			cursorState = NONE;
			handler.removeCallbacks(cursorBlinker);
			invalidate();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Resumes blinking after reattach only if it was running. onDetachedFromWindow cancels the
		// blink without changing cursorState, and that field is what this check reads.
		if (cursorState != NONE) {
			handler.removeCallbacks(cursorBlinker);
			handler.post(cursorBlinker);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(cursorBlinker);
		super.onDetachedFromWindow();
	}

	/**
	 * onCodeChanged fires after each added or removed digit; onCodeSubmitted fires on Enter with
	 * whatever has been typed.
	 */
	public interface CodeListener {
		void onCodeChanged(String code);

		void onCodeSubmitted(String code);
	}
}
