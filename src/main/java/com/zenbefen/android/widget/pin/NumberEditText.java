/*
 * Numeric text field that switches between integer and decimal entry, limits digit counts through
 * DecimalInputFilter, and reports its parsed float to a ValueChangedListener. Each edit goes
 * through textWatcher, which notifies the listener at once and delays validateValue by 700 ms,
 * restarting the delay on every change. Focus loss, back or enter, and the key listener run
 * validation at once. validateValue clamps to minValue and maxValue only when forcedMinMax is set.
 * Programmatic rewrites detach textWatcher first, so they neither schedule validation nor fire the
 * listener through it. The pin update methods pick decimal mode for VIRTUAL pins and integer mode
 * otherwise.
 */
package com.zenbefen.android.widget.pin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.badoo.mobile.util.WeakHandler;
import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.Pin;
import com.zenbefen.android.model.SplitPin;
import com.zenbefen.android.model.enums.PinType;
import com.zenbefen.android.model.widget.OnePinWidget;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.settings.InputField;
import com.zenbefen.android.util.FormatUtils;
import com.zenbefen.android.util.NumberParser;
import com.zenbefen.android.widget.ThemeChangeListener;
import com.zenbefen.android.widget.themed.drawable.EditTextBackgroundDrawable;

import org.apache.commons.lang3.ArrayUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NumberEditText extends AppCompatEditText implements ThemeChangeListener {

	public static interface ValueChangedListener {

		/**
		 * Callback to inform about change of value.
		 *
		 * @param view     source number view
		 * @param newValue new value
		 */
		void onValueChanged(NumberEditText view, float newValue);

	}

	/**
	 * Integer format shared by integer mode and by setValue(float) for whole numbers, so it must
	 * not be given fraction digits.
	 */
	private DecimalFormat defaultFormat = FormatUtils.createIntegerFormat();
	/**
	 * Either defaultFormat itself in integer mode or a fresh decimal format made by
	 * applyDecimalInput; used for every text the widget writes and for the hint.
	 */
	private DecimalFormat currentFormat;

	/**
	 * Read from the type attribute; 1 makes getValue pass maxValue instead of minValue to the
	 * parser and makes roundToInteger add 0.5 instead of subtracting it.
	 */
	private int type = 0;
	private boolean decimalMode = false;
	/**
	 * Adds the signed flag to the input type in both modes; read from the signed attribute, true
	 * when absent.
	 */
	private boolean signed = true;

	/**
	 * Created in init before textWatcher is added, since the watcher posts and removes
	 * validateTask through it.
	 */
	protected WeakHandler handler;

	private DecimalInputFilter decimalFilter;

	/**
	 * Guards updateFromPin and updateFromPinWidget; applyPinWidget and applySplitPin reset it to
	 * false.
	 */
	private boolean suppressPinUpdates = false;

	/**
	 * Bounds applied only while forcedMinMax is true; minValue also feeds the hint and the parse
	 * call for types other than 1.
	 */
	private float minValue = 0;
	private float maxValue = 255;
	private boolean forcedMinMax = false;

	private EditTextBackgroundDrawable backgroundDrawable;
	private String themeName;

	private ValueChangedListener valueChangedListener;

	/**
	 * Listens for the app's local keyboard broadcast and shows the cursor only while the keyboard
	 * is reported showing; unfocused fields are left alone.
	 */
	private final BroadcastReceiver keyboardStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isShowing = intent.getBooleanExtra("is_showing", false);
			if (isFocused()) {
				setCursorVisible(isShowing);
			}
		}
	};

	private final Runnable validateTask = new Runnable() {
		@Override
		public void run() {
			validateValue();
		}
	};

	private final TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// Removing the pending task here and posting it again after the change means
			// validation runs only once editing has paused for 700 ms.
			handler.removeCallbacks(validateTask);
		}

		@Override
		public void afterTextChanged(Editable s) {
			scheduleValidation(s);

			// Empty text is not reported here, so clearing the field reaches the listener only
			// when validation runs.
			if (!TextUtils.isEmpty(s.toString())) {
				float val = getValue();
				if (valueChangedListener != null) {
					valueChangedListener.onValueChanged(NumberEditText.this, val);
				}
			}
		}
	};

	public NumberEditText(Context context) {
		super(context);
		init();
	}

	public NumberEditText(Context context, AttributeSet attrs) {
		super(context, attrs);

		Resources.Theme theme = context.getTheme();
		// Read before init so that applyIntegerInput, reached through setIntegerMode, sees the
		// configured signed flag.
		TypedArray ta = theme.obtainStyledAttributes(attrs, AppResources.AttrIds.NumberEditText, 0, 0);
		try {
			type = ta.getInteger(AppResources.AttrIds.NumberEditText_type, 0);
			signed = ta.getBoolean(AppResources.AttrIds.NumberEditText_signed, true);
		} finally {
			ta.recycle();
		}

		init();
	}

	public NumberEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		Resources.Theme theme = context.getTheme();
		TypedArray ta = theme.obtainStyledAttributes(attrs, AppResources.AttrIds.NumberEditText, 0, 0);
		try {
			type = ta.getInteger(AppResources.AttrIds.NumberEditText_type, 0);
			signed = ta.getBoolean(AppResources.AttrIds.NumberEditText_signed, true);
		} finally {
			ta.recycle();
		}

		init();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the unregister in onDetachedFromWindow so the receiver is registered only
		// while the view is attached.
		LocalBroadcastManager.getInstance(getContext()).registerReceiver(keyboardStateReceiver, new IntentFilter("com.zenbefen.android.ACTION_KEYBOARD_STATE_CHANGED"));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(keyboardStateReceiver);
	}

	public void scheduleValidation(Editable s) {
		// Delay in milliseconds; beforeTextChanged cancels the earlier post of this same Runnable
		// before a new one is made.
		handler.postDelayed(validateTask, 700);
	}

	/**
	 * Parses the current text, clamps it when forcedMinMax is set, and reports the result to the
	 * listener even when nothing changed. Example with minValue 0 and maxValue 255: text 300 is
	 * rewritten as 255 and the listener gets 255.
	 */
	public void validateValue() {
		float val = getValue();

		if (forcedMinMax) {
			if (Float.compare(val, minValue) < 0) {
				val = minValue;

				// Detaching the watcher keeps this rewrite from scheduling another validation and
				// from firing the listener a second time; the cursor goes to the end.
				removeTextChangedListener(textWatcher);
				String strVal = currentFormat.format(val);
				setValueText(strVal);
				setSelection(strVal.length());
				addTextChangedListener(textWatcher);
			} else if (Float.compare(val, maxValue) > 0) {
				val = maxValue;

				removeTextChangedListener(textWatcher);
				String strVal = currentFormat.format(val);
				setValueText(strVal);
				setSelection(strVal.length());
				addTextChangedListener(textWatcher);
			}

			// An empty field is filled with the formatted value that getValue produced, so the
			// field holds text after validation.
			if (TextUtils.isEmpty(getValueText())) {
				removeTextChangedListener(textWatcher);
				String strVal = currentFormat.format(val);
				setValueText(strVal);
				setSelection(strVal.length());
				addTextChangedListener(textWatcher);
			}
		}

		if (valueChangedListener != null) {
			valueChangedListener.onValueChanged(this, val);
		}
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// Back and enter are caught before the keyboard consumes them, so the value is validated
		// when the user dismisses the keyboard.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK || event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			validateValue();
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Validation runs before the superclass handles the loss of focus.
		if (!focused) {
			validateValue();
		}
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Shows minValue in the current format; call again after changing minValue or the mode.
	 */
	public void updateHint() {
		this.setHint(currentFormat.format(minValue));
	}

	/**
	 * Clamps the existing text only against the new minimum and only when forcedMinMax is already
	 * on; with the flag off, clamping waits for setForcedMinMax or validation.
	 */
	public void setMinValue(float minValue) {
		this.minValue = minValue;

		if (forcedMinMax) {
			float newValue = getValue();
			if (Float.compare(newValue, minValue) < 0) {
				newValue = minValue;

				removeTextChangedListener(textWatcher);
				String strVal = currentFormat.format(newValue);
				setValueText(strVal);
				setSelection(strVal.length());
				addTextChangedListener(textWatcher);
			}
		}
	}

	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;

		if (forcedMinMax) {
			float newValue = getValue();
			if (Float.compare(newValue, maxValue) > 0) {
				newValue = maxValue;

				removeTextChangedListener(textWatcher);
				String strVal = currentFormat.format(newValue);
				setValueText(strVal);
				setSelection(strVal.length());
				addTextChangedListener(textWatcher);
			}
		}
	}

	/**
	 * Turning the flag on clamps the current text at once; turning it off leaves the text as is.
	 */
	public void setForcedMinMax(boolean forcedMinMax) {
		this.forcedMinMax = forcedMinMax;

		float newValue = getValue();
		if (forcedMinMax) {
			if (Float.compare(newValue, minValue) < 0) {
				newValue = minValue;

				removeTextChangedListener(textWatcher);
				String strVal = currentFormat.format(newValue);
				setValueText(strVal);
				setSelection(strVal.length());
				addTextChangedListener(textWatcher);
			} else if (Float.compare(newValue, maxValue) > 0) {
				newValue = maxValue;

				removeTextChangedListener(textWatcher);
				String strVal = currentFormat.format(newValue);
				setValueText(strVal);
				setSelection(strVal.length());
				addTextChangedListener(textWatcher);
			}
		}
	}

	/**
	 * Rebuilds the filter pattern; text already in the field is not rechecked.
	 */
	public void setDigitsBeforeZero(int digitsBeforeZero) {
		decimalFilter.setMaxIntegerDigits(digitsBeforeZero);
	}

	public void setDigitsAfterZero(int digitsAfterZero) {
		// -1 stands for a limit of 5 fraction digits. The format is only touched in decimal mode
		// because in integer mode currentFormat is defaultFormat, which must stay integer.
		if (digitsAfterZero == -1) {
			decimalFilter.setMaxFractionDigits(5);
			if (decimalMode) {
				currentFormat.setMaximumFractionDigits(5);
			}
		} else {
			decimalFilter.setMaxFractionDigits(digitsAfterZero);
			if (decimalMode) {
				currentFormat.setMaximumFractionDigits(digitsAfterZero);
			}
		}
	}

	protected void init() {
		handler = new WeakHandler();

		setGravity(Gravity.CENTER);

		backgroundDrawable = new EditTextBackgroundDrawable();
		setBackground(backgroundDrawable);

		// Starts with at most 4 integer and 2 fraction digits; the filter is appended so filters
		// already set, such as from XML, stay active.
		decimalFilter = createFilter(4, 2); //default value
		InputFilter[] currentFilters = getFilters();
		currentFilters = ArrayUtils.add(currentFilters, decimalFilter);
		setFilters(currentFilters);

		// false skips rounding; this only sets the integer format and input type.
		setIntegerMode(false);
		addTextChangedListener(textWatcher);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent keyEvent) {
				// For these codes the listener validates, hides the soft keyboard and consumes the
				// event; other keys pass on.
				if (keyCode == EditorInfo.IME_ACTION_DONE
						|| keyCode == EditorInfo.IME_ACTION_NONE
						|| keyCode == EditorInfo.IME_NULL) {
					validateValue();

					InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					if (imm != null) {
						imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					}
					return true;
				}
				return false;
			}
		});

		// Applies the current theme once at creation; later changes arrive through onThemeChanged.
		onThemeChanged(ThemeManager.getInstance().getCurrentTheme());
	}

	public ValueChangedListener getOnValueChangedListener() {
		return valueChangedListener;
	}

	public void setOnValueChangedListener(ValueChangedListener valueChangedListener) {
		this.valueChangedListener = valueChangedListener;
	}

	public void setDecimalMode(boolean forced) {
		applyDecimalInput();

		if (forced) {
			roundToInteger();
		}
	}

	@Override
	public void onThemeChanged(AppTheme theme) {
		// Returns early when the theme name is unchanged, so repeated calls do no restyling.
		if (TextUtils.equals(themeName, theme.getName())) {
			return;
		}
		themeName = theme.getName();

		// Padding is read before the drawable is re-themed and set back afterwards, so the field
		// keeps its own padding whatever the drawable brings.
		int paddingStart = getPaddingStart();
		int paddingEnd = getPaddingEnd();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();

		InputField field = theme.widgetSettings.inputRangeField;
		backgroundDrawable.applyTheme(getContext(), theme, field);

		setPaddingRelative(paddingStart, paddingTop, paddingEnd, paddingBottom);

		setIncludeFontPadding(false);

		TextStyle textStyle = theme.getTextStyle(field.getTextStyle());
		int color = theme.parseColor(textStyle);
		// The hint uses the text colour with the field's hint alpha.
		int hintColor = theme.parseColor(textStyle.getColor(), field.getHintAlpha());
		int textSize = textStyle.getSize();

		Typeface typeface = ThemeManager.getInstance().loadTypeface(getContext(), textStyle.getFont(theme));
		// Font and subpixel flag are applied only if the typeface loads; otherwise the current
		// typeface stays.
		if (typeface != null) {
			setTypeface(typeface);
			setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
		}

		setTextColor(color);
		setHintTextColor(hintColor);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
	}

	public String getThemeName() {
		return themeName;
	}

	/**
	 * Switches to integer entry; with forced true a fractional value is rounded to a whole number
	 * and the listener is told.
	 */
	public void setIntegerMode(boolean forced) {
		applyIntegerInput();

		if (forced) {
			roundToInteger();
		}
	}

	/**
	 * Chooses decimal entry only for a widget with a non-negative pin index and VIRTUAL pin type;
	 * anything else, including null, gets integer entry. The text is not rounded here.
	 */
	public void applyPinWidget(OnePinWidget pinWidget) {
		if (pinWidget == null
				|| pinWidget.getPinIndex() < 0
				|| pinWidget.getPinType() == null) {
			applyIntegerInput();
		} else {
			if (pinWidget.getPinType() == PinType.VIRTUAL) {
				applyDecimalInput();
			} else {
				applyIntegerInput();
			}
		}
		suppressPinUpdates = false;
	}

	/**
	 * Same choice for a SplitPin: decimal for a non-empty VIRTUAL pin, integer otherwise.
	 */
	public void applySplitPin(SplitPin pin) {
		if (SplitPin.isNotEmpty(pin)) {
			if (pin.getPinType() == PinType.VIRTUAL) {
				applyDecimalInput();
			} else {
				applyIntegerInput();
			}
		} else {
			applyIntegerInput();
		}
		suppressPinUpdates = false;
	}

	private void applyIntegerInput() {
		this.decimalMode = false;
		// Integer mode shares defaultFormat rather than a copy of it.
		currentFormat = defaultFormat;
		if (signed) {
			this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else {
			this.setInputType(InputType.TYPE_CLASS_NUMBER);
		}
	}

	private void applyDecimalInput() {
		this.decimalMode = true;
		// A new format is made on each switch, with its fraction digits taken from the filter so
		// displayed and typed limits agree.
		currentFormat = FormatUtils.createDecimalFormat();

		int digitsAfterZero = decimalFilter.getMaxFractionDigits();
		currentFormat.setMaximumFractionDigits(digitsAfterZero);

		if (this.signed) {
			this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
		} else {
			this.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
	}

	/**
	 * Acts only in integer mode on a fractional value. The value is shifted by 0.5, up for type 1
	 * and down otherwise, before the integer format writes it; the text is set without the watcher
	 * and the listener then gets the reparsed value.
	 */
	private void roundToInteger() {
		if (!decimalMode && isRoundingNeeded()) {
			float value = getValue();

			String newStrValue;
			if (type == 1) {
				newStrValue = currentFormat.format(value + 0.5f);
			} else {
				newStrValue = currentFormat.format(value - 0.5f);
			}

			removeTextChangedListener(textWatcher);
			setValueText(newStrValue);
			addTextChangedListener(textWatcher);

			if (valueChangedListener != null) {
				valueChangedListener.onValueChanged(this, getValue());
			}

			if (isFocused() && !TextUtils.isEmpty(newStrValue)) {
				setSelection(newStrValue.length());
			}
		}
	}

	/**
	 * Math.round gives an int compared back as a float: 3.0 gives 3 and no rounding, 3.4 gives 3
	 * so rounding is needed.
	 */
	private boolean isRoundingNeeded() {
		float value = getValue();
		return Float.compare(Math.round(value), value) != 0;
	}

	/**
	 * Changes mode only when it differs from what the pin needs; a non-VIRTUAL or empty pin forces
	 * integer mode with rounding.
	 */
	public void updateFromPinWidget(OnePinWidget pinWidget) {
		if (suppressPinUpdates) {
			return;
		}

		if (pinWidget.isPinNotEmpty()) {
			if (pinWidget.getPinType() == PinType.VIRTUAL) {
				if (!decimalMode) {
					setDecimalMode(true);
				}
			} else {
				if (decimalMode) {
					setIntegerMode(true);
				}
			}
		} else if (decimalMode) {
			setIntegerMode(true);
		}
	}

	/**
	 * Same rules as updateFromPinWidget, applied to a Pin.
	 */
	public void updateFromPin(Pin pin) {
		if (suppressPinUpdates) {
			return;
		}

		if (Pin.isNotEmptyPin(pin)) {
			if (pin.getType() == PinType.VIRTUAL) {
				if (!decimalMode) {
					setDecimalMode(true);
				}
			} else {
				if (decimalMode) {
					setIntegerMode(true);
				}
			}
		} else if (decimalMode) {
			setIntegerMode(true);
		}
	}

	public boolean isDecimalMode() {
		return decimalMode;
	}

	/**
	 * Passes maxValue when type is 1 and minValue otherwise as the second argument to
	 * NumberParser.parseFloat.
	 */
	public float getValue() {
		return NumberParser.parseFloat(getValueText(), (type == 1) ? maxValue : minValue);
	}

	/**
	 * Writes text without the watcher, so no validation is scheduled and the listener is not
	 * called; the cursor moves to the end of non-empty text.
	 */
	public void setValue(String value) {
		removeTextChangedListener(textWatcher);
		setValueText(value);
		addTextChangedListener(textWatcher);
		if (!TextUtils.isEmpty(value)) {
			setSelection(value.length());
		}
	}

	public String getValueAsString() {
		return getValueText();
	}

	/**
	 * Whole numbers always use the integer format, so 5.0 shows without a fraction even in decimal
	 * mode; 2.5 uses currentFormat, which in integer mode is the integer format as well.
	 */
	public void setValue(float value) {
		String strValue;
		if (Float.compare(Math.round(value), value) == 0) {
			strValue = defaultFormat.format(value);
		} else {
			strValue = currentFormat.format(value);
		}
		setValue(strValue);
	}

	/**
	 * Value reads and writes go through getValueText and setValueText, so a subclass can change
	 * how the text is stored.
	 */
	protected String getValueText() {
		return getText().toString();
	}

	public void setValueText(CharSequence charSequence) {
		setText(charSequence);
	}

	/**
	 * Factory for the filter; subclasses can supply another DecimalInputFilter.
	 */
	protected DecimalInputFilter createFilter(int digitsBeforeZero, int digitsAfterZero) {
		return new DecimalInputFilter(digitsBeforeZero, digitsAfterZero);
	}

	/**
	 * Simple filter to prevent entering more than specified number of digits before or after point.
	 */
	public static class DecimalInputFilter implements InputFilter {

		/**
		 * Recompiled by both setters; matches an optional minus, up to integerDigits digits and an
		 * optional point with up to fractionDigits digits, or else an empty string or a lone
		 * point.
		 */
		private Pattern pattern;
		private int integerDigits;
		private int fractionDigits;

		/**
		 * Constructor.
		 *
		 * @param integerDigits    limit for digits in integer part
		 * @param fractionDigits limit for digits in fractional part
		 */
		protected DecimalInputFilter(int integerDigits, int fractionDigits) {
			// integerDigits is set first because setMaxFractionDigits compiles the pattern from
			// both fields.
			this.integerDigits = integerDigits;
			setMaxFractionDigits(fractionDigits);
		}

		protected void setMaxIntegerDigits(int integerDigits) {
			this.integerDigits = integerDigits;

			this.pattern = Pattern.compile("-?[0-9]{0," + integerDigits + "}+((\\.[0-9]{0,"
					+ fractionDigits + "})?)|(\\.)?");
		}

		protected void setMaxFractionDigits(int fractionDigits) {
			this.fractionDigits = fractionDigits;

			this.pattern = Pattern.compile("-?[0-9]{0," + integerDigits + "}+((\\.[0-9]{0,"
					+ fractionDigits + "})?)|(\\.)?");
		}

		int getMaxFractionDigits() {
			return fractionDigits;
		}

		/**
		 * Filter string.
		 */
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// The text being inserted, which is empty when characters are deleted.
			String matchString = source.subSequence(start, end).toString();
			// When the field is empty the input is accepted without matching.
			if (dest.length() == 0) {
				return null;
			}

			// Builds the text the field would hold after the edit: the part before dstart, the new
			// characters, then the part after dend.
			String destinationString = dest.subSequence(0, dstart).toString()
					+ matchString
					+ dest.subSequence(dend, dest.length()).toString();

			Matcher matcher = pattern.matcher(destinationString);

			if (matcher.matches()) {
				return null;
			}

			// A rejected deletion returns the removed characters so they stay; with limits 4 and
			// 2, deleting the point from 1234.5 would give 12345 and is undone.
			if (TextUtils.isEmpty(source)) {
				return dest.subSequence(dstart, dend);
			}

			// A rejected insertion is replaced by nothing, as when typing 5 after 1234 with an
			// integer limit of 4.
			return "";
		}

	}

}
