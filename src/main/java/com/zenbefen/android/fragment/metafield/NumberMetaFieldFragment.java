/*
 * Edits a numeric meta field with a number input bounded by the field's min and max. When the step
 * is nonzero, it also shows plus and minus buttons that move the value by one step and clamp it to
 * that range. bindField configures the input, records the starting value and lets the subclass
 * fill the input through bindNumberInput. Both button taps and typing recompute changed against
 * that starting value, so returning to it clears the flag. readField copies the input's value into
 * the field.
 */
package com.zenbefen.android.fragment.metafield;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;

import com.zenbefen.android.AppResources;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.model.device.metafields.AbstractNumberMetaField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeManager;
import com.zenbefen.android.util.DimensionUtils;
import com.zenbefen.android.widget.dashboard.views.numberinput.NumberInputEditText;
import com.zenbefen.android.widget.dashboard.views.step.StepButton;
import com.zenbefen.android.widget.pin.NumberEditText;

abstract class NumberMetaFieldFragment<T extends AbstractNumberMetaField> extends IconMetaFieldFragment {

    private StepButton plusButton;
    private StepButton minusButton;

    private NumberInputEditText numberInput;
    /**
     * Set from the field in bindField; both change checks compare against it.
     */
    private float initialValue = Float.MIN_VALUE;

    public NumberMetaFieldFragment() {
    }

    @Override
    protected void bindField(MetaField metaField) {
        //noinspection unchecked
        bindField((T) metaField);
    }

    @Override
    public MetaField getMetaField() {
        return readField();
    }

    @Override
    protected void bindViews(View view) {
        super.bindViews(view);

        numberInput = (NumberInputEditText) view.findViewById(AppResources.IdRes.edit);
        numberInput.setForcedMinMax(true);

        plusButton = (StepButton) view.findViewById(AppResources.IdRes.button_plus);
        plusButton.setOnClickListener(clickListener);
        minusButton = (StepButton) view.findViewById(AppResources.IdRes.button_minus);
        minusButton.setOnClickListener(clickListener);
    }

    @Override
    protected void applyTheme(View view) {
        super.applyTheme(view);

        AppTheme appTheme = ThemeManager.getInstance().getCurrentTheme();
        @ColorInt int color = appTheme.getPrimaryColor();
        plusButton.setColorFilter(color);
        minusButton.setColorFilter(color);

        // The input text size is fixed at 40sp, whatever the theme.
        numberInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
    }

    /**
     * Stores the input's current value, which includes typed edits made after the last button tap.
     * Returns null when no field is bound.
     */
    public T readField() {
        if (metaField != null) {
            ((AbstractNumberMetaField) metaField).setValue(numberInput.getValue());
        }
        //noinspection unchecked
        return (T) metaField;
    }

    protected void bindField(T metaField) {
        super.bindField(metaField);

        numberInput.setMinValue(metaField.getMin());
        numberInput.setMaxValue(metaField.getMax());

        // Example: min -5 and max 250 give 250, so three digits.
        int digitsBeforeZero = countDigitsBeforeZero(metaField);
        numberInput.setDigitsBeforeZero(digitsBeforeZero);
        numberInput.updateFormat(metaField.getStep());

        // A step of exactly zero hides both buttons and uses 8dp side padding. Any other step
        // shows the buttons and pads each side by the button dimension.
        if (Float.compare(metaField.getStep(), 0f) == 0) {
            plusButton.setVisibility(View.GONE);
            minusButton.setVisibility(View.GONE);

            int padding = DimensionUtils.dpToPx(8.0f, getContext());
            numberInput.setPaddingRelative(padding, 0, padding, 0);
        } else {
            plusButton.setVisibility(View.VISIBLE);
            minusButton.setVisibility(View.VISIBLE);

            int padding = getResources().getDimensionPixelSize(AppResources.DimenIds.number_edit_button_size);
            numberInput.setPaddingRelative(padding, 0, padding, 0);
        }

        // The value listener is attached only after bindNumberInput has filled the input, so that
        // initial fill cannot reach it.
        initialValue = metaField.getValue();
        bindNumberInput(numberInput, metaField);
        numberInput.setOnValueChangedListener(valueChangedListener);
    }

    /**
     * Casts the larger absolute bound to int, dropping any fraction, and counts its decimal
     * digits. Example: min -12.5 and max 3 give 12, so 2 digits.
     */
    private int countDigitsBeforeZero(T metaField) {
        int maxMin = (int) Math.max(Math.abs(metaField.getMin()), Math.abs(metaField.getMax()));
        return String.valueOf(maxMin).length();
    }

    protected abstract void bindNumberInput(@NonNull NumberInputEditText numberInput, @NonNull T metaField);

    /**
     * Each tap reads the input and adds or subtracts one step, clamped to the field's range. It
     * writes the result into the field and lets the subclass redraw the input. Example: with min
     * 0, max 10, step 3 and value 9, plus gives min(10, 12) = 10 and minus gives max(0, 6) = 6.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (metaField == null) {
                return;
            }

            float value = numberInput.getValue();
            float resultValue;
            if (v.getId() == AppResources.IdRes.button_plus) {
                resultValue = Math.min(((AbstractNumberMetaField) metaField).getMax(), value + ((AbstractNumberMetaField) metaField).getStep()); //+ can be greater than max
            } else {
                resultValue = Math.max(((AbstractNumberMetaField) metaField).getMin(), value - ((AbstractNumberMetaField) metaField).getStep()); //- can be lower than min
            }

            ((AbstractNumberMetaField) metaField).setValue(resultValue);

            //noinspection unchecked
            bindNumberInput(numberInput, (T) metaField);
            // Recomputed rather than just set, so stepping back to the initial value clears the
            // flag.
            changed = Float.compare(initialValue, resultValue) != 0;
        }
    };

    private final NumberEditText.ValueChangedListener valueChangedListener = new NumberEditText.ValueChangedListener() {
        @Override
        public void onValueChanged(NumberEditText numberEditText, float newValue) {
            // Typed changes use the same comparison, so editing back to the starting value also
            // clears changed.
            changed = Float.compare(initialValue, newValue) != 0;
        }
    };
}
